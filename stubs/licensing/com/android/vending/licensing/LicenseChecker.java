// Stand-in for the licensing library's LicenseChecker (com.android.vending.licensing). There is no
// licence server here, so every check is refused: checkAccess answers dontAllow(), delivered on the
// main thread as a later answer from the server would be.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
