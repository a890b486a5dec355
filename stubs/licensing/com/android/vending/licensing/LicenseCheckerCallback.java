// Stand-in for the licensing library's callback interface (com.android.vending.licensing),
// built with the app as the real library is: only what EditorActivity uses.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	public enum ApplicationErrorCode {
	}
}
