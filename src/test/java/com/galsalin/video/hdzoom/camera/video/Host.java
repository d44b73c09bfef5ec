/*
 * Builds the Robolectric device the app's tests run on and acts as its user. setUpDevice runs
 * first in each test. It points public storage at external storage and registers the MediaProvider
 * class under authority "media". It then adds the requested number of cameras with their
 * parameters, a flash feature and an accelerometer, and resets the shared file manager. The other
 * helpers answer permission requests, finish a camera focus, drain the main looper, open the
 * activity another one started, and flatten a view tree into text for comparison.
 */
package com.galsalin.video.hdzoom.camera.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import host.MediaProvider;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The device the app runs on under Robolectric, and what a user does with it. */
public final class Host {
    /**
     * grantAll grants all four; answerPermissions grants only what the activity asked for.
     */
    public static final String[] ALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** Storage, the media provider, two cameras (back, front) with zoom, white balance, focus and flash, an accelerometer. */
    public static void setUpDevice(int cameras) {
        Application app = RuntimeEnvironment.getApplication();
        // Public directories such as Pictures then resolve under external storage, which both
        // appFolder and GPUImageView's saveToPictures rely on.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Empties FileProvider's static cache so content URIs are built for this test's storage
        // paths rather than for paths cached in an earlier test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 faces back and every later id faces front. With a count of 0, no camera is
            // added.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            p.set("zoom-supported", "true");
            // Zoom ratios are in hundredths (1x, 2x and 4x), and max-zoom 2 is the index of the
            // last ratio, so zoom 0 starts at 1x.
            p.set("zoom-ratios", "100,200,400");
            p.set("max-zoom", "2");
            p.set("zoom", "0");
            p.set("whitebalance-values", "auto,incandescent,daylight,cloudy-daylight");
            p.set("whitebalance", "auto");
            shadowOf(p).setSupportedFocusModes("auto", "continuous-picture", "continuous-video");
            shadowOf(p).setSupportedFlashModes("off", "torch");
            shadowOf(p).setMaxNumFocusAreas(1);
            camera.release();
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The file manager is one shared instance. Re-reading the folder and clearing fileDeleted
        // keeps a list or flag from an earlier test out of this one.
        glowapps_File_Manager.getInstance().initPhotosPaths();
        glowapps_File_Manager.getInstance().fileDeleted = false;
    }

    public static File appFolder() {
        Context app = RuntimeEnvironment.getApplication();
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL_PERMISSIONS);
    }

    /** The user answers the activity's last permission request. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all 0, which is PERMISSION_GRANTED. Granting therefore only records
        // the permissions with the application, while denying overwrites every entry with
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The camera finishes the focus it was asked for. */
    public static void finishFocus(Camera camera, boolean success) {
        // Calls back the listener the code passed to autoFocus, then drains the looper so work it
        // queues also runs.
        shadowOf(camera).invokeAutoFocusCallback(success, camera);
        idle();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // The given activity must have started one, and the intent's component names the class
        // that is loaded here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** What the screen shows: the text of each shown text view, and the id of each other shown view with one. */
    public static String screen(View view) {
        // An invisible or gone view adds nothing, and its children are skipped with it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            out.append('<').append(view.getResources().getResourceEntryName(view.getId())).append("> ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
