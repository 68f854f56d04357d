package com.fc2.fc2blog.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text of a NumberPicker. Lifting or cancelling a touch stops the repeat a long press started.
 */
public class NumberPickerTextView extends TextView {

    private NumberPicker mNumberPicker;

    public NumberPickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberPicker(NumberPicker picker) {
        mNumberPicker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (mNumberPicker != null
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mNumberPicker.cancelIncrement();
            mNumberPicker.cancelDecrement();
        }
        return super.onTouchEvent(event);
    }
}
