package com.galsalin.video.hdzoom.camera.video.whiteballance;

import java.util.List;

/**
 * The modes a list shows and the index of the current one, -1 when none is current.
 */
public class glowapps_EffectsContainer {

    private final List<glowapps_EffectItem> items;
    private final int selectedIndex;

    public glowapps_EffectsContainer(List<glowapps_EffectItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public List<glowapps_EffectItem> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
