/*
 * Implements a vertical number wheel: a centre TextView shows the current value, and neighbouring
 * views show the values one or two below and above it, wrapping around the range ends. Clicks,
 * long presses and vertical drags all end in changeCurrent, which wraps the value, records the
 * previous one, notifies the OnChangedListener and redraws through updateView. Held presses and
 * flicks run as self-reposting Runnables on a Handler created in the constructor. The shared
 * mIncrement/mDecrement flags and moveCount control when they stop.
 */
package com.fc2.fc2blog.etc;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.fc2blog.R;

public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private final NumberPickerTextView mTextInc01;
    private final NumberPickerTextView mTextInc02;
    private final NumberPickerTextView mTextDec01;
    private final NumberPickerTextView mTextDec02;
    private final TextView mText;
    private boolean isShowButton = true;

    private OnChangedListener mListener;
    private Formatter mFormatter;

    /**
     * Reuses one StringBuilder, cleared before each call, so the wrapped java.util.Formatter
     * returns only the latest value, e.g. 7 gives "07".
     */
    static public final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final java.util.Formatter mFmt = new java.util.Formatter(mBuilder);
        final Object[] mArgs = new Object[1];

        @Override
        public String toString(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    };

    private final Handler mHandler;
    /**
     * Steps once per run and reposts itself every mSpeed ms for as long as a direction flag stays
     * set; cancelIncrement and cancelDecrement end the repeat by clearing the flags.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mIncrement) {
                changeCurrent(mCurrent + 1);
                mHandler.postDelayed(this, mSpeed);
            } else if (mDecrement) {
                changeCurrent(mCurrent - 1);
                mHandler.postDelayed(this, mSpeed);
            }
        }
    };

    // Steps the value moveCount times, then clears the direction flags
    private final Runnable flickRunnable = new Runnable() {
        public void run() {
            // Post-decrement tests the old count, so a moveCount of 3 gives three steps and the
            // fourth run clears the flags.
            if (moveCount-- > 0) {
                if (mIncrement) {
                    changeCurrent(mCurrent + 1);
                    mHandler.postDelayed(this, mSpeed);
                } else if (mDecrement) {
                    changeCurrent(mCurrent - 1);
                    mHandler.postDelayed(this, mSpeed);
                }
            } else {
                mIncrement = false;
                mDecrement = false;
            }
        }
    };

    private boolean mIncrement;
    private boolean mDecrement;

    /**
     * Kept within mStart..mEnd by changeCurrent; mPrevious holds the value before the last
     * changeCurrent, for the listener.
     */
    protected int mCurrent;
    protected int mPrevious;
    protected int mStart;
    protected int mEnd;
    private String[] mDisplayedValues;

    private static final int DEFAULT_MAX = 200;
    private static final int DEFAULT_MIN = 0;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.number_picker, this, true);

        // Posts to the looper of the thread that builds the view, so the repeat runnables touch
        // the views on that thread.
        mHandler = new Handler();
        mText = (TextView) findViewById(R.id.timepicker_input);

        mTextDec01 = (NumberPickerTextView) findViewById(R.id.timepicker_input_dec01);
        mTextDec01.setNumberPicker(this);
        mTextDec01.setPadding(5, 0, 5, 0);
        mTextDec02 = (NumberPickerTextView) findViewById(R.id.timepicker_input_dec02);
        mTextDec02.setNumberPicker(this);
        mTextDec02.setPadding(5, 0, 5, 0);
        mTextInc01 = (NumberPickerTextView) findViewById(R.id.timepicker_input_inc01);
        mTextInc01.setNumberPicker(this);
        mTextInc01.setPadding(5, 0, 5, 0);
        mTextInc02 = (NumberPickerTextView) findViewById(R.id.timepicker_input_inc02);
        mTextInc02.setNumberPicker(this);
        mTextInc02.setPadding(5, 0, 5, 0);

        NumberPickerTextView mDecBtn = (NumberPickerTextView) findViewById(R.id.timepicker_input_down);
        mDecBtn.setOnClickListener(this);
        mDecBtn.setOnLongClickListener(this);
        mDecBtn.setNumberPicker(this);

        NumberPickerTextView mIncBtn = (NumberPickerTextView) findViewById(R.id.timepicker_input_up);
        mIncBtn.setOnClickListener(this);
        mIncBtn.setOnLongClickListener(this);
        mIncBtn.setNumberPicker(this);

        setOnTouchListener(this);

        // isShowButton is true at this point, so the outer neighbour views are hidden and the
        // up/down buttons stay visible.
        if(isShowButton){
            mTextInc02.setVisibility(View.GONE);
            mTextDec02.setVisibility(View.GONE);
        } else if (!isShowButton){
            mDecBtn.setVisibility(View.GONE);
            mIncBtn.setVisibility(View.GONE);
        }

        // Pushes a disabled state taken from the layout attributes down to the child views through
        // the override below.
        if (!isEnabled()) {
            setEnabled(false);
        }

        mStart = DEFAULT_MIN;
        mEnd = DEFAULT_MAX;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextDec01.setEnabled(enabled);
        mTextDec02.setEnabled(enabled);
        mTextInc01.setEnabled(enabled);
        mTextInc02.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    /**
     * Resets the current value to start without notifying the listener; displayed values set
     * earlier stay in use.
     */
    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        mCurrent = start;
        updateView();
    }

    /**
     * displayedValues must hold at least end - start + 1 entries, since updateView indexes it by
     * mCurrent - mStart.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        mDisplayedValues = displayedValues;
        mStart = start;
        mEnd = end;
        mCurrent = start;
        updateView();
    }

    /**
     * Stored as given, with no wrapping and no listener call.
     */
    public void setCurrent(int current) {
        mCurrent = current;
        updateView();
    }

    public void setSpeed(long speed) {
        mSpeed = speed;
    }

    @Override
    public void onClick(View v) {
        // Stops any held-press repeat before the single step.
        cancelIncrement();
        cancelDecrement();

        int id = v.getId();
        // The inc02 view steps down and the dec02 view steps up, the opposite of the up/down
        // buttons' naming pattern.
        if (R.id.timepicker_input_inc02 == id) {
            changeCurrent(mCurrent - 1);
        } else if (R.id.timepicker_input_down == id) {
            changeCurrent(mCurrent - 1);
        } else if (R.id.timepicker_input_dec02 == id) {
            changeCurrent(mCurrent + 1);
        }
        else if (R.id.timepicker_input_up == id) {
            changeCurrent(mCurrent + 1);
        }
    }

    private String formatNumber(int value) {
        if (mFormatter != null) {
            return mFormatter.toString(value);
        } else {
            return String.valueOf(value);
        }
    }

    private void flickCurrent(int move) {
        // A negative move means the finger travelled up the screen, which increments; a zero move
        // sets mDecrement with moveCount 0, so the runnable's first run just clears both flags.
        boolean increment = move < 0;
        moveCount = move < 0 ? move * -1 : move;
        mIncrement = increment;
        mDecrement = !increment;
        mHandler.post(flickRunnable);
    }

    protected void changeCurrent(int current) {
        // Wraps rather than clamps: with range 0..23, stepping 23 up gives 24, which becomes 0,
        // and stepping 0 down becomes 23.
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }

        mPrevious = mCurrent;
        mCurrent = current;

        // The listener fires before the views are redrawn, and it fires even when the wrapped
        // value equals the old one.
        notifyChange();
        updateView();
    }

    protected void notifyChange() {
        if (mListener != null) {
            mListener.onChanged(this, mPrevious, mCurrent);
        }
    }

    protected void updateView() {
        if (mDisplayedValues == null) {
            mText.setText(formatNumber(mCurrent));
            mTextDec01.setText(formatNumber(getNearCurrent(-1)));
            mTextDec02.setText(formatNumber(getNearCurrent(-2)));
            mTextInc01.setText(formatNumber(getNearCurrent(1)));
            mTextInc02.setText(formatNumber(getNearCurrent(2)));
        } else {
            // Only the centre text changes in this mode; the neighbour views keep their last text.
            mText.setText(mDisplayedValues[mCurrent - mStart]);
        }
    }

    // Value at the given offset from the current one, wrapping around the range ends
    private int getNearCurrent(int near) {
        int rtn;
        rtn = mCurrent + near;
        // Handles offsets up to ±2 only. With range 0..59, current 0 gives 59 for -1 and 58 for
        // -2, current 1 with -2 gives 59, and current 59 gives 0 for +1 and 1 for +2.
        if (mCurrent == mStart && near < 0) {
            rtn = (mEnd + 1) + near;
        } else if (mCurrent == mStart + 1 && near == -2) {
            rtn = mEnd;
        } else if (mCurrent == mEnd && near > 0) {
            rtn = (mStart - 1) + near;
        } else if (mCurrent == mEnd - 1 && near == 2) {
            rtn = mStart;
        }

        return rtn;
    }

    @Override
    public boolean onLongClick(View v) {
        // Uses the same id-to-direction mapping as onClick, but starts the repeating mRunnable
        // instead of one step.
        int id = v.getId();
        if (R.id.timepicker_input_inc02 == id) {
            mDecrement = true;
            mHandler.post(mRunnable);
        } else if (R.id.timepicker_input_down == id) {
            mDecrement = true;
            mHandler.post(mRunnable);
        } else if (R.id.timepicker_input_dec02 == id) {
            mIncrement = true;
            mHandler.post(mRunnable);
        }
        else if (R.id.timepicker_input_up == id) {
            mIncrement = true;
            mHandler.post(mRunnable);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void cancelIncrement() {
        mIncrement = false;
    }

    public void cancelDecrement() {
        mDecrement = false;
    }

    public interface Formatter {
        public String toString(int value);
    }

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public int getCurrent() {
        return mCurrent;
    }

    /**
     * Delay in milliseconds between repeated steps, shared by held presses and flicks.
     */
    private long mSpeed = 300;
    /**
     * start is the Y of the last processed move, and touchPoint is the Y where the gesture began.
     */
    private float start;
    private float touchPoint;
    private long startTime;
    /**
     * Remaining flick steps; each flickCurrent call overwrites it.
     */
    private int moveCount;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float now = event.getY();
        long time = event.getEventTime();
        int move;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start = now;
                touchPoint = now;
                startTime = time;
                break;
            case MotionEvent.ACTION_MOVE:
                // One step per 30 pixels of travel, truncated toward zero; dragging up 65 px gives
                // -65 / 30 = -2, which is two increments.
                move = (int) ((now - start) / 30);
                flickCurrent(move);
                // Resets the reference point so the next move counts only new travel; the leftover
                // pixels are dropped.
                start = event.getY();
                break;
            case MotionEvent.ACTION_UP: {
                move = (int) ((now - start) / 30);
                flickCurrent(move);
                // Gesture length from ACTION_DOWN to release.
                long msec = time - startTime;
                // A quick swipe keeps scrolling for a few extra steps
                if (msec < 100) {
                    // A 40 ms upward swipe gives 100 - 40 = 60 and then -1 * 60 / 3 = -20, so
                    // twenty extra increments. This call replaces the step count set just above.
                    move = (int)(100 - msec);
                    move = ((now - touchPoint) < 0 ? -1 : 1) * move / 3;
                    flickCurrent(move);
                }
                break;
            }
        }
        // Consumes every touch event so the gesture keeps arriving at this view.
        return true;

    }
}
