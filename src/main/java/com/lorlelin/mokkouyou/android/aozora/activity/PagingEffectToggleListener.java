/*
 * Saves the paging-effect switch and ties the related controls to it. Both seek bars are enabled
 * only while the switch is on, and the effect panel is shown or removed along with it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

final class PagingEffectToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingOperateActivity activity;
    private final SeekBar speedBar;
    private final SeekBar effectBar;
    private final View effectPanel;

    PagingEffectToggleListener(SettingOperateActivity activity, SeekBar speedBar, SeekBar effectBar,
            View effectPanel) {
        this.activity = activity;
        this.speedBar = speedBar;
        this.effectBar = effectBar;
        this.effectPanel = effectPanel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is committed before the controls change, so the stored value updates even
        // if a later step fails.
        activity.preferences.edit().putBoolean("pagingEffect", isChecked).commit();

        speedBar.setEnabled(isChecked);
        effectBar.setEnabled(isChecked);

        if (isChecked) {
            effectPanel.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the panel also gives up its layout space while effects are
            // off.
            effectPanel.setVisibility(View.GONE);
        }
    }
}
