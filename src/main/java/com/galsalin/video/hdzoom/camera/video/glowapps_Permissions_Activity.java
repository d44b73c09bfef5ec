/*
 * Requests camera and storage access when the screen is created and again on each press of the
 * ask-again button. If every result comes back granted, it starts the camera screen and finishes
 * itself, so Back does not return here. Otherwise it shows the refusal text and the button and
 * stays open.
 */
package com.galsalin.video.hdzoom.camera.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Asks for the permissions the camera screen cannot open without. Once all are granted the camera
 * screen opens again; while any is refused this screen stays, says why and offers to ask again.
 */
public class glowapps_Permissions_Activity extends AppCompatActivity {

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private TextView txtMessage;
    private View btnAskAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        txtMessage = findViewById(R.id.txtMessage);
        btnAskAgain = findViewById(R.id.btnAskAgain);
        btnAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });

        requestPermissions();
    }

    private void requestPermissions() {
        // The request code is fixed at 1, and the result handler does not check it.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starting from whether any result arrived means an empty array, as from an interrupted
        // request, counts as a refusal.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single refused permission clears the flag for good.
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!allGranted) {
            txtMessage.setText(R.string.permissions_refused);
            btnAskAgain.setVisibility(View.VISIBLE);
            return;
        }
        // Any earlier refusal text is left behind, because this screen finishes.
        startActivity(new Intent(this, glowapps_Main_Activity.class));
        finish();
    }
}
