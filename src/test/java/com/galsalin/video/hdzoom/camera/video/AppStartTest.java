/*
 * Walks the app from its launcher intent. The start screen hands over to the camera screen, which
 * finishes at once while permissions are missing. A refusal leaves the permissions screen showing
 * the refusal text, and granting on a second request opens the camera screen on camera 0 with the
 * banner hidden. Back then goes from the camera screen to the start screen, and Back there
 * finishes it.
 */
package com.galsalin.video.hdzoom.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The start: the launcher activity that the manifest names, used as a person would, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.setUpDevice(2);
    }

    private static Activity show(Activity activity) {
        // Prints each screen's text to the test output, so a run can be followed step by step.
        System.out.println(activity.getClass().getSimpleName() + ": " + Host.screen(activity.getWindow().getDecorView()));
        return activity;
    }

    @Test
    public void launchAskPermissionsOpenCameraAndGoBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(glowapps_Splash_Activity.class, launch).setup().get();
        // The launch intent must name the start screen, so a change of launcher activity fails
        // here.
        assertEquals(glowapps_Splash_Activity.class.getName(), launch.getComponent().getClassName());
        show(splash);

        splash.findViewById(R.id.btnStart).performClick();
        assertTrue(splash.isFinishing());
        Activity main = Host.next(splash);
        assertTrue("no permissions yet: the camera screen hands over", main.isFinishing());

        Activity permissions = show(Host.next(main));
        Host.answerPermissions(permissions, false);
        show(permissions);
        assertTrue(Host.screen(permissions.getWindow().getDecorView()).contains(app.getString(R.string.permissions_refused)));
        // The button sends a fresh request, which the next answer grants.
        permissions.findViewById(R.id.btnAskAgain).performClick();
        Host.answerPermissions(permissions, true);
        assertTrue(permissions.isFinishing());

        main = show(Host.next(permissions));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        splash = show(Host.next(main));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
