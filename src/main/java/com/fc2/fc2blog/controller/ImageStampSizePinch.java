package com.fc2.fc2blog.controller;

import android.view.MotionEvent;
import android.view.View;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.TouchMode;

// Scales and rotates the stamp with a two-finger pinch, moving it with one finger.
public class ImageStampSizePinch extends ImageStampSize {

    private TouchMode mode = TouchMode.NONE;
    private float downDistance;		// spacing distance between 2 fingers when a 2nd finger touch down
    private int downAngle;			// angling between 2 fingers when a 2nd finger touch down
    private float downScale;		// stamp scale when a 2nd finger touch down
    /**
     * Each pixel of change in finger spacing adds 0.001 to the scale: fingers 200 px further apart
     * than at the second touch give +0.2.
     */
    private static final float SCALE_RATIO = 0.001f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.stamp_sample:
                // ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN matches
                // whichever finger is added.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDown(v, event);
                        mode = TouchMode.TRANCELATE;
                        return true;

                    case MotionEvent.ACTION_UP:
                        show();
                        mode = TouchMode.NONE;
                        return true;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() >= 2) {
                            float distX = event.getX(0) - event.getX(1);
                            float distY = event.getY(0) - event.getY(1);
                            // note the action down point of the two-finger event; moving distance will be calculated from this point
                            downDistance = CommonUtils.spacing(distX, distY);
                            // note the first action point of rotation; the rotation angle will be calculated from this point
                            downAngle = CommonUtils.angling(distX, distY);
                            downScale = stamp.getScale();
                            mode = TouchMode.SCALE;
                        }
                        return true;

                    // ACTION_POINTER_UP is not handled, so after one of two fingers lifts, mode
                    // stays SCALE and one-finger moves do nothing until ACTION_UP.
                    case MotionEvent.ACTION_MOVE: {
                        switch (mode) {
                            case TRANCELATE:
                                touchMove(v, event);
                                return true;
                            default:
                                // scale and rotate are done here as a result of a two-finger event
                                if (event.getPointerCount() >= 2) {
                                    float distX = event.getX(0) - event.getX(1);
                                    float distY = event.getY(0) - event.getY(1);

                                    float nowDistance = CommonUtils.spacing(distX, distY);
                                    // downDistance is only set on pointer down, so this is the
                                    // total spacing change since the second finger touched. It is
                                    // added to the scale noted at that touch, not to the current one.
                                    float moveDistance = nowDistance - downDistance;
                                    float scale = moveDistance * SCALE_RATIO;

                                    // rotation angle between the action down points expressed as a value of 0-360
                                    int nowAngle = CommonUtils.angling(distX, distY);
                                    // rotation angle based on the difference between the previous and current angle action
                                    int addDeg = nowAngle - downAngle;

                                    // The size bar works in hundredths: a scale of 1.2 becomes
                                    // progress 120.
                                    sizeBar.setProgress((int) ((downScale + scale) * 100));
                                    rotateBar.setProgress(rotateBar.getProgress() + addDeg);
                                    touchMove(v, event);

                                    // Unlike downDistance, the angle base moves with every event,
                                    // so addDeg is a per-event step added to the bar's current
                                    // progress.
                                    downAngle = nowAngle;
                                }
                                return true;
                        }
                    }
                }
                return false;
        }
        return false;
    }
}
