/*
 * Records when the user leaves the app through an ad by storing an expiry time in preferences, and
 * reports ads as switched off while use_no_ads is on and that expiry is still ahead.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

public final class NoAdsAdListener extends AdListener {
	SharedPreferences prefs;
	
	public NoAdsAdListener(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	/**
	 * リンク踏んだ事を記録する
	 */
	@Override
	public void onAdLeftApplication() {
		// The stored value is the current time plus EXPIRATION_DATE; each new click replaces it,
		// and commit writes it synchronously on the calling thread.
		prefs.edit().putLong("tmpterm", System.currentTimeMillis() + EXPIRATION_DATE).commit();
	}
	
	/**
	 * 60 * 60 * 72 * 1000
	 * 3日間有効とする！
	 */
	final static long EXPIRATION_DATE = 259200000;

	
	/**
	 * 広告を表示しない状態か？
	 * @return 広告を表示しないならtrue
	 */
	public boolean isNoAdsActive() {
		boolean isNoAds = false;
		if(prefs.getBoolean("use_no_ads", false)) {
			long term = prefs.getLong("tmpterm", 0);
			long currentTime = System.currentTimeMillis();
			// The term must lie in the future but less than 3.888E08 ms ahead; a term set by a
			// click just now (now + 259200000) passes both checks, while a missing tmpterm reads
			// as 0 and fails the first.
			if(currentTime < term && currentTime + 3.888E08 > term) {
				isNoAds = true;
			}
		}
		return isNoAds;
	}
}
