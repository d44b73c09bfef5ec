package com.galsalin.video.hdzoom.camera.video;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the application context for code without one, and sets up the image loader that the
 * camera screen, the gallery and the viewer display files with.
 */
public class glowapps_Janvi_Application extends Application {

    /**
     * Local broadcast action sent by the viewer to ask the camera screen for an ad.
     */
    public static final String SHOW_AD = "com.galsalin.video.hdzoom.camera.video.SHOW_AD";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
