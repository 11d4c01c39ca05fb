/*
 * Stores the chosen paging radio button as the paging preference. The checked view id goes through
 * SettingOperateActivity.pagingRadioToValue, so the preference holds that mapped number, not the
 * raw id.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.RadioGroup;

final class PagingModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final SettingOperateActivity activity;

    PagingModeChangeListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.preferences.edit()
                .putInt("paging", SettingOperateActivity.pagingRadioToValue(checkedId)).commit();
    }
}
