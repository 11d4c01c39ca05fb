/*
 * Stores the chosen effect radio button as the effectType preference. The checked view id goes
 * through SettingOperateActivity.effectRadioToValue, so the preference holds that mapped number,
 * not the raw id.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.RadioGroup;

final class EffectTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final SettingOperateActivity activity;

    EffectTypeChangeListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.preferences.edit()
                .putInt("effectType", SettingOperateActivity.effectRadioToValue(checkedId)).commit();
    }
}
