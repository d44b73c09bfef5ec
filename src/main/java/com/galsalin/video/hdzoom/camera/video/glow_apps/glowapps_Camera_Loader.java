package com.galsalin.video.hdzoom.camera.video.glow_apps;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens and releases the current camera on the GPU view, switches between cameras and remembers
 * the chosen white balance, which is set again each time a camera opens.
 */
public class glowapps_Camera_Loader {

    public int NumberOfCameras;

    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int currentCameraId = 0;
    private String currentWhiteBalance;

    public glowapps_Camera_Loader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * The camera opens in auto focus where it has it, the mode that the camera screen's focus
     * code works with, and with the remembered white balance where the camera lists it.
     */
    public void openCamera() {
        camera = Camera.open(currentCameraId);
        Camera.Parameters parameters = camera.getParameters();
        setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
        List<String> whiteBalances = parameters.getSupportedWhiteBalance();
        if (whiteBalances != null && whiteBalances.contains(currentWhiteBalance)) {
            parameters.setWhiteBalance(currentWhiteBalance);
        }
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        gpuImageView.setUpCamera(camera, getCameraDisplayOrientation(info), front, false);
    }

    /**
     * The rotation that shows the sensor's image upright on the current display.
     */
    private int getCameraDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the next camera, back to the first after the last.
     */
    public void switchCamera() {
        releaseCamera();
        currentCameraId = (currentCameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public boolean supportWhiteBalance() {
        if (camera == null) {
            return false;
        }
        List<String> whiteBalances = camera.getParameters().getSupportedWhiteBalance();
        return whiteBalances != null && whiteBalances.size() > 0;
    }

    public void setCurrentWhiteBalance(String whiteBalance) {
        currentWhiteBalance = whiteBalance;
    }

    public void changeToPhoto() {
        changeMode(false, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void changeToVideo() {
        changeMode(true, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Sets the recording hint and, where the camera lists it, the focus mode that suits the mode.
     */
    private void changeMode(boolean recording, String focusMode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRecordingHint(recording);
        setFocusMode(parameters, focusMode);
        camera.setParameters(parameters);
    }

    private static void setFocusMode(Camera.Parameters parameters, String focusMode) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
    }

    public void saveState(Context context) {
        glowapps_User_Defaults.putInt(context, "currentCameraId", currentCameraId);
        glowapps_User_Defaults.putString(context, "currentWhiteBalance", currentWhiteBalance);
    }

    public void restoreState(Context context) {
        currentCameraId = glowapps_User_Defaults.getInt(context, "currentCameraId", 0);
        currentWhiteBalance = glowapps_User_Defaults.getString(context, "currentWhiteBalance", null);
    }
}
