/*
 * Drives the camera screen under Robolectric with permissions granted, checking its effects
 * through the shadow camera, sensors, looper and toasts. Most tests open a fresh screen, press
 * views by id and then drain the main looper, so that posted work has run before they assert. Some
 * tests read or write the activity's private fields cameraLoader and lastAdShown by name through
 * reflection, so renaming those fields breaks them.
 */
package com.galsalin.video.hdzoom.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_Camera_Loader;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen, as the app opens it with the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Kept so a test can pause, stop and destroy the screen and then open a new one over the same
     * stored settings.
     */
    private ActivityController<glowapps_Main_Activity> controller;
    private glowapps_Main_Activity main;

    @Before
    public void setUp() {
        Host.setUpDevice(2);
        Host.grantAll();
    }

    private void open() {
        controller = Robolectric.buildActivity(glowapps_Main_Activity.class).setup();
        main = controller.get();
        Host.idle();
    }

    private Camera camera() {
        // Goes through the loader, so after a switch or a restart it returns whichever camera is
        // open at that moment.
        return ((glowapps_Camera_Loader) ReflectionHelpers.getField(main, "cameraLoader")).getCamera();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shownImage(int id) {
        // Compares icons by the resource id they were created from, not by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Holds a button down for the given time, then lets go. */
    private void hold(int id, long millis) {
        View button = main.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moves the main looper's clock forward by the hold time, so that repeats posted while the
        // button is down fire as they would in real time. A hold of 0 still counts as one step,
        // which the zoom test expects to read 1.1x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The extra 200 ms lets work posted on release run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Flips one setting of each kind, including the switch to camera 1, then destroys the screen,
     * so every value checked after reopening must come from storage. The camera id is kept by the
     * loader's saveState and restoreState.
     */
    @Test
    public void settingsSurviveAPauseAndANewStart() {
        open();
        hold(R.id.plusZoomButton, 0);
        hold(R.id.plusExposureButton, 0);
        click(R.id.txtAutoFocus);
        click(R.id.modeSwitch);
        click(R.id.gridButton);
        click(R.id.btnSwitchCamera);
        controller.pause().stop().destroy();

        open();
        assertEquals("1.1x", text(R.id.txtZoom));
        assertEquals("30.0%", text(R.id.txtExposure));
        assertFalse(main.findViewById(R.id.txtAutoFocus).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.topPanel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridLayout).getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void zoomHeldSpeedsUpSplitsOverTheCameraAndClamps() {
        open();
        hold(R.id.plusZoomButton, 0);
        assertEquals("1.1x", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
        hold(R.id.plusZoomButton, 800);
        // eight steps of 0.1, 0.2 ... 0.8 add 3.6, past the camera's 4x ratio into GPU scale
        assertEquals("4.7x", text(R.id.txtZoom));
        assertEquals(2, camera().getParameters().getZoom());
        hold(R.id.plusZoomButton, 3000);
        // The range is clamped at 35.0x on top and 1.0x below, and reaching the bottom also
        // returns the camera's own zoom index to 0.
        assertEquals("35.0x", text(R.id.txtZoom));
        hold(R.id.minusZoomButton, 3000);
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void exposureClampsAndShowsFullAtTheTop() {
        open();
        hold(R.id.plusExposureButton, 2000);
        // Only the top of the range drops the decimal: it reads 100%, against 0.0% at the bottom.
        assertEquals("100%", text(R.id.txtExposure));
        hold(R.id.minusExposureButton, 2000);
        assertEquals("0.0%", text(R.id.txtExposure));
    }

    /**
     * A single capture in photo mode must write one .jpg into the app folder, list it at position
     * 0 in the file manager, send a media-scan broadcast and end up as a rounded thumbnail.
     */
    @Test
    public void photoIsFocusedSavedListedScannedAndShownAsThumbnail() throws Exception {
        open();
        click(R.id.btnCapture);
        Host.finishFocus(camera(), true);

        File[] saved = Host.appFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(1, glowapps_File_Manager.getInstance().getFilesCount());
        assertEquals(saved[0].getAbsolutePath(), glowapps_File_Manager.getInstance().getPath(0));
        // Index 1, because the scan is expected as the second broadcast the application sends in
        // this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        ImageView thumbnail = main.findViewById(R.id.imgGallery);
        // The image loader decodes off the main thread, so this polls up to 40 times at 50 ms, two
        // seconds in all, draining the looper each time.
        for (int i = 0; i < 40 && !(thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue("the image loader shows the new photo", thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    /**
     * Storage is denied only after the screen opens, so the capture press is what asks for it.
     * Back closes the info panel without finishing the screen.
     */
    @Test
    public void refusedStoragePermissionShowsTheInfoPanelWhichOpensSettings() {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btnCapture);
        Host.answerPermissions(main, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layInfo).getVisibility());
        assertEquals(main.getString(R.string.capture_permission), text(R.id.txtInfo));
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.layInfo).getVisibility());
        assertFalse(main.isFinishing());

        click(R.id.btnCapture);
        Host.answerPermissions(main, false);
        ((ViewGroup) main.findViewById(R.id.layInfo)).getChildAt(1).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    /**
     * While recording, the focus is continuous-video, the file name follows VID_ plus eight
     * digits, six digits and .mp4, and the gallery, switch and mode controls are locked.
     */
    @Test
    public void videoRecordsWithTimerAndLockedButtons() throws Exception {
        open();
        click(R.id.modeSwitch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.topPanel).getVisibility());
        click(R.id.btnCapture);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
        File video = Host.appFolder().listFiles()[0];
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(main.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(main.findViewById(R.id.btnSwitchCamera).isEnabled());
        click(R.id.modeSwitch);
        assertEquals("no mode switch while recording", View.VISIBLE, main.findViewById(R.id.topPanel).getVisibility());
        // Polls up to 30 times at 100 ms, three seconds in all, for the timer to leave zero. The
        // first change it sees must be 00:00:01.
        for (int i = 0; i < 30 && text(R.id.txtDuration).equals("00:00:00"); i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertEquals("00:00:01", text(R.id.txtDuration));
        assertEquals(R.drawable.recording_button, shownImage(R.id.btnCapture));

        click(R.id.btnCapture);
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(video.getAbsolutePath(), glowapps_File_Manager.getInstance().getPath(0));

        click(R.id.btnCapture);
        // A pause must end a recording. The 1.2 s wait is long enough for a running timer to tick,
        // yet the timer reads zero, the idle icon is back and the mode switch hides the top panel
        // again.
        controller.pause().resume();
        Host.idle();
        Thread.sleep(1200);
        Host.idle();
        assertEquals("a pause stops the recording", "00:00:00", text(R.id.txtDuration));
        assertEquals(R.drawable.video_button_background, shownImage(R.id.btnCapture));
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(main.findViewById(R.id.btnSwitchCamera).isEnabled());
        click(R.id.modeSwitch);
        assertEquals(View.GONE, main.findViewById(R.id.topPanel).getVisibility());
    }

    @Test
    public void captureBarLiesBelowTheSettingsRowWithTheBannerHidden() {
        open();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // The flash button's parent is taken to be the settings row.
        View settingsRow = (View) main.findViewById(R.id.txtFlash).getParent();
        View bottomPanel = main.findViewById(R.id.bottomPanel);
        assertTrue(bottomPanel.getTop() >= settingsRow.getBottom());
        assertEquals(((View) bottomPanel.getParent()).getHeight(), bottomPanel.getBottom());
    }

    @Test
    public void gridTogglesItsOverlay() {
        open();
        click(R.id.gridButton);
        assertEquals(View.GONE, main.findViewById(R.id.gridLayout).getVisibility());
        assertEquals(R.drawable.grid_off, shownImage(R.id.gridButton));
        click(R.id.gridButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridLayout).getVisibility());
    }

    /**
     * Switching cameras with the torch on must set the old camera's flash to off before it is
     * released, and must clear the button's selected state.
     */
    @Test
    public void flashTurnsTheTorchOnAndOffAndSwitchingCamerasTurnsItOff() {
        open();
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(main.findViewById(R.id.txtFlash).isSelected());
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        click(R.id.txtFlash);
        // Kept because camera() returns the new camera once the switch is done.
        Camera back = camera();
        click(R.id.btnSwitchCamera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertFalse(main.findViewById(R.id.txtFlash).isSelected());
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withoutFlashAToastSaysSoAndWithOneCameraNoSwitch() {
        // Clears the cameras that setUp registered, so that only one is set up. The switch button
        // is then made invisible rather than gone.
        ShadowCamera.clearCameraInfo();
        Host.setUpDevice(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        open();
        click(R.id.txtFlash);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    /**
     * Two accelerometer readings 2 apart on x count as motion. No focus is requested after 0.6 s
     * and one is requested by 1.7 s, which bounds the stillness wait between those times. Real
     * sleeps are used here, not the looper clock.
     */
    @Test
    public void motionThenStillnessFocusesAndShowsTheResult() throws Exception {
        open();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{2, 0, 9.8f}).build());
        Thread.sleep(600);
        Host.idle();
        assertFalse("not still for a second yet", shadowOf(camera()).hasRequestedAutoFocus());
        Thread.sleep(1100);
        Host.idle();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        Host.finishFocus(camera(), false);
        assertEquals(R.drawable.focus_failed, shownImage(R.id.imgFocus));
    }

    @Test
    public void tapFocusesThereOnlyWithAutofocusOff() {
        open();
        // The preview is taken as the root layout's first child.
        View preview = ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        MotionEvent tap = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0);
        preview.dispatchTouchEvent(tap);
        assertEquals(View.GONE, main.findViewById(R.id.imgFocus).getVisibility());

        click(R.id.txtAutoFocus);
        preview.dispatchTouchEvent(tap);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgFocus).getVisibility());
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(0, parameters.getFocusAreas().get(0).rect.centerX(), 2);
    }

    private ListView whiteBalanceList() {
        return (ListView) ((ViewGroup) main.findViewById(R.id.dialogContainer)).getChildAt(0);
    }

    /**
     * Picking position 2 sets daylight and closes the list. After teardown the test puts the
     * camera back to auto, so reading daylight after reopening proves that openCamera applied the
     * remembered value again.
     */
    @Test
    public void whiteBalanceChoiceReachesTheCameraAndIsSetAgainOnTheNextStart() {
        open();
        click(R.id.txtLightMode);
        assertEquals(4, whiteBalanceList().getCount());
        assertEquals(0, whiteBalanceList().getCheckedItemPosition());
        assertEquals("Cloudy daylight", whiteBalanceList().getAdapter().getItem(3));
        whiteBalanceList().performItemClick(null, 2, 2);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.dialogContainer)).getChildCount());
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        controller.pause().stop().destroy();
        // Done on camera 0 directly, since the screen is gone.
        Camera.open(0).getParameters().setWhiteBalance("auto");

        open();
        assertEquals("daylight", camera().getParameters().getWhiteBalance());
        click(R.id.txtLightMode);
        assertEquals(2, whiteBalanceList().getCheckedItemPosition());
        click(R.id.txtLightMode);
        assertEquals("a second press closes the list", 0, ((ViewGroup) main.findViewById(R.id.dialogContainer)).getChildCount());
    }

    @Test
    public void whiteBalanceButtonHiddenWithoutModes() {
        // Without this parameter getSupportedWhiteBalance returns null, and the loader's
        // supportWhiteBalance turns that into false. It is removed before the screen opens.
        Camera.open(0).getParameters().remove("whitebalance-values");
        open();
        assertEquals(View.GONE, main.findViewById(R.id.txtLightMode).getVisibility());
    }

    @Test
    public void galleryButtonOpensTheGallery() {
        open();
        click(R.id.imgGallery);
        assertEquals(glowapps_Gallery_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An ad is taken when the last one was 61 s ago, and lastAdShown moves forward. It is ignored
     * at 30 s, and the field stays as set, so the interval is over 30 s and at most 61 s.
     */
    @Test
    public void adRequestFromTheViewerIsTakenOncePerInterval() {
        open();
        long longAgo = System.currentTimeMillis() - 61 * 1000;
        ReflectionHelpers.setField(main, "lastAdShown", longAgo);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(glowapps_Janvi_Application.SHOW_AD));
        Host.idle();
        long shown = ReflectionHelpers.getField(main, "lastAdShown");
        assertTrue(shown > longAgo);
        ReflectionHelpers.setField(main, "lastAdShown", shown - 30 * 1000);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(glowapps_Janvi_Application.SHOW_AD));
        Host.idle();
        assertEquals(shown - 30 * 1000, (long) ReflectionHelpers.getField(main, "lastAdShown"));
    }
}
