package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * Adds nothing to PageLine; marks a bold line.
 */
final class BoldPageLine extends PageLine {
}
