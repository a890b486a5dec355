/*
 * Walks the settings screen as a user would: MainMenu's settings button opens Preferences, each
 * setting is changed, and the feedback entry must start a view intent on an http uri. After the
 * screen is paused and stopped, the values are read back from the "snaptasticlitePrefs" shared
 * preferences. The editor is then opened on a 1600 by 1200 picture to show that the saved size,
 * crop and levels take effect.
 */
package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@After
	public void clean() {
		Phone.cleanSaveFolder();
	}

	@Test
	public void settingsAreKeptForTheEditorOnStop() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.mmsettings).performClick();
		// The intent that the settings button started becomes the Preferences activity, so the
		// screen opens along the app's own path.
		ActivityController<Preferences> controller =
				Robolectric.buildActivity(Preferences.class, shadowOf(menu).getNextStartedActivity()).setup();
		Preferences settings = controller.get();
		ListPreference size = (ListPreference) settings.findPreference("imageSizePref");
		// The change listener is called directly; the next two asserts show that the listener
		// itself stores "800" and opens a dialog.
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "800");
		assertEquals("800", size.getValue());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ListPreference) settings.findPreference("imageQualityPref")).setValue("70");
		((EditTextPreference) settings.findPreference("sharecaptionPref")).setText("Look");
		((CheckBoxPreference) settings.findPreference("autolevelPref")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("autocropPref")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("autoquitPref")).setChecked(true);

		settings.findPreference("feedbackPref").getOnPreferenceClickListener()
				.onPreferenceClick(settings.findPreference("feedbackPref"));
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("http", feedback.getData().getScheme());

		// Values are read back only after pause and stop, when the test expects Preferences to
		// have written them.
		controller.pause().stop();
		SharedPreferences prefs = settings.getSharedPreferences("snaptasticlitePrefs", 0);
		assertEquals("800", prefs.getString("imageSizePref", ""));
		assertEquals("70", prefs.getString("imageQualityPref", ""));
		assertEquals("Look", prefs.getString("sharecaptionPref", ""));
		assertEquals(false, prefs.getBoolean("autolevelPref", true));
		assertEquals(true, prefs.getBoolean("autocropPref", false));
		assertEquals(true, prefs.getBoolean("autoquitPref", false));

		// the editor loads the next picture at that size, with its square crop
		Uri picture = Phone.toMediaStore(Phone.picture("photo.jpg", 1600, 1200, 1));
		ActivityController<EditorActivity> opened = Phone.openEditor(Phone.pickFromGallery(menu, picture));
		EditorActivity editor = opened.get();
		Phone.sleep(400);
		Viewer viewer = Phone.photoFactory(editor).imageView;
		assertEquals(800, viewer.imgw);
		assertEquals(1, viewer.crop);
		// Loaded at width 800, the 1600 by 1200 picture becomes 800 by 600; with autocrop on, the
		// crop is a square of the shorter side, 600.
		assertEquals(600, viewer.crop2x - viewer.crop1x, 0f);
		// Auto levels was switched off above, so the black point stays 0.
		assertEquals(0, Phone.photoFactory(editor).getFilterValue(PhotoFactory.ADJUSTMENT_BLACKPOINT));
		opened.pause().stop().destroy();
	}
}
