// Stands in for Vitamio's io.vov.vitamio.Vitamio (unpacks and loads the native decoders): the stand-in
// renderer has no native part, so initialising only records that it was done.
package io.vov.vitamio;

import android.content.Context;
import android.util.Log;

public final class Vitamio {
	private static volatile boolean sInitialized;

	private Vitamio() {
	}

	public static boolean initialize(Context context) {
		if (!sInitialized) {
			sInitialized = true;
			Log.i("Vitamio", "stand-in renderer initialised for " + context.getPackageName());
		}
		return true;
	}
}
