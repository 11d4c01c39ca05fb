/*
 * Caches a row's name and size TextViews, stored as the row's tag, for reuse in getView.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import android.widget.TextView;

/**
 * Adapterのgetview用のviewholder
 */
final class ViewHolder {
    TextView nameView;
    TextView sizeView;
}
