// Stand-in for Android's managed dialogs under Robolectric. Robolectric's own ShadowActivity shows a
// dialog through onCreateDialog(int) alone; Android calls onCreateDialog(int, Bundle) and then
// onPrepareDialog(int, Dialog, Bundle), and the app relies on both. This shadow runs Android's own
// Activity code for showDialog, dismissDialog and removeDialog.
package com.fenrozo.snaptastic.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(AndroidActivity.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void showDialog(int id) {
		reflector(AndroidActivity.class, activity).showDialog(id);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(AndroidActivity.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(AndroidActivity.class, activity).removeDialog(id);
	}

	@ForType(value = Activity.class, direct = true)
	interface AndroidActivity {
		boolean showDialog(int id, Bundle args);

		void showDialog(int id);

		void dismissDialog(int id);

		void removeDialog(int id);
	}
}
