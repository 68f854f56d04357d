package com.fc2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by drag: a long press picks a row up, moving the finger
 * reports each row it passes over, and lifting it drops the row there.
 */
public class SortableListView extends ListView implements AdapterView.OnItemLongClickListener {

    private SimpleDragListener mDragListener = new SimpleDragListener();

    /** Position of the row being dragged, or -1 when no drag is going on. */
    private int mPositionFrom = -1;

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns dragging on or off.
     */
    public void setSortable(boolean sortable) {
        setOnItemLongClickListener(sortable ? this : null);
    }

    public void setDragListener(SimpleDragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mPositionFrom = mDragListener.onStartDrag(position);
        return mPositionFrom >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPositionFrom < 0) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (position != INVALID_POSITION) {
                mPositionFrom = mDragListener.onDuringDrag(mPositionFrom, position);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int positionFrom = mPositionFrom;
            mPositionFrom = -1;
            mDragListener.onStopDrag(positionFrom, position == INVALID_POSITION ? positionFrom : position);
            // The list's own touch handling saw the press start; it is told the gesture ended.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            break;
        default:
            break;
        }
        return true;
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
