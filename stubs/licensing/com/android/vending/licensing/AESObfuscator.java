// Stand-in for the licensing library's AESObfuscator (com.android.vending.licensing): it is only
// handed to ServerManagedPolicy; nothing is stored, so nothing is obfuscated.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
