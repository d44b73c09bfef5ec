/*
 * Shows a single-choice list of modes inside a given layout and reports the tapped mode to a
 * listener. Display names fill the list in the container's order, so a tapped position indexes
 * straight back into the container's items.
 */
package com.galsalin.video.hdzoom.camera.video.whiteballance;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galsalin.video.hdzoom.camera.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of modes shown inside a parent view, the current one marked. Tapping a mode removes the
 * list and hands the mode to the dismiss listener.
 */
public class glowapps_EffectsDialog {

    private OnDismissListener onDismissListener;

    public void setParentView(final RelativeLayout parent, final glowapps_EffectsContainer container) {
        // Inflated against the parent so it gets the parent's layout parameters, but only attached
        // at the end of the method.
        final ListView list = (ListView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_effects, parent, false);
        List<String> names = new ArrayList<String>();
        for (glowapps_EffectItem item : container.getItems()) {
            names.add(item.getDisplayName());
        }
        list.setAdapter(new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // A selected index of -1 leaves no row checked.
        if (container.getSelectedIndex() >= 0) {
            list.setItemChecked(container.getSelectedIndex(), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list is removed before the listener runs. With no listener set, a tap only
                // closes the list.
                parent.removeView(list);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(container.getItems().get(position));
                }
            }
        });
        parent.addView(list);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Receives the chosen item itself, not its position.
     */
    public interface OnDismissListener {
        void onDismiss(glowapps_EffectItem item);
    }
}
