// Stand-in for the host's side of the application under Robolectric: the app declares no
// Application class, and this one only registers the media store stand-in for "media" in place of
// Robolectric's, before any activity starts.
package com.fenrozo.snaptastic.host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}
}
