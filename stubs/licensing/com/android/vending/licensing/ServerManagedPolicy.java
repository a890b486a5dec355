// Stand-in for the licensing library's ServerManagedPolicy (com.android.vending.licensing): it is
// only handed to LicenseChecker, which refuses every check.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
