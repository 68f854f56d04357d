/*
 * Runs once at process start: it initializes the AsyncTask class, logs, and stores in a static
 * flag whether the default locale's country matches China's, which isGreatFirewall reports.
 */
package com.fc2.fc2blog;

import android.app.Application;

import com.fc2.fc2blog.common.Logger;

import java.util.Locale;

/**
 * This class should contain application global variables.
 * 
 * 
 */
public class Fc2Blog extends Application {

    private static boolean sIsGreatFirewall;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Loading AsyncTask here runs its static initialization on the main thread at start; a
            // missing class is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            // Ignored.
        }
        Logger.d("", "+ onCreate()");
        
        checkeGreatFirewall();
    }
    
    private void checkeGreatFirewall() {
        Locale locale = Locale.getDefault();
        if ( locale.getCountry().equals(Locale.CHINA.getCountry()) ) {
            sIsGreatFirewall = true;
        } else {
            sIsGreatFirewall = false;
        }
    }

    public static boolean isGreatFirewall() {
        return sIsGreatFirewall;
    }
}
