package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * Adds nothing to ReadingRenderer.
 */
final class ReaderView extends ReadingRenderer {
}
