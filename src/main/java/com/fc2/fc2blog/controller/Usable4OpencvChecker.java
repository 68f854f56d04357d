/*
 * Tests on a worker thread whether ImageManager.saveCv works on this device. It decodes the app
 * icon, saves it through saveCv, checks and deletes the output file, and stores the result level
 * as "cv" in the default SharedPreferences. The service then stops itself.
 */
package com.fc2.fc2blog.controller;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.ImageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Usable4OpencvChecker extends Service implements Runnable{

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		ExecutorService es = Executors.newCachedThreadPool();
		es.execute(this);
		// shutdown accepts no new tasks but lets the queued run finish, then frees the pool
		// thread.
		es.shutdown();
	}

    @Override
    public IBinder onBind(Intent arg0) {
            return null;
    }

	@Override
	public void run() {

		boolean usable = false;
		boolean usable_full = false;
		try {
			InputStream is = getResources().openRawResource(
					R.drawable.appicon);
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
            final String dstPath = ImageManager.saveCv(this,bmp,2,2);
            if (dstPath != null) {
                File f = new File(dstPath);
                if (f.exists()) {
                	// Full success needs an output file that exists and is not empty; the test
                	// file is then removed.
                	if (f.length() > 0) usable_full = true;
                	f.delete();
                }
            }
			// Reached whenever no Error was thrown, even if saveCv returned null.
			usable = true;
		}catch (Error ex) {
			usable = false;
			usable_full = false;
		}catch (Throwable ex) {
			// Other throwables propagate, but the finally block still writes the preference and
			// stops the service.
			throw ex;
		}finally {
			// "cv": 0 = not usable, 1 = usable, 2 = saving also works
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Usable4OpencvChecker.this);
			SharedPreferences.Editor edit = pref.edit();
			int cv = 0;
			edit.putInt("cv", cv);
			// Each later putInt replaces the earlier value, so the highest level reached is
			// stored; with both flags false, 0 stays.
			if (usable)  edit.putInt("cv",1);
			if (usable_full) edit.putInt("cv",2);
			edit.commit();
			stopSelf();
		}
	}
}
