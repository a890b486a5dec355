/*
 * Shows the settings screen built from the preferences XML and wires behaviour onto its entries. A
 * feedback entry opens a web page, and picking any image size other than "640" raises a memory
 * warning dialog. The calling intent can disable the image size, auto-level and auto-crop entries,
 * and their summaries then say so. When the activity stops, every value is copied into a separate
 * private SharedPreferences file.
 */
package com.fenrozo.snaptastic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
	/**
	 * Name of the private preference file that save() writes, distinct from the file the
	 * preference framework persists to on its own.
	 */
	private static final String snaptasticlite_PREFS = "snaptasticlitePrefs";	
	private EditTextPreference sharecaptionPref;
	private CheckBoxPreference autolevel, autocrop, autoquit;
	private ListPreference imageSize,imageQuality;
	private Preference feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		sharecaptionPref = (EditTextPreference) findPreference("sharecaptionPref");
		imageSize = (ListPreference) findPreference("imageSizePref");
		imageQuality = (ListPreference) findPreference("imageQualityPref");
		feedback = findPreference("feedbackPref");
		autolevel = (CheckBoxPreference) findPreference("autolevelPref"); 
		autocrop = (CheckBoxPreference) findPreference("autocropPref"); 
		autoquit = (CheckBoxPreference) findPreference("autoquitPref"); 
		
		// Returning false leaves the click unconsumed, so the framework's default handling still
		// runs after the browser intent starts.
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://feedback.example"));
				startActivity(myIntent);
				return false;
			}
		});
		
		
		// The listener stores the value itself and then returns false, which stops the framework
		// from applying the change a second time.
		imageSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString();
				imageSize.setValue(value);
				
				// Larger sizes need a lot of memory, so warn the user
				if(!(value.equals("640"))){
				showDialog(0);
				}
				
					return false;
			}
		});
		
		// A missing "imagesizeenabled" extra counts as true, so the three entries stay editable
		// unless the caller passes false. The auto-quit entry is never disabled here.
		Intent myIntent = getIntent();
		imageSize.setEnabled(myIntent.getBooleanExtra("imagesizeenabled",true));
		autolevel.setEnabled(myIntent.getBooleanExtra("imagesizeenabled",true));
		autocrop.setEnabled(myIntent.getBooleanExtra("imagesizeenabled",true));
		if(imageSize.isEnabled()){
			imageSize.setSummary(getString(R.string.pref_imageSize));
			autolevel.setSummary(getString(R.string.pref_autolevel));
			autocrop.setSummary(getString(R.string.pref_autocrop));
		}
		else {
			imageSize.setSummary(getString(R.string.pref_onlyFromMainmenu));
			autolevel.setSummary(getString(R.string.pref_onlyFromMainmenu));
			autocrop.setSummary(getString(R.string.pref_onlyFromMainmenu));
		}
		
	}

		
	
	
	/**
	 * The id is ignored, so every showDialog call yields this same memory warning; the OK button
	 * dismisses dialog 0, the id the image size listener uses.
	 */
	protected Dialog onCreateDialog(int id) {
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!")
			   .setMessage("Higher resolutions require quite a bit of memory. If you experience crashing you might need to set image size to a smaller setting.")
		       .setCancelable(true)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dismissDialog(0);
		           }
		       });
		return builder.create();
		
    
	}
	
	
	/**
	 * Saving in onStop catches every way of leaving the screen, including going home.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		save();
	}
	
	/**
	 * commit() writes synchronously, so the copied values are on disk before onStop returns.
	 */
	private void save() {
		SharedPreferences settings = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("sharecaptionPref", sharecaptionPref.getText());
		editor.putString("imageSizePref", imageSize.getValue());
		editor.putString("imageQualityPref", imageQuality.getValue());
		editor.putBoolean("autolevelPref", autolevel.isChecked());
		editor.putBoolean("autocropPref", autocrop.isChecked());
		editor.putBoolean("autoquitPref", autoquit.isChecked());
		
		editor.commit();
	}

}
