package com.lorlelin.mokkouyou.android.aozora.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import com.lorlelin.mokkouyou.android.aozora.R;

public class PagingConfirmActivity extends BaseAdActivity {
	/**
	 * About 0.577 and 1.732, computed once.
	 */
	public static final float TAN_30 = (float) Math.tan(Math.toRadians(30));
	public static final float TAN_60 = (float) Math.tan(Math.toRadians(60));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default is a resource id, so stored values are compared as the literal ids the settings store.
		int pagingMode = preferences.getInt("paging", 2131034165);

		PagingHintView pagingHintView = new PagingHintView(this, this, pagingMode);

		setContentView(pagingHintView);
	}

	/**
	 * Any touch closes the hint screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
