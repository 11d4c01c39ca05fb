/* Stand-in for the ads service's listener: AdView calls it when the user leaves through an ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLeftApplication() {
	}
}
