package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * 自動ページめくりタスク
 */
final class AutoPageTask extends AutoPageTurnTask {

    private final VerticalTextView owner;

    AutoPageTask(final VerticalTextView verticalTextView) {
        super(verticalTextView);
        owner = verticalTextView;
    }

    @Override
    public void run() {
        // Reposts itself while autoPlaying is set. Clearing the flag stops it at the next run.
        // autoForward true turns to the next page, as in the base class.
        if (owner.autoPlaying) {
            if (autoForward) {
                owner.nextPage();
            } else {
                owner.previousPage();
            }
            owner.handler.postDelayed(this, owner.autoPageDelay);
        }
    }
}
