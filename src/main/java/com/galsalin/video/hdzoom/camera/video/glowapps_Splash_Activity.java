package com.galsalin.video.hdzoom.camera.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher screen: the app's name and a Start button that opens the camera screen.
 */
public class glowapps_Splash_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(glowapps_Splash_Activity.this, glowapps_Main_Activity.class));
                finish();
            }
        });
    }
}
