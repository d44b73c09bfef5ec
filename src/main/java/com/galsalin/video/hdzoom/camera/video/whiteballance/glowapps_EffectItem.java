package com.galsalin.video.hdzoom.camera.video.whiteballance;

/**
 * One camera mode: the name the camera knows it by, and the name shown for it.
 */
public class glowapps_EffectItem {

    private final String name;
    private final String displayName;

    public glowapps_EffectItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
