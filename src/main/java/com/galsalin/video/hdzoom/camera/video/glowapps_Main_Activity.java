/*
 * Runs a full-screen camera screen that draws the camera preview through a GPU filter chain of
 * scale, exposure and movie writer, then takes photos or records video from that filtered output.
 * onResume checks permissions, adds a fresh GPUImageView, opens the camera through the camera
 * loader, builds the filter group, and starts the focus timer and accelerometer listening. onPause
 * undoes those steps and saves zoom, exposure, focus, mode and grid settings, which onCreate reads
 * back. Zoom is split between the camera's hardware zoom ratios and a software scale on the
 * transform filter, while exposure comes only from the exposure filter. Banner and interstitial
 * ads load at creation, and interstitials show on gallery clicks or on a local broadcast once at
 * least a minute has passed.
 */
package com.galsalin.video.hdzoom.camera.video;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_Camera_Loader;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_User_Defaults;
import com.galsalin.video.hdzoom.camera.video.whiteballance.glowapps_EffectItem;
import com.galsalin.video.hdzoom.camera.video.whiteballance.glowapps_EffectsContainer;
import com.galsalin.video.hdzoom.camera.video.whiteballance.glowapps_EffectsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the click listener for most controls and as the accelerometer listener; its seek bar
 * callbacks do nothing.
 */
public class glowapps_Main_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Upper bound for currentZoom in zoomTo and zoomIn; the lower bound of 1 is written inline
     * there.
     */
    private static final float TOTAL_ZOOM = 35;
    /**
     * Upper bound for exposure; exposureTo uses -2 as the lower bound, so the range spans 7 units,
     * or 70 tenths for the percentage text.
     */
    private static final float TOTAL_EXP = 5;
    /**
     * Minimum gap in milliseconds between interstitials triggered by ShowAdReceiver, here 60,000
     * ms.
     */
    private static final long AdInterval = 60 * 1000;

    /**
     * The three filter fields are created anew in setFilter on every resume, so zoomTo, exposureTo
     * and updateZoom depend on setFilter having run first.
     */
    private GPUImageView mGPUImageView;
    private GPUImageTransformFilter scaleFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageMovieWriter mMovieWriter;

    /**
     * Set by startRecording and read by stopRecording to register the finished video with the file
     * manager and the media scanner.
     */
    private File recordFile;

    private View topPanel, viewAnim;
    private TextView txtZoom, txtExposure, txtAutoFocus, txtFlash, txtLightMode, txtDuration;
    private RelativeLayout dialogContainer, layRoot;

    private View layInfo;
    private TextView txtInfo;

    private ImageView imgFocus, btnCapture, imgGallery, modeSwitch, gridButton;

    /**
     * hasFlash comes from the package manager's flash feature; isFlashOn tracks whether
     * turnOnFlash put the camera into torch mode.
     */
    private boolean hasFlash, isFlashOn;
    private float startX;
    /**
     * needFocus is set by needFocus() and cleared by autoFocus() once a focus run actually starts.
     */
    private boolean autoFocusEnabled, needFocus, gridOn;
    private boolean isVideoMode;
    /**
     * Time of the latest focus request; the focus timer waits until more than 1000 ms have passed,
     * so continued movement keeps pushing focus back.
     */
    private long lastNeedFocus;
    private Sensor mAccel;
    private SensorManager mSensorManager;
    private long lastCapture;
    private boolean isRecording;
    /**
     * timer polls for pending focus requests every 500 ms, while timerVideo drives the recording
     * clock; timerVideo is created in onCreate and cancelled in onDestroy.
     */
    private Timer timer, timerVideo;
    private OrientationEventListener myOrientationEventListener;
    private int screenDegree;
    /**
     * Elapsed recording time in seconds, incremented by the video timer task and reset to 0 in
     * stopVideoTimer.
     */
    private long duration = 0;
    private TimerTask tTask;
    /**
     * Counts video timer ticks so the capture button image alternates between two drawables each
     * second.
     */
    private int recordingIndex;
    private glowapps_Camera_Loader cameraLoader;
    private Button btnSwitchCamera;
    /**
     * currentZoom is the requested total zoom in 1..35, currentScale is the part left for software
     * scaling after hardware zoom, and currentExp is the exposure in -2..5.
     */
    private float currentExp = 0, currentScale = 1, currentZoom = 1;
    /**
     * focusHandler posts focusRunnable to hide the focus indicator one second after a result;
     * touchFocus removes any pending run before showing a new one.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new HideFocusRunnable();
    /**
     * True between ACTION_DOWN and ACTION_UP on a zoom or exposure button; touchedView keeps
     * repeating only while it stays true.
     */
    boolean isPressed = false;
    /**
     * Previous accelerometer reading; mInitialized makes the first event compare against itself,
     * giving zero deltas and no focus request.
     */
    private float mLastX = 0, mLastY = 0, mLastZ = 0;
    private boolean mInitialized;
    /**
     * Display size in pixels, used as the output size of the movie writer.
     */
    private int screenWidth, screenHeight;
    /**
     * Starts at creation time, so the first broadcast-triggered interstitial waits at least one
     * AdInterval.
     */
    private long lastAdShown;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager.
     */
    BroadcastReceiver showAdReceiver = new ShowAdReceiver();
    private static final String LOCATION_CODE = "inapp";
    private static final String APP_API_KEY = "";
    /**
     * Loads a banner into the layout's ad view, shows the view only after an ad has loaded and
     * hides it when loading fails.
     */
    public void BannerAdmob(){
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                adView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean marks tablets, which are locked to landscape.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The interstitial is requested right away and again after each close, so
        // displayInterstitial can find a loaded ad next time.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitial));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        // Window features have to be requested before setContentView, so the no-title and
        // fullscreen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        this.BannerAdmob();
        // Captures the display size now, before startRecording passes it to the movie writer.
        initScreenSize();

        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        txtExposure = findViewById(R.id.txtExposure);
        txtAutoFocus = findViewById(R.id.txtAutoFocus);
        txtLightMode = findViewById(R.id.txtLightMode);
        txtDuration = findViewById(R.id.txtDuration);
        dialogContainer = findViewById(R.id.dialogContainer);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        txtFlash = findViewById(R.id.txtFlash);
        btnCapture = findViewById(R.id.btnCapture);
        imgGallery = findViewById(R.id.imgGallery);
        modeSwitch = findViewById(R.id.modeSwitch);
        gridButton = findViewById(R.id.gridButton);
        topPanel = findViewById(R.id.topPanel);

        // Once layout has measured the autofocus text, sizes its right-hand icon to the text
        // height while keeping the drawable's aspect ratio; a 48x24 drawable and a 60 px text give
        // a 120x60 icon. The listener removes itself, so this runs once.
        txtAutoFocus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable drawable = getResources().getDrawable(R.drawable.selector_af);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * txtAutoFocus.getMeasuredHeight() / drawable.getIntrinsicHeight(), txtAutoFocus.getMeasuredHeight());
                txtAutoFocus.setCompoundDrawables(null, null, drawable, null);
                txtAutoFocus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        txtLightMode.setOnClickListener(this);
        txtAutoFocus.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        findViewById(R.id.plusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(touchListener);

        findViewById(R.id.plusExposureButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusExposureButton).setOnTouchListener(touchListener);


        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The loader has to exist before NumberOfCameras is read; with fewer than two cameras the
        // switch button is hidden but still takes up space.
        cameraLoader = new glowapps_Camera_Loader(this);

        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }


        // Maps the device angle to screenDegree: 315..44 and 135..224 give 0, 45..134 gives 90,
        // and 225..314 gives 270, so an angle of 100 gives 90. An unknown orientation keeps the
        // previous value.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
            }
        };

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


        // Below API level 18 the mode and grid buttons get their own listeners, which toggle like
        // onClick and also show a toast. The rest of this branch repeats the setup below and
        // returns early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            timerVideo = new Timer();
            modeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isRecording) {
                        isVideoMode = !isVideoMode;
                        updateModeButtons();
                        Toast.makeText(glowapps_Main_Activity.this, "clicked", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridOn = !gridOn;
                    Toast.makeText(glowapps_Main_Activity.this, "Grid Clicked", Toast.LENGTH_SHORT).show();
                    updateGridButton();
                }
            });

            // Restores saved settings with defaults of zoom 1, exposure 0, autofocus on, photo
            // mode and grid on; the zoom and exposure values reach the filters later, in setFilter
            // during onResume.
            currentZoom = glowapps_User_Defaults.getFloat(this, "currentZoom", 1);
            currentScale = glowapps_User_Defaults.getFloat(this, "currentScale", 1);
            currentExp = glowapps_User_Defaults.getFloat(this, "currentExp", 0);
            autoFocusEnabled = glowapps_User_Defaults.getBoolean(this, "autoFocusEnabled", true);
            isVideoMode = glowapps_User_Defaults.getBoolean(this, "isVideoMode", false);
            gridOn = glowapps_User_Defaults.getBoolean(this, "gridOn", true);
            cameraLoader.restoreState(this);

            txtAutoFocus.setSelected(autoFocusEnabled);
            updateModeButtons();
            updateGridButton();

            // Register for local app broadcasts.
            LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(glowapps_Janvi_Application.SHOW_AD));
            return;
        }

        timerVideo = new Timer();
        modeSwitch.setOnClickListener(this);
        gridButton.setOnClickListener(this);

        // Same restore as in the early-return branch, with the same keys and defaults.
        currentZoom = glowapps_User_Defaults.getFloat(this, "currentZoom", 1);
        currentScale = glowapps_User_Defaults.getFloat(this, "currentScale", 1);
        currentExp = glowapps_User_Defaults.getFloat(this, "currentExp", 0);
        autoFocusEnabled = glowapps_User_Defaults.getBoolean(this, "autoFocusEnabled", true);
        isVideoMode = glowapps_User_Defaults.getBoolean(this, "isVideoMode", false);
        gridOn = glowapps_User_Defaults.getBoolean(this, "gridOn", true);
        cameraLoader.restoreState(this);

        txtAutoFocus.setSelected(autoFocusEnabled);
        updateModeButtons();
        updateGridButton();

        // Register for local app broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(glowapps_Janvi_Application.SHOW_AD));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timerVideo.cancel();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPause; the keys must match the ones onCreate reads, or settings silently fall
     * back to their defaults.
     */
    private void saveUserDefaults() {
        glowapps_User_Defaults.putFloat(this, "currentZoom", currentZoom);
        glowapps_User_Defaults.putFloat(this, "currentScale", currentScale);
        glowapps_User_Defaults.putFloat(this, "currentExp", currentExp);
        glowapps_User_Defaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        glowapps_User_Defaults.putBoolean(this, "isVideoMode", isVideoMode);
        glowapps_User_Defaults.putBoolean(this, "gridOn", gridOn);

        cameraLoader.saveState(this);
    }

    /**
     * Shows the white balance control only when the current camera supports it, and runs again
     * after opening and after switching cameras because support can differ per camera.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Video mode shows the top panel that holds the duration text; photo mode hides it.
     */
    private void updateModeButtons() {
        if (isVideoMode) {
            modeSwitch.setImageResource(R.drawable.video_mode);
            btnCapture.setImageResource(R.drawable.video_button_background);
            topPanel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setImageResource(R.drawable.photo_mode);
            btnCapture.setImageResource(R.drawable.photo_button_background);
            topPanel.setVisibility(View.GONE);
        }
    }

    private void updateGridButton() {
        View gridContainer = findViewById(R.id.gridLayout);
        if (gridOn) {
            gridButton.setImageResource(R.drawable.grid_on);
            gridContainer.setVisibility(View.VISIBLE);
        } else {
            gridButton.setImageResource(R.drawable.grid_off);
            gridContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new preview view on each resume and inserts it at child index 0 so it sits beneath
     * the controls; onPause removes it again. Manual touch focus works only while autofocus is
     * off, and the listener returns false so the touch is not consumed.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float rawX = e.getRawX();
                    float rawY = e.getRawY();
                    float x = e.getX();
                    float y = e.getY();
                    float touchMajor = e.getTouchMajor();
                    float touchMinor = e.getTouchMinor();

                    // Builds a rectangle in view coordinates centred on the touch, sized by the
                    // touch ellipse's major and minor axes; the raw screen point is passed
                    // separately to place the focus indicator.
                    Rect touchRect = new Rect(
                            (int) (x - touchMajor / 2),
                            (int) (y - touchMinor / 2),
                            (int) (x + touchMajor / 2),
                            (int) (y + touchMinor / 2));

                    touchFocus(touchRect, new Point((int) rawX, (int) rawY));
                }
                return false;
            }
        });
    }

    /**
     * Chains scale, then exposure, then the movie writer, so recorded frames already include the
     * software zoom and the exposure change. The saved zoom and exposure are then reapplied to the
     * new filter instances.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        // Has to run after the camera is open, because updateZoom reads and writes camera
        // parameters.
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    @Override
    protected void onPause() {
        // The torch is switched off before the camera is released because turnOffFlash needs the
        // camera, and recording stops before the preview view is removed.
        super.onPause();

        turnOffFlash();

        mSensorManager.unregisterListener(this);

        stopTimer();

        stopRecording();

        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }

        myOrientationEventListener.disable();

        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides any focus indicator left over from before the pause.
        imgFocus.setVisibility(View.GONE);
        // Any one of the three missing sends the user to the permissions screen and ends this
        // activity.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, glowapps_Permissions_Activity.class));
            finish();
            return;
        }

        // Any exception during setup shows a toast and skips the remaining steps, including the
        // timer and sensor registration.
        try {
            initGpuImageView();

            cameraLoader.openCamera();

            updateEffectButtons();
            setFilter();

            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }

            // The focus poll timer is only created when none is running, so repeated resumes do
            // not stack timers.
            startTimer();
            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

            //start listening for G sensor values

            displayImage(false);

            glowapps_File_Manager.getInstance().initPhotosPaths();
        } catch (Exception ex) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * ACTION_DOWN starts the repeat loop in touchedView, and ACTION_UP clears isPressed so the
     * loop stops at its next tick; returning false leaves the event unconsumed.
     */
    private class ZoomButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    touchedView(view);
                    break;
                case MotionEvent.ACTION_UP:
                    isPressed = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Increment for each repeat of a held zoom or exposure button; it grows by 0.1 on each repeat
     * and returns to 0.1 once the button is released.
     */
    float step = 0.1f;

    /**
     * Applies one step, then reposts itself after 100 ms while the button is held, which speeds up
     * the change. Holding plus zoom from 1.0 gives 1.1 at once, 1.3 after 100 ms and 1.6 after 200
     * ms; the first tick after release resets step.
     */
    private void touchedView(final View view) {
        if (isPressed) {
            switch (view.getId()) {
                case R.id.plusZoomButton:
                    zoomTo(currentZoom + step);
                    break;
                case R.id.minusZoomButton:
                    zoomTo(currentZoom - step);
                    break;
                case R.id.plusExposureButton:
                    exposureTo(currentExp + step);
                    break;
                case R.id.minusExposureButton:
                    exposureTo(currentExp - step);
                    break;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    step += 0.1;
                    touchedView(view);
                }
            }, 100);
        } else {
            step = 0.1f;
        }
    }

    View.OnTouchListener touchListener = new ZoomButtonTouchListener();

    /**
     * Clamps the request to 1..35 and hands the whole value to currentScale; updateZoom then
     * splits it between hardware zoom and software scale.
     */
    public void zoomTo(float zoom) {
        currentZoom = zoom;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Clamps to -2..5 before passing the value to the exposure filter, so holding a button past
     * either end has no further effect.
     */
    public void exposureTo(float exposure) {
        currentExp = exposure;
        if (currentExp > TOTAL_EXP) {
            currentExp = TOTAL_EXP;
        } else if (currentExp < -2) {
            currentExp = -2;
        }

        exposureFilter.setExposure(currentExp);


        // The text shows the share of the -2..5 range. currentExp 5 gives (5 + 2) * 10 = 70, and
        // 70 * 100 / 70 = 100, shown as "100%". Any other value prints that share with one
        // decimal and a percent sign, for example -2 gives "0.0%".
        int textValue = (int) ((currentExp + 2) * 10);

        if (textValue * 100 / 70.0f == 100) {
            txtExposure.setText("100%");
        } else {
            txtExposure.setText(String.format(Locale.US, "%.1f%%", textValue * 100 / 70.0f));
        }

    }

    /**
     * Shows the file manager's latest photo as a rounded thumbnail, or the focus drawable when
     * there is none. With anim set, it fades the overlay to full opacity over 200 ms and then
     * drops it back to 0, giving a capture flash.
     */
    private void displayImage(boolean anim) {
        String uri = glowapps_File_Manager.getInstance().getLastPhotoUri();

        if (uri == null) {
            imgGallery.setImageResource(R.drawable.focus);
        } else
            ImageLoader.getInstance().displayImage(uri, imgGallery, new DisplayImageOptions
                .Builder()
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.gallery_icon_radius)))
                .build());

        if (anim) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).
                setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        viewAnim.setAlpha(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgGallery:
                startActivity(new Intent(this, glowapps_Gallery_Activity.class));
                displayInterstitial();
                break;
            // Acts only with an open camera. The torch is turned off first because it is a setting
            // of the old camera, and zoom and white balance availability are reapplied to the new
            // one.
            case R.id.btnSwitchCamera:
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    updateZoom();
                    updateEffectButtons();
                }
                break;
            case R.id.txtLightMode:
                showWBDialog();
                break;

            case R.id.modeSwitch:
                // Photo and video mode cannot be swapped during a recording.
                if (!isRecording) {
                    isVideoMode = !isVideoMode;
                    updateModeButtons();
                }
                break;

            case R.id.gridButton:
                gridOn = !gridOn;
                updateGridButton();
                break;

            case R.id.txtAutoFocus:
                autoFocusEnabled = !autoFocusEnabled;

                txtAutoFocus.setSelected(autoFocusEnabled);
                break;

            case R.id.btnCapture:
                // The loader is switched to video or photo setup just before each capture or
                // recording toggle.
                if (isVideoMode) {
                    cameraLoader.changeToVideo();
                    toggleRecording();
                } else {
                    cameraLoader.changeToPhoto();
                    capture();
                }
                break;

            case R.id.txtFlash:
                // Without a flash feature the click ends here after a toast, and the torch state
                // stays unchanged.
                if (!hasFlash) {
                    Toast.makeText(glowapps_Janvi_Application.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
        }
    }

    /**
     * Works as a toggle: if the container already holds a dialog, this call removes it. Otherwise
     * it lists the camera's white balance modes, labelling each with the string resource named
     * after the mode with '-' replaced by '_', such as cloudy_daylight for "cloudy-daylight", or
     * with the raw mode when no such resource exists.
     */
    private void showWBDialog() {

        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
        } else {
            if (getCamera() != null) {
                try {
                    final Parameters parameters = getCamera().getParameters();
                    List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
                    String currentWhiteBalance = parameters.getWhiteBalance();
                    if (supportedWhiteBalance != null && supportedWhiteBalance.size() > 0) {
                        List<glowapps_EffectItem> list = new ArrayList<>();
                        glowapps_EffectItem item;
                        for (String wb : supportedWhiteBalance) {
                            int resId = getResources().getIdentifier(wb.replace('-', '_'), "string", getPackageName());
                            if (resId == 0) {
                                item = new glowapps_EffectItem(wb, wb);
                            } else {
                                item = new glowapps_EffectItem(wb, getResources().getString(resId));
                            }
                            list.add(item);
                        }

                        // The selected index is the position of the current mode in the supported
                        // list, or -1 when it is not listed.
                        final glowapps_EffectsContainer container = new glowapps_EffectsContainer(list, supportedWhiteBalance.indexOf(currentWhiteBalance));

                        final glowapps_EffectsDialog dialog = new glowapps_EffectsDialog();
                        dialog.setParentView(dialogContainer, container);
                        dialog.setOnDismissListener(new glowapps_EffectsDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(glowapps_EffectItem item) {
                                try {
                                    // The choice is applied through the parameters read when the
                                    // dialog opened and is also recorded in the loader, whose
                                    // saveState keeps it across sessions.
                                    parameters.setWhiteBalance(item.getName());
                                    cameraLoader.setCurrentWhiteBalance(item.getName());
                                    getCamera().setParameters(parameters);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /*
     * Turning On flash
     */
    private void turnOnFlash() {
        // Sets torch mode only when it is not already on; if the parameter change throws,
        // isFlashOn keeps its old value.
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;

                // changing button/switch image
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * Turning Off flash
     */
    private void turnOffFlash() {
        // Mirrors turnOnFlash, and does nothing when the torch is already off.
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;

                // changing button/switch image
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Toggle switch button images
     * changing image states to on / off
     */
    private void toggleButtonImage() {
        // The selected state of the flash text drives its on or off icon.
        txtFlash.setSelected(isFlashOn);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces any earlier task and ticks once a second, starting after one second. The count is
     * kept on the timer thread while the text updates on the UI thread; 3725 seconds gives h=1,
     * m=2, s=5 and shows "01:02:05".
     */
    void startVideoTimer() {
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new TimerTask() {
            @Override
            public void run() {
                duration += 1;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long h = duration / 3600;
                        long m = (duration - h * 3600) / 60;
                        long s = (duration - (h * 3600 + m * 60));

                        String mm = m < 10 ? String.format(Locale.US, "0%d", m) : String.valueOf(m);
                        String ss = s < 10 ? String.format(Locale.US, "0%d", s) : String.valueOf(s);

                        if (h == 0) {
                            txtDuration.setText("00:" + mm + ":" + ss);
                        } else {
                            txtDuration.setText("0" + h + ":" + mm + ":" + ss);
                        }

                        // Even ticks show the recording image and odd ticks the plain video image,
                        // so the button blinks while recording.
                        if (recordingIndex % 2 == 0) {
                            btnCapture.setImageResource(R.drawable.recording_button);
                        } else {
                            btnCapture.setImageResource(R.drawable.video_button);
                        }
                        recordingIndex++;
                    }
                });
            }
        };
        timerVideo.schedule(tTask, 1000, 1000);
    }

    void stopVideoTimer() {
        // Always restores the idle button image, but resets the counter and text only when a task
        // was running.
        btnCapture.setImageResource(R.drawable.video_button_background);
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            tTask.cancel();
            tTask = null;
        }
    }

    private void capture() {
        // Without storage permission a request with code 100 is sent and
        // onRequestPermissionsResult calls capture again once it is granted.
        if (!checkPermissionsForCapture()) {
            return;
        }
        if (getCamera() != null) {
            lastCapture = System.currentTimeMillis();
            // During a recording the frame is saved at once. Otherwise continuous-picture focus
            // also shoots at once, any other focus mode runs one autofocus pass and shoots in its
            // callback whether or not focus succeeded, and a failure reading parameters falls back
            // to shooting directly.
            if (isRecording) {
                takePicture();
            } else {
                try {
                    Parameters params = getCamera().getParameters();
                    if (params.getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {//focus first, then take the picture
                        getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }
                } catch (Exception ex) {
                    takePicture();
                }
            }
        }
    }

    private void startRecording() {
        // Needs both storage and audio permissions; a denied check requests them with code 200,
        // and the result handler retries through toggleRecording.
        if (!checkPermissionsForRecord()) {
            return;
        }
        if (!isRecording && getCamera() != null) {
            recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
            if (recordFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }

            // isRecording is set before the writer starts so the stop path and the mode switch see
            // the recording. Gallery and camera switch buttons stay disabled until stopRecording
            // enables them again.
            isRecording = true;
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);

            imgGallery.setEnabled(false);
            btnSwitchCamera.setEnabled(false);

            startVideoTimer();
        }
    }


    private void stopRecording() {
        if (isRecording) {
            // Clearing the flag first means later calls, such as the one from onPause, do nothing.
            isRecording = false;
            mMovieWriter.stopRecording();

            glowapps_File_Manager.getInstance().addVideo(recordFile);

            // The thumbnail is refreshed at once with the flash animation and again one second
            // later without it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);
            stopVideoTimer();

            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lowercased file path; addToGallery then broadcasts
            // a media scan for the file.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put(MediaStore.Images.Media.DATA, recordFile.getAbsolutePath());
            addToGallery(recordFile, values);
        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Looks up the file path stored in the media DATA column for a content URI and returns an
     * empty string on any exception, including a null cursor; the cursor is closed in every case.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void takePicture() {
        // Saves the current filtered frame at the preview view's size under the app-named pictures
        // folder, using the current milliseconds as the file name. The callback registers the
        // file, flashes the thumbnail and asks the media scanner to index it.
        mGPUImageView.saveToPictures(getString(R.string.app_name), System.currentTimeMillis() + ".jpg", mGPUImageView.getWidth(), mGPUImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {

            @Override
            public void onPictureSaved(Uri uri) {
                String path = getRealPathFromURI(glowapps_Main_Activity.this, uri);
                glowapps_File_Manager.getInstance().addPhoto(new File(path));

                displayImage(true);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                values.put(MediaStore.Images.Media.DATA, new File(uri.getPath()).getAbsolutePath());
                addToGallery(new File(uri.getPath()), values);
            }
        });
    }

    private void addToGallery(File file, ContentValues values) {
        // From KitKat on, a scan of the public Pictures directory is requested; older versions
        // broadcast media-mounted for the whole external storage. Both paths then scan the file
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            Uri contentUri = Uri.fromFile(new File(pictureFile));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    /**
     * Create a File for saving a file of the given type.
     * type MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO
     */
    private File getOutputMediaFile(int type, int position) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the folder under the public Pictures directory cannot be created, the method
            // logs and returns null, which startRecording reports with a toast.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // A nonzero position is appended after the timestamp, so position 3 adds "3" just before
        // the extension; photos get IMG_ and .jpg, videos VID_ and .mp4, and any other type
        // returns null.
        if (position != 0) {
            timeStamp = timeStamp + position;
        }
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * Takes delta in hundredths of zoom, so 50 adds 0.5, then clamps to 1..35 and hands the result
     * to updateZoom.
     */
    public void zoomIn(float delta) {
        currentZoom += delta / 100;

        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Picks the hardware zoom index whose ratio range contains currentZoom. Below the last ratio
     * the software scale stays 1; at the last ratio the leftover factor becomes the scale. With
     * ratios [100,200,400], zoom 3 selects index 1 with scale 1, while zoom 10 selects index 2
     * with scale 10/4 = 2.5.
     */
    private void updateZoom() {
        try {
            Camera camera = getCamera();
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // A missing or empty ratio list becomes [100], so the index resolves to 0.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                int pos = getCurrentZoomIndex(zoomRatios);
                // Parameters are written only when the index changes, which avoids a camera update
                // on every repeat of a held button.
                if (params.getZoom() != pos) {
                    params.setZoom(pos);
                    getCamera().setParameters(params);
                }

                if (pos < zoomRatios.size() - 1) {
                    currentScale = 1;
                } else {
                    currentScale = currentZoom / (zoomRatios.get(pos) * 1.0f / 100);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A uniform scale matrix on the transform filter; the label shows the requested zoom
        // rather than the hardware ratio.
        float[] mTransform = new float[16];
        Matrix.setIdentityM(mTransform, 0);
        Matrix.scaleM(mTransform, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(mTransform);

        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first i with ratio[i]/100 <= zoom <= ratio[i+1]/100, so a value on a boundary
     * takes the lower index: zoom 2.0 with [100,200,400] gives 0. Anything not matched, including
     * a single-ratio list, gives the last index.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            if (zoomRatios.get(i) / 100.0 <= currentZoom && currentZoom <= zoomRatios.get(i + 1) / 100.0) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    /**
     * Callers check for null before using the camera, so this can be called when no camera is
     * open.
     */
    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * A change of more than 0.5 on any axis between consecutive readings, while autofocus is on,
     * requests a focus; the reading is stored afterwards so each event compares with the one
     * before it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled && (deltaX > .5 || deltaY > .5 || deltaZ > .5)) {
            //focus
            needFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Every 500 ms, on the UI thread, runs autoFocus only when a request is pending and more than
     * a second has passed since the last one. If movement stops at time t, focus starts on the
     * first tick after t+1000, so before t+1500.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long current = new Date().getTime();
                            if (needFocus) {
                                if (current - lastNeedFocus > 1000) {
                                    autoFocus();
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Nulling the field lets startTimer create a new timer on the next resume.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only marks the request and its time; the focus timer does the actual focusing later.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Focuses only in auto or macro focus mode, and clears needFocus only then, so in other modes
     * the request stays pending and is checked again every tick. The callback shows the success or
     * failure icon and hides it one second later.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                String currentFocusMode = parameters.getFocusMode();
                if (currentFocusMode.equals(Parameters.FOCUS_MODE_AUTO) ||
                    currentFocusMode.equals(Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    needFocus = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps view pixels to the camera's -1000..1000 area space with integer arithmetic; on a 1080
     * px wide view, left 540 gives 540*2000/1080-1000 = 0. The rectangle is clipped to that range,
     * used as the only focus area with weight 1000, and the focus mode is set to auto so autoFocus
     * will act on it.
     */
    private void touchFocus(Rect touchRect, Point touchPoint) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera().getParameters();
                // Cameras reporting no focus areas skip the area setup and the indicator, but
                // still get a focus request at the end.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    Rect targetRect = new Rect();
                    targetRect.set(
                        touchRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                        touchRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                        touchRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                        touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000
                    );
                    targetRect.intersect(-1000, -1000, 1000, 1000);
                    List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                    focusList.add(new Camera.Area(targetRect, 1000));
                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusList);
                    getCamera().setParameters(parameters);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Places the indicator with its centre at the raw touch point by offsetting
                    // the top-left margin by half its size.
                    layoutParams.setMargins(touchPoint.x - imgFocus.getWidth() / 2, touchPoint.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(layoutParams);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }

            // Queues a focus run for the timer about a second later, whether or not the area setup
            // succeeded.
            needFocus();

        }
    }

    /**
     * Hides the focus indicator; posted with a one second delay after each focus result.
     */
    class HideFocusRunnable implements Runnable {

        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the display's width and height in pixels from the default display metrics.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Returns true only if storage write permission is already granted; otherwise it requests it
     * with code 100 and returns false.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 100);
        return false;
    }

    /**
     * Requires both storage write and audio permissions; otherwise it requests both with code 200
     * and returns false.
     */
    private boolean checkPermissionsForRecord() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO
        }, 200);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array leaves allGranted true.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        switch (requestCode) {
            // When granted, retries after one second if the preview view exists; when denied,
            // shows the info panel with the matching explanation. Code 100 retries a photo and
            // code 200 toggles recording.
            case 100:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the info panel and opens this app's details page in system settings, where permissions
     * can be granted.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the info panel; otherwise it returns to the splash screen and ends
        // this activity.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            startActivity(new Intent(this, glowapps_Splash_Activity.class));
            finish();
        }
    }

    /**
     * Shows an interstitial only when at least AdInterval has passed: a broadcast 90 s after the
     * last one shows an ad, one after 30 s is ignored. The time is updated even when no ad is
     * loaded.
     */
    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (System.currentTimeMillis() - lastAdShown >= AdInterval) {
                lastAdShown = System.currentTimeMillis();
                displayInterstitial();
            }
        }
    }

    /**
     * Shows the loaded interstitial only while a boolean named value in a private preferences file
     * is true, which it is by default; when no ad is loaded yet, nothing happens.
     */
    private void displayInterstitial() {
        SharedPreferences prefs = getApplication().getSharedPreferences(
            "HayYaNaheaaa", Context.MODE_PRIVATE);
        boolean appState = prefs.getBoolean("value",true);
        if (appState) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    }

    /**
     * Starts an asynchronous load with a default request; the listener set in onCreate calls this
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
}
