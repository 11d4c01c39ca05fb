/*
 * Turns one page per run, forward or back according to autoForward, and reposts itself after
 * autoPageDelay while the view's autoPlaying stays true.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

class AutoPageTurnTask implements Runnable
{
	final BookReaderView view;
	public boolean autoForward;
	
	AutoPageTurnTask(BookReaderView view)
	{
		this.view = view;
		autoForward = true;
	}
	
	public void run()
	{
		if (view.autoPlaying)
		{
			if (autoForward) view.nextPage();
			else view.previousPage();
			view.handler.postDelayed(this, view.autoPageDelay);
		}
	}
}
