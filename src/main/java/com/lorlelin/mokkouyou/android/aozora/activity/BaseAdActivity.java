/*
 * Activity base class that loads default shared preferences, closes itself when network
 * permissions are missing, and manages a banner ad inside the layout's adlayout view. showAd
 * builds the ad view and attaches it unless NoAdsAdListener reports the no-ads state. onResume and
 * onRestart re-check that state through updateAdVisibility, which tears the ad down or restores
 * it, while onPause hides both views. The preferences field is set in onCreate, so every other
 * method here needs onCreate to have run first.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class BaseAdActivity extends Activity {
	
	/**
	 * Created anew with each ad view; adLayout is only set in showAd, which creates this listener
	 * first, so updateAdVisibility can query it without a null check.
	 */
	NoAdsAdListener adListener;
	SharedPreferences preferences;
	/**
	 * Cached on the first getSdDirectory call, so later changes to sd_path are not seen by this
	 * instance.
	 */
	File sdDirectory;
	private AdView adView;
	protected LinearLayout adLayout;
	/**
	 * True while adView sits in adLayout with a load requested; this keeps updateAdVisibility from
	 * adding the same view twice.
	 */
	private boolean adShown;
	
	protected final void setNowReading() {
		preferences.edit().putBoolean("nowReading", true).commit();
	}
	
	protected final boolean isNowReading() {
		return preferences.getBoolean("nowReading", false);
	}
	
	protected final void clearNowReading() {
		preferences.edit().putBoolean("nowReading", false).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		PackageManager packageManager = getApplicationContext().getPackageManager();
		// If either permission is missing the activity finishes, but finish does not return from
		// onCreate, so code after super.onCreate in subclasses still runs.
		if (packageManager.checkPermission(Manifest.permission.INTERNET, getPackageName()) != PackageManager.PERMISSION_GRANTED
				|| packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			ToastHelper.makeText(this, R.string.message_invalid_library, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	protected final File getSdDirectory() {
		if (sdDirectory == null) {
			// An absent or empty sd_path falls back to the platform external storage directory.
			String s = preferences.getString("sd_path", "");
			if (s != null && s.length() > 0) {
				sdDirectory = new File(s);
			} else {
				sdDirectory = Environment.getExternalStorageDirectory();
			}
		}
		return sdDirectory;
	}
	
	protected final void showAd() {
		// In a layout without an adlayout view, adLayout stays null and every ad step in this
		// class is skipped.
		adLayout = (LinearLayout) findViewById(R.id.adlayout);
		if (adLayout != null) {
			createAdView();
			if (!adListener.isNoAdsActive()) {
				adLayout.addView(adView);
				AdRequest request = new AdRequest.Builder().build();
				adView.loadAd(request);
				adShown = true;
			}
		}
	}
	
	protected final void refreshAd() {
		updateAdVisibility();
	}
	
	private void createAdView() {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adListener = new NoAdsAdListener(preferences);
		adView.setAdListener(adListener);
	}
	
	@Override
	protected void onResume() {
		updateAdVisibility();
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		updateAdVisibility();
	}
	
	@Override
	protected void onPause() {
		// Only a visible ad is paused, so a second onPause without a resume in between does not
		// pause it again.
		if (adView != null && adView.getVisibility() == View.VISIBLE) {
			adView.pause();
			adView.setVisibility(View.GONE);
		}
		if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
			adLayout.setVisibility(View.GONE);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (adLayout != null) {
			// Exceptions from destroy are swallowed so that super.onDestroy always runs.
			if (adView != null) {
				try {
					adView.destroy();
				} catch (Exception e) { }
			}
		}
		super.onDestroy();
	}
	
	private void updateAdVisibility() {
		if (adLayout != null) {
			if (adListener.isNoAdsActive()) {
				// Destroying and nulling adView lets the other branch build a fresh view if the
				// no-ads state ends later.
				if (adShown) {
					try {
						adView.destroy();
						adView = null;
						adLayout.removeAllViews();
						adShown = false;
					} catch (Exception e) {
					}
				}
			} else {
				// onPause hides the views, so they are shown again here even when the ad stays.
				if (adView == null) {
					createAdView();
				}
				if (adLayout != null && adLayout.getVisibility() == View.GONE) {
					adLayout.setVisibility(View.VISIBLE);
				}
				if (adView != null && adView.getVisibility() == View.GONE) {
					adView.setVisibility(View.VISIBLE);
				}
				// A false adShown means no ad was attached yet or one was torn down, so a new
				// request is loaded.
				if (!adShown) {
					adLayout.addView(adView);
					AdRequest request = new AdRequest.Builder().build();
					adView.loadAd(request);
					adShown = true;
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
		}
		// Every menu item, whatever its id, opens FileListActivity, clears the activities above
		// it, and waits for a result under request code 99.
		Intent intent = new Intent(this, FileListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 99);
		return true;
	}
}
