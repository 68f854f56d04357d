/*
 * Coordinates rotation of an editing screen through isConfigrationChange, the prepared flag and
 * the orientation recorded by reset. When the screen is not prepared, onConfigurationChanged runs
 * onNoSaveRotation on a worker thread. When no rotation is pending, it hides the views and shows
 * the dialog. In the CANCEL state, it restores the views and unlocks orientation after 3000 ms. In
 * the dialog from onCreateDialog, confirming sets CHANGE and runs onDecision on a worker thread.
 * Declining either restores the views or sets CANCEL and locks the recorded orientation.
 */
package com.fc2.fc2blog.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;

public class OrientationChanger {

	private enum orientationMode {
		NONE, CHANGE, CANCEL,
	}
	/**
	 * NONE means no rotation is pending, CHANGE that the user chose to save (reported by
	 * isChange), and CANCEL that orientation is locked back to the recorded value until the
	 * delayed unlock.
	 */
	private orientationMode  isConfigrationChange = orientationMode.NONE;
	private boolean prepared;
	/**
	 * Stays null when the three-argument constructor is used, hence the null checks before each
	 * visibility change.
	 */
	private View cp;

	private ImageView iv;
	private ImageView sl;
	
	private int orientation;
	private CommonEditActivity activity;
    /**
     * Bound to the looper of the thread that constructs this object, and the delayed unlock runs
     * on that thread.
     */
    private Handler handler = new Handler();

	public OrientationChanger( CommonEditActivity act, View colorPallet, ImageView imageView, ImageView selectLayer ) {
		this.activity = act;
		this.cp  = colorPallet;
		this.iv  = imageView;
		this.sl  = selectLayer;
		reset();
	}
	public OrientationChanger( CommonEditActivity act, ImageView imageView, ImageView selectLayer ) {
		this.activity = act;
		this.iv  = imageView;
		this.sl  = selectLayer;
		reset();
	}
	
	/**
	 * When prepared is true and the state is CHANGE, none of these branches runs and the call does
	 * nothing.
	 */
	public void onConfigurationChanged( final int dialogNo ) {
		if (prepared == false) {
			// Not prepared: rotate without saving
	    	iv.setImageBitmap( null );
    		new Thread (new Runnable() {
    			public void run() {
    				activity.onNoSaveRotation();
    			}
    		}).start();
		}else if( isConfigrationChange == orientationMode.NONE ) {
			if( cp != null ) {
				cp.setVisibility( View.INVISIBLE );
			}
			iv.setVisibility( View.INVISIBLE );
			sl.setVisibility( View.INVISIBLE );
	        activity.showDialog( dialogNo );
	    }else if( isConfigrationChange == orientationMode.CANCEL ) {
	    	if( activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ) {
				if( cp != null ) {
					cp.setVisibility( View.VISIBLE );
				}
		    	iv.setVisibility( View.VISIBLE );
		    	sl.setVisibility( View.VISIBLE );
	    		// After 3000 ms the orientation lock is lifted and the state returns to NONE, so
	    		// the next rotation shows the dialog again.
	    		handler.postDelayed(new Runnable() {
		    		public void run() {
		    			activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		    			isConfigrationChange = orientationMode.NONE;
		    		}
		    	}, 3000);
	    	}
	    }
	}
	
	public Dialog onCreateDialog() {
		Logger.d("", "onCreateDialog() Start");
    	final Dialog dialog = new Dialog(activity, R.style.Theme_OriginalDialog);
    	dialog.setContentView(R.layout.dialog_ycn);
    	// Cancelling the dialog follows the same rule as the negative button.
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				//CANCEL
				if( orientation == activity.getResources().getConfiguration().orientation ) {
					// 回転すらされない場合
					isConfigrationChange = orientationMode.NONE;
			    	if( cp != null ) {
			    		cp.setVisibility( View.VISIBLE );
			    	}
					iv.setVisibility( View.VISIBLE );
					sl.setVisibility( View.VISIBLE );
				}else {
					// 回転をロック
					isConfigrationChange = orientationMode.CANCEL;
					// Locks to the orientation recorded by reset, which returns the screen to it.
					// The configuration change that follows then reaches the CANCEL branch of
					// onConfigurationChanged.
					activity.setRequestedOrientation(
						(orientation==Configuration.ORIENTATION_LANDSCAPE)?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				}
			}
        });
    	TextView message = (TextView)dialog.findViewById(R.id.message);
    	message.setText( activity.getString( R.string.stamp_alert_orientation ) );
        View positive = dialog.findViewById(R.id.positive);
        View negative = dialog.findViewById(R.id.negative);
        dialog.findViewById(R.id.neutral).setVisibility(View.INVISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//SAVE
    			CommonUtils.showLoadingDialog( activity.getString( R.string.loading ), activity );
    			// Set before the worker thread starts, so isChange already reports true while
    			// onDecision runs.
    			isConfigrationChange = orientationMode.CHANGE;
				iv.setImageBitmap( null );
				sl.setImageBitmap( null );
	    		new Thread (new Runnable() {
	    			public void run() {
	    				activity.onDecision();
	    			}
	    		}).start();
                dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//CANCEL
    			Logger.d("", "onClick() for Negative");
    			if( orientation == activity.getResources().getConfiguration().orientation ) {
    				// 回転すらされない場合
    				isConfigrationChange = orientationMode.NONE;
    				if( cp != null ) {
    					cp.setVisibility( View.VISIBLE );
    				}
    				iv.setVisibility( View.VISIBLE );
    				sl.setVisibility( View.VISIBLE );
    			}else {
    				// 回転をロック
    				isConfigrationChange = orientationMode.CANCEL;
    				activity.setRequestedOrientation(
						(orientation==Configuration.ORIENTATION_LANDSCAPE)?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    			}
                dialog.dismiss();
            }
        });
        return dialog;
    }
	
	public boolean isChange() {
		return (isConfigrationChange==orientationMode.CHANGE);
	}
	
	/**
	 * Called from both constructors after activity is assigned. It records the orientation that
	 * later checks compare against and relock to.
	 */
	public void reset() {
		orientation = activity.getResources().getConfiguration().orientation;
		isConfigrationChange = orientationMode.NONE;
	}
	
	public boolean isPrepared() {
		return prepared;
	}
	
	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}
}
