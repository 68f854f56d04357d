package com.fc2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by drag.
 */
public class SortableListView extends ListView {

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drag callbacks that leave the order unchanged; subclasses move the data.
     */
    public static class SimpleDragListener {

        /**
         * @return the position the drag starts from
         */
        public int onStartDrag(int position) {
            return position;
        }

        /**
         * @return the position the dragged row now holds
         */
        public int onDuringDrag(int positionFrom, int positionTo) {
            return positionFrom;
        }

        /**
         * @return true if the drop was handled
         */
        public boolean onStopDrag(int positionFrom, int positionTo) {
            return false;
        }
    }
}
