/*
 * Chooses where the app goes on launch. onCreate records OpenGL support and resets a counter in
 * preferences, starts a checker service, then either checks accounts at once on a plain launch or
 * stores shared content for the entry editor and asks via a yes/no dialog. The shared content is a
 * viewed URI, video extras from the custom new-entry action, or sent text or an image. Accepting
 * calls checkAccount, whose service reply opens the dashboard or, when a PIN is stored, the lock
 * screen. onActivityResult opens the dashboard only after a successful PIN and finishes this
 * screen in every case.
 */
package com.fc2.fc2blog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fc2.fc2blog.callback.DialogYesNoCancelInterface;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Fc2UncaughtExceptionHandler;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.DashboardActivity;
import com.fc2.fc2blog.controller.EntryEditorActivity;
import com.fc2.fc2blog.controller.LockScreenActivity;
import com.fc2.fc2blog.controller.Usable4OpencvChecker;
import com.fc2.fc2blog.data.SharedExtraData;
import com.fc2.fc2blog.data.filter.opengl.GLCommon;
import com.fc2.fc2blog.etc.ActiveTwitterUser;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * First screen which user sees.
 */
public class SplashLogoActivity extends CommonActivity implements DialogYesNoCancelInterface {

    /**
     * Request code for the lock screen, matched in onActivityResult to decide whether to open the
     * dashboard.
     */
    private static final int REQUEST_PIN = 1;

    /**
     * Private pref file holding the firstStart and use_opengl flags; assigned in onCreate before
     * either helper reads it.
     */
    private SharedPreferences mPref;

    /**
     * GA (Google Analytics) tracker
     */
    private static final boolean USE_TRACKER = true;

    /** video embedded tag. */
    private static final String VIDEO_TAG_FORMAT = "<script src=\"%1$s\" url=\"%2$s\" tk=\"\" tl=\"%3$s\" sj=\"%4$s\" d=\"%5$s\" w=\"448\" h=\"286\" charset=\"UTF-8\"></script>";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.d("", "onCreate() Start");

        super.onCreate(savedInstanceState);
        mPref = getSharedPreferences("pref", MODE_PRIVATE);
        checkForFirstStartAfterUpdate();

        checkAndStoreOpenGLSupport();

        // Reset counter (in the default preferences, where Usable4OpencvChecker writes it)
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Committed before the checker service is started below, so the counter is zero when that
        // service begins.
        editor.putInt("cv", 0);
        editor.commit();

        // Set before the layout and service start, wrapping the handler that was the default until
        // now.
        Thread.setDefaultUncaughtExceptionHandler(new Fc2UncaughtExceptionHandler(this,
                Thread.getDefaultUncaughtExceptionHandler()));

        setContentView(R.layout.main);
        Intent usable4Opencv = new Intent(this, Usable4OpencvChecker.class);
        startService(usable4Opencv);

        // Clear details for sharing data from other apps
        EntryEditorActivity.setSharedExtraData(null);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String type;
        Uri data;
        Object imageUri;
        CharSequence cs = null;
        // Plain-launch branch: no action, no extras, or MAIN. A VIEW intent with a data URI and no
        // extras lands here; one carrying any extras goes to the share branch below instead.
        if (action == null || bundle == null || Intent.ACTION_MAIN.equals(action)) {
            if (Intent.ACTION_VIEW.equals(action)) {
                data = intent.getData();
                // A VIEW with no data behaves like a plain launch, but the return also skips the
                // tracker setup at the end.
                if (data == null) {
                    checkAccount();
                    return;
                }

                // Open an view action automatically select as send image
                SharedExtraData sharedExtraData = new SharedExtraData();
                // The viewed URI is handed on as an image, whatever its type.
                sharedExtraData.setImageUri(data);
                EntryEditorActivity.setSharedExtraData(sharedExtraData);
                // Yes leads to checkAccount; the other two answers finish this screen.
                CommonUtils.showYesNoDialog(null, R.string.alert_post_data, SplashLogoActivity.this);
            } else {
                checkAccount();
            }
        } else {
            SharedExtraData sharedExtraData = new SharedExtraData();
            // Custom action carrying video fields instead of text or a stream.
            if (action.equals("com.fc2.fc2blog.NEW_ENTRY")) {
                String videoScriptSrc = bundle.getString("video_script_src");
                String videoUrl = bundle.getString("video_url");
                String videoTitle = bundle.getString("video_title");
                String videoServer = bundle.getString("server");
                int videoLength = bundle.getInt("video_length", 0);

                // Nothing is stored unless source, URL and title are all present, yet the dialog
                // below still appears.
                if (videoScriptSrc != null && videoUrl != null && videoTitle != null) {
                    // Each value is HTML-escaped before going into an attribute; a missing server
                    // becomes an empty string and a missing length 0, giving d="0".
                    String scriptTag = String.format(VIDEO_TAG_FORMAT, TextUtils.htmlEncode(videoScriptSrc),
                            TextUtils.htmlEncode(videoUrl), TextUtils.htmlEncode(videoTitle),
                            videoServer == null ? "" : TextUtils.htmlEncode(videoServer), videoLength);
                    // The subject uses the raw title, not the escaped one.
                    sharedExtraData.setSubject(videoTitle);
                    sharedExtraData.setText(scriptTag);
                    EntryEditorActivity.setSharedExtraData(sharedExtraData);
                }
            } else {
                type = intent.getType();
                data = intent.getData();
                imageUri = bundle.get(Intent.EXTRA_STREAM);
                cs = bundle.getCharSequence(Intent.EXTRA_TEXT);
                // Every type other than text/plain, including none, counts as an image:
                // EXTRA_STREAM is preferred, else the intent data, so image/jpeg with only a data
                // URI uses that URI.
                if (!"text/plain".equals(type)) {
                    if (imageUri == null) {
                        imageUri = data;
                    }
                    sharedExtraData.setImageUri(imageUri);
                } else {
                    // For text, EXTRA_TEXT wins; only without it is the data URI read as text,
                    // which may yield null.
                    if (cs == null && data != null) {
                        cs = getCs(data);
                    }
                }
                // Subject and text are set for both kinds; an image share keeps EXTRA_TEXT as its
                // text.
                sharedExtraData.setSubject(bundle.getCharSequence(Intent.EXTRA_SUBJECT));
                sharedExtraData.setText(cs);
                EntryEditorActivity.setSharedExtraData(sharedExtraData);
            }

            // Shown for every share, even when the video branch stored nothing.
            CommonUtils.showYesNoDialog(null, R.string.alert_post_data, this);
        }

        // Google Analytics tracker
        if (USE_TRACKER) {
            Logger.d("", "  set google analytics tracker! ");

            EasyTracker.getInstance().setContext(getApplicationContext());
            EasyTracker.getInstance().activityStart(this);
        }

        Logger.d("", "onCreate() End");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (USE_TRACKER) {
            EasyTracker.getInstance().activityStop(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request and any result finish this screen; only REQUEST_PIN with RESULT_OK opens the
        // dashboard first, so a cancelled PIN entry simply closes it.
        switch (requestCode) {
            case REQUEST_PIN:
                if (resultCode == RESULT_OK) {
                    // Start main process.
                    startActivity(new Intent(this, DashboardActivity.class));
                }
                break;

            default:
                break;
        }
        finish();
    }

    /**
     * Check for first Start after an Update. The flag is cleared for active
     * Twitter users.
     */
    private void checkForFirstStartAfterUpdate() {
        // Defaults to true when the key has never been written.
        boolean firstStart = mPref.getBoolean("firstStart", true);

        if (firstStart) {
            // The check posts to the server, so it runs off the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ActiveTwitterUser activeUser = new ActiveTwitterUser();

                    // The flag is cleared only for an active Twitter user; otherwise it stays true
                    // and the check repeats on the next launch.
                    if (activeUser.checkIfActiveTwitterUser(getApplicationContext())) {
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putBoolean("firstStart", false);
                        editor.commit();
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void checkAndStoreOpenGLSupport() {
        final int currentapiVersion = Build.VERSION.SDK_INT;
        SharedPreferences.Editor editor = mPref.edit();

        // Short-circuit: below FROYO (API 8) the GL ES 2.0 probe is never called and false is
        // stored.
        if (currentapiVersion >= Build.VERSION_CODES.FROYO &&
                GLCommon.detectOpenGLES20((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))) {
            editor.putBoolean("use_opengl", true);
        } else {
            editor.putBoolean("use_opengl", false);
        }

        // A value is written on every launch, replacing the last one.
        editor.commit();
    }

    private void checkAccount() {
        // setPackage limits the implicit intent to this app's own components.
        Intent intent = new Intent("com.fc2.fc2blog.ACTION_CHECK_ALL");
        intent.setPackage(getPackageName());
        // With a null Handler the ResultReceiver runs onReceiveResult on whatever thread delivers
        // the result.
        intent.putExtra("reveiver", new ResultReceiver(null) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                Logger.d("", "# onReceiveResult(int, Bundle)");
                
                // Nothing is opened once this screen is finishing.
                if (!isFinishing()) {
                    PreferenceProvider pref = new PreferenceProvider(SplashLogoActivity.this);

                    String pinCode = pref.readString(R.string.pref_key_pin_code, "");
                    // An empty or missing PIN skips the lock screen and goes straight to the
                    // dashboard.
                    if ("".equals(pinCode)) {
                        startActivity(new Intent(SplashLogoActivity.this, DashboardActivity.class));
                        finish();
                        return;
                    }

                    Intent i = new Intent(SplashLogoActivity.this, LockScreenActivity.class);
                    i.putExtra("state", 0);
                    startActivityForResult(i, REQUEST_PIN);
                }
            }
        });
        startService(intent);
    }

    /**
     * Gets the Charsquence.
     * 
     * @param uri
     * @return Charsquence.
     */
    private CharSequence getCs(final Uri uri) {
        BufferedInputStream is = null;
        CharSequence ret = null;
        try {
            is = new BufferedInputStream(getContentResolver().openInputStream(uri));
            int temp;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads the whole stream into memory in 32 KiB chunks until read returns -1.
            byte[] cache = new byte[1024 * 32];
            while ((temp = is.read(cache)) > 0) {
                output.write(cache, 0, temp);
            }
            // Bytes decode with the platform default charset; ret is set only after a full read,
            // so any failure leaves it null.
            ret = new String(output.toByteArray());
        } catch (FileNotFoundException e) {
            // NOP. ret is null.
        } catch (IOException e) {
            // NOP. ret is null.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }

        return ret;
    }

    // DialogYesNoCancelInterface start

    /**
     * {@inheritDoc}
     */
    @Override
    public void positiveProcess(final int mesID) {
        // Yes proceeds to the normal account check; the shared data stored in onCreate is left in
        // place.
        checkAccount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void neutralProcess(final int mesID) {
        // Cancel and No both just close the screen without an account check.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void negativeProcess(final int mesID) {
        finish();
    }

    // DialogYesNoCancelInterface end
}
