/*
 * Stores the sort order chosen in a spinner as defaultSort and applies it at once through
 * FileListAdapter.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorlelin.mokkouyou.android.aozora.filelist.FileListAdapter;

/**
 * 排序下拉菜单的监听器
 */
final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {

    /** 父界面 */
    final SettingApplicationActivity activity;

    SortSpinnerListener(SettingApplicationActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view,
                               int position, long id) {

        // position is the spinner's zero-based index and is stored as the sort code itself. The
        // spinner entries must therefore stay in the order that FileListAdapter.applySortOrder
        // expects.
        activity.preferences.edit().putInt("defaultSort", position).commit();

        FileListAdapter.applySortOrder(position);
    }

    /**
     * When the selection is cleared, the last saved sort order is kept.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
