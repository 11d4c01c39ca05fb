/*
 * Controls whether the app accepts intents from other apps. The choice is saved as receiveIntent,
 * a dependent checkbox is enabled or disabled with it, and IntentActivity is switched on or off as
 * a component through the PackageManager.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 外部アプリからのインテント受け取りリスナ。
 */
final class ReceiveIntentCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	/** 外部アプリからのインテントを受け取った場合に開くかどうか設定するパッケージマネージャ。 */
	private final PackageManager packageManager;

	/** 親アプリ */
	final SettingApplicationActivity activity;

	/** 非表示・表示を制御するチェックボックス。 */
	private final CheckBox checkBox;

	/**
	 * @param checkBox
	 *            非表示・表示を制御するチェックボックス
	 * @param packageManager
	 *            外部アプリからのインテントを受け取った場合に開くかどうか設定するパッケージマネージャ。
	 */
	ReceiveIntentCheckListener(
			SettingApplicationActivity activity, CheckBox checkBox,
			PackageManager packageManager) {

		this.activity = activity;
		this.checkBox = checkBox;
		this.packageManager = packageManager;
	}

	/* (非 Javadoc)
	* @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	*/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		final SettingApplicationActivity settingActivity = activity;

		// The preference is saved before the component change, so the stored flag follows the
		// checkbox even if the PackageManager call throws.
		settingActivity.preferences.edit()
				.putBoolean("receiveIntent", isChecked).commit();

		// The linked checkbox is usable only while outside intents are received. Its own checked
		// value is left unchanged.
		checkBox.setEnabled(isChecked);

		// Disabling IntentActivity as a component makes the system stop matching it against
		// intents from outside, and enabling it restores that. DONT_KILL_APP keeps the app's
		// process running during the change.
		if (isChecked) {

			// IntentActivity を有効にする。
			packageManager.setComponentEnabledSetting(new ComponentName(
					settingActivity, IntentActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {

			// IntentActivity を無効にする。
			packageManager.setComponentEnabledSetting(new ComponentName(
					settingActivity, IntentActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
}
