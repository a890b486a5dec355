/*
 * Runs the photo editing screen: it loads an image named by the launching intent or by the last
 * stored session, lets the user change it through menus, presets and borders, and saves or shares
 * the result through the media store. Loading and saving run on a ProgressThread, which
 * onPrepareDialog starts while the progress dialog is shown. The thread reports back through
 * handler messages: 400 means loaded and builds the menus, 401 means saved, and 500 means the
 * license was refused and disables save and share. PhotoFactory holds all edit state, and that
 * state is written to private preferences so that a restarted activity can resume. The fields uri,
 * filename and photoFactorySettings are shared by the UI thread and the worker, and they link
 * loading, saving and sharing.
 */
package com.fenrozo.snaptastic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class EditorActivity extends Activity {
	private static final String BASE64_PUBLIC_KEY  = "YOUR_BASE64_PUBLIC_KEY";
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Index into border_list_items of the chosen border; 0 means no border, and saveBitmap decodes
	 * a border image only for a nonzero value.
	 */
	private int selected_border;
	/**
	 * preset_list_items is rebuilt from the presets file on each read; border_list_items is
	 * rebuilt in initLayout with fixed entries whose int values are drawable ids.
	 */
	private ArrayList<Preset> preset_list_items, border_list_items;
	/**
	 * Created in onCreate and asked to check access each time the loading progress dialog is
	 * prepared.
	 */
	private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Recreated by every initLayout; the colour preset dialog calls it with the index of the
	 * chosen item.
	 */
	private ColourStyleSelector colourStyleSelector;
	/**
	 * The colour select button, whose second label shows the chosen colour preset.
	 */
	private ButtonWithLabel cselect;
	private static final String snaptasticlite_PREFS = "snaptasticlitePrefs";
	/**
	 * Decode options set by the loading thread, mainly the sample size that shrinks large images.
	 */
	private BitmapFactory.Options options;
	/**
	 * Holds every edit; it stays null until the loading thread builds it, so
	 * onConfigurationChanged, onDestroy and onSaveInstanceState check for null first.
	 */
	private PhotoFactory photoFactory;
	private Viewer viewer; // the view that is used to edit the photo
	private ScrollView menu_content; // the menu that stores all the buttons; it
									 // can show/hide

	private int imageQuality, imgOrientation; // Image
											  // quality
											  // between
											  // 0-100
	private boolean autoquit;
	/**
	 * originalUri is the source image URI, stored as resumeUri; filename is the source name with
	 * its extension and any save suffix cut off, and it is used to build the save target.
	 */
	private String originalUri, filename;
	
	// We need to keep track of the visibility of the menu groups. This menu
	// group
	// is currently not visible
	private int menuGroupModifyVisibility = View.GONE, menuGroupAdjustmentsVisibility = View.GONE,
			menuGroupColorVisibility = View.GONE;
	/**
	 * Labels in the same order as the presets added to colourStyleSelector, so the dialog's item
	 * index picks the matching preset; both hold five entries.
	 */
	private CharSequence[] color_items = { "Regular", "Film", "Faded", "Surreal", "Mono" };
	/**
	 * True when the load resumes a stored session, so the stored settings are parsed and the EXIF
	 * rotation is skipped.
	 */
	private boolean parsePhotoFactory;
	/**
	 * Settings string as of the last load or save; the share button compares it with the current
	 * settings to decide whether to save first.
	 */
	String photoFactorySettings;
	/**
	 * The last worker started; each showing of the progress dialog replaces it with a new thread.
	 */
	ProgressThread progressThread;

	/**
	 * Dialog ids for showDialog; the progress dialog reads its message and its job from the Bundle
	 * passed with it.
	 */
	private static final int PROGRESS_DIALOG = 3, SAVE_DIALOG = 1,
			QUIT_DIALOG = 0, COLOR_PRESET_DIALOG = 2, PRESET_DIALOG = 4,
			SAVE_PRESET_DIALOG = 5, BORDER_PRESET_DIALOG = 6, LICENSE_VERIFICATION_ERROR = 300;
	/**
	 * Request code for the share chooser, checked in onActivityResult.
	 */
	private static final int SHARE_RESULT = 1000;
	
	/**
	 * Created with the activity on the UI thread, so messages from the worker and from the license
	 * callback are handled there. 500 disables save and share, 400 builds the menus after loading,
	 * and 400 or 401 removes the progress dialog. The dialog is removed rather than dismissed so
	 * that the next showDialog builds a fresh one with the new message.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 500) {
				disableSaveAndShare();
			}
			if (msg.what == 400) {
				initTabs();
				initLayout();
			}
			if (msg.what == 400 || msg.what == 401) {
				removeDialog(PROGRESS_DIALOG);
			}
		}
	};

	/**
	 * Name of the last preset picked, used to prefill the save preset dialog.
	 */
	private String selectedPreset = "";

	/**
	 * Shared by load, save and share: it holds the source image URI at first and the saved image's
	 * URI after a save, so share sends whichever was set last.
	 */
	private Uri uri;
	/**
	 * Caption read from preferences, used as the media description and as the share text.
	 */
	private String shareCaption;

	/**
	 * Sets up the license checker and the menu groups, then shows the loading progress dialog; the
	 * actual loading and the license check start in onPrepareDialog when that dialog is prepared.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		String deviceId = Secure.getString(
				getContentResolver(), Secure.ANDROID_ID);
		 // On refusal or error, the callback sends message 500 to the handler.
		 mLicenseCheckerCallback = new SnaptasticLicenseCheckerCallback(handler);
		 // Construct the LicenseChecker with a policy.
		 mChecker = new LicenseChecker(
				 this, new ServerManagedPolicy(this,
						 new AESObfuscator(SALT, getPackageName(), deviceId)),
						 BASE64_PUBLIC_KEY);
		
		// Only the menu groups are wired here; the editing buttons wait for initLayout, which
		// needs the PhotoFactory built by the loading thread.
		initTabs();
		
		// created from saved state: reload the stored picture and edits
		if (savedInstanceState != null) {
			// The resume extra makes the loading thread restore the stored URI and settings
			// instead of reading the image from the intent.
			getIntent().putExtra("resume", true);
		}
		// The loading flag selects the loading branch of ProgressThread, and it also triggers the
		// license check in onPrepareDialog.
		Bundle b = new Bundle();
		b.putString("progressMessage", "Loading...");
		b.putBoolean("loading", true);
		showDialog(PROGRESS_DIALOG, b);
	}
	
	/**
	 * Stores the session before the factory is dropped, then clears the factory's Running flag and
	 * view reference and lets go of it.
	 */
	protected void onDestroy() {
		if(photoFactory != null) {
			savePhotoFactory();
			photoFactory.Running = false;
			photoFactory.imageView = null;
			photoFactory = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Writes the factory's settings string and the source URI to private preferences; the loading
	 * thread reads both back when the resume extra is set. It needs a non-null photoFactory.
	 */
	private void savePhotoFactory() {
		SharedPreferences prefs = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("photoFactorySettings",photoFactory.toString());
		editor.putString("resumeUri",originalUri);
		editor.commit();
	}

	protected void onResume() {
		super.onResume();
		// Reads the values from the preferences screen; the loading thread reads the same keys
		// from the private preference file, so both write these fields.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		shareCaption = prefs.getString("sharecaptionPref", "Shared from snaptasticlite for Android");
		// The quality is stored as a string, and parseInt throws NumberFormatException if the
		// string is not a number; the default of 90 becomes the JPEG quality in saveBitmap.
		imageQuality = Integer.parseInt(prefs.getString("imageQualityPref", "90"));
		autoquit = prefs.getBoolean("autoquitPref", false);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped while the image is still loading, because there is nothing to store yet.
        if (photoFactory != null) {
            savePhotoFactory();
        }
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same marker as in onCreate; it is kept on the intent, which getIntent hands to the
		// loading thread.
		getIntent().putExtra("resume", true);
	}

	/**
	 * Rebuilds the layout for the new configuration but keeps the current factory and its edits.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Must run before setContentView, because setContentView replaces the groups whose
		// visibility this call reads.
		saveTabStates();
		// The save button's enabled state stands for the license result, since in this code only
		// disableSaveAndShare turns it off.
		boolean licensed = findViewById(R.id.save).isEnabled();
		setContentView(R.layout.main);
		viewer = (Viewer) findViewById(R.id.photoviewer);
		// While the image is loading, photoFactory is null and initLayout would fail on it, so
		// only the tabs are rebuilt; the handler's message 400 builds the rest later.
		if (photoFactory != null) {
			photoFactory.setViewer(viewer);
			initTabs();
			initLayout();
		} else {
			initTabs();
		}
		if (!licensed) {
			disableSaveAndShare();
		}
	}

	/**
	 * Runs each time the progress dialog is shown and starts a worker for the job in the bundle;
	 * for a load it also starts the license check.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle b) {
		switch (id) {
		case PROGRESS_DIALOG:
			if(b.getBoolean("loading")) {
				progressThread = new ProgressThread(handler, b);
				progressThread.start();
				mChecker.checkAccess(mLicenseCheckerCallback);
			} else {
				progressThread = new ProgressThread(handler, b);
				progressThread.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a dialog the first time its id is shown. A dialog closed with removeDialog is built
	 * again next time, which is how dialogs that capture a bundle or a list get fresh data.
	 */
	protected Dialog onCreateDialog(int id, final Bundle b) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case QUIT_DIALOG:
			builder.setTitle("Are you sure you want to exit?")
					.setCancelable(true)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EditorActivity.this.finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EditorActivity.this
											.dismissDialog(QUIT_DIALOG);
								}
							});
			break;
		case LICENSE_VERIFICATION_ERROR:
			builder.setTitle("Could not verify license").setMessage("Saving and sharing will be disabled").setCancelable(true)
				   .setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									EditorActivity.this.dismissDialog(LICENSE_VERIFICATION_ERROR);
								}
							});
			break;
		// Shown only when the save target already exists; b carries the shareAfter flag from the
		// button.
		case SAVE_DIALOG:
			builder.setTitle("File already exists!")
					.setCancelable(true)
					.setPositiveButton("Overwrite",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Removed rather than dismissed because this dialog captured
									// b; the next save must build a dialog with its own bundle.
									EditorActivity.this
											.removeDialog(SAVE_DIALOG);
									// The same bundle goes on to the progress dialog, so
									// ProgressThread sees shareAfter and SaveAsNew together.
									b.putBoolean("SaveAsNew", false);
									b.putString("progressMessage", "Saving...");
									showDialog(PROGRESS_DIALOG, b);
								}
							})
					.setNegativeButton("Save as New",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EditorActivity.this
											.removeDialog(SAVE_DIALOG);
									// True makes save write under the next free numbered name
									// instead of replacing the file.
									b.putBoolean("SaveAsNew", true);
									b.putString("progressMessage", "Saving...");
									showDialog(PROGRESS_DIALOG, b);
								}
							});
			break;
		case COLOR_PRESET_DIALOG:
			// Item indexes match the presets added in initLayout; item 0 is always preselected,
			// and dismissDialog keeps the dialog cached.
			builder.setTitle("Pick color preset").setSingleChoiceItems(
					color_items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							colourStyleSelector.setPreset(item);
							cselect.setLabel2(colourStyleSelector
									.getLabel(item));
							EditorActivity.this
									.dismissDialog(COLOR_PRESET_DIALOG);
						}
					});
			break;
		// Only the message comes from b here; the job itself is started in onPrepareDialog.
		case PROGRESS_DIALOG:
			ProgressDialog progDialog = new ProgressDialog(this);  
			progDialog.setMessage(b.getString("progressMessage"));
			return progDialog;
		case PRESET_DIALOG:
			// The adapter is built from the list as it stands now; the dialog is removed after
			// use, so a later build picks up newly saved presets.
			PresetAdapter presetListAdapter = new PresetAdapter(this, preset_list_items);
			builder.setTitle("Pick preset").setSingleChoiceItems(presetListAdapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Applies the preset's settings string, copies its border into
							// selected_border and turns off source view; initLayout then redraws
							// every button from the new state.
							selectedPreset = preset_list_items.get(item).getName();
							photoFactory.parseString(preset_list_items.get(item).getStrVal());
							selected_border = photoFactory.getBorder();
							photoFactory.setShowSourceImage(false);
							saveTabStates();
							initLayout();
							EditorActivity.this.removeDialog(PRESET_DIALOG);
						}
					});
			break;
		case BORDER_PRESET_DIALOG:
			PresetAdapter borderListAdapter = new PresetAdapter(this, border_list_items);
			// Preselects the factory's current border index, which is also the position in
			// border_list_items.
			builder.setTitle("Select border color").setSingleChoiceItems(borderListAdapter, photoFactory.getBorder(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						ButtonWithLabel border = (ButtonWithLabel) findViewById(R.id.border);
						// Item 0 is Border Off and shows the plain button; every other item shows
						// the checked border label.
						if (item != 0){
							border.setBackgroundResource(R.drawable.selectors_always_pressed);
							border.setLabel(R.drawable.label_border_checked);
							photoFactory.setBorder(item);						
						} else {
							border.setBackgroundResource(R.drawable.buttons);
							border.setLabel(R.drawable.label_border);
							photoFactory.setBorder(item);
						}
						// The viewer and selected_border hold the same index; saveBitmap uses
						// selected_border to decode the full border image.
						viewer.border = item;
						selected_border = item;
						EditorActivity.this.removeDialog(BORDER_PRESET_DIALOG);
					}
				});
			break;
		case SAVE_PRESET_DIALOG:
			final EditText input = new EditText(this);
	         // Prefilled with the name of the last picked preset.
	         input.setText(selectedPreset);
			builder.setTitle("Give preset a name").setView(input).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								// The name is trimmed and the preset string comes from
								// toStringPreset(0). The presets list is read again, so the preset
								// dialog, which is removed here, lists the new preset when it is
								// next built.
								String presetName = input.getText().toString().trim();
								String preset = photoFactory.toStringPreset(0); 
								Utils.addPreset(getBaseContext(), presetName, preset);
								readPresetsFromFile();						
								removeDialog(PRESET_DIALOG);
								removeDialog(SAVE_PRESET_DIALOG);
							}
						})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(SAVE_PRESET_DIALOG);
						}
					});
			break;
		default:
			break;
		}
		return builder.create();
	}

	/**
	 * Back and Home ask before quitting, and Menu shows or hides the button panel; the method
	 * always returns false, reporting the key as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			showDialog(QUIT_DIALOG);
			break;
		case KeyEvent.KEYCODE_BACK:
			showDialog(QUIT_DIALOG);
			break;
		case KeyEvent.KEYCODE_MENU:
			// menu_content is assigned in initLayout.
			if (menu_content.getVisibility() == View.GONE) {
				menu_content.setVisibility(View.VISIBLE);
			} else {
				menu_content.setVisibility(View.GONE);
			}
			break;
		}
		return false;
	}
	
	/**
	 * Only the share chooser's result matters here: with autoquit on and RESULT_OK, the editor
	 * closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  if(requestCode == SHARE_RESULT) {
		          if(autoquit && resultCode == RESULT_OK) {
		        	  finish();
		          }
		  }
	}	
	
	/**
	 * Rebuilds preset_list_items from the presets file under the save path, creating an empty file
	 * when none exists.
	 */
	private void readPresetsFromFile() {
		BufferedReader br = null;
		File presetFile = new File(getString(R.string.savePath),getString(R.string.presets));
		preset_list_items = new ArrayList<Preset>();
		try {
			if (!presetFile.exists()) {
				presetFile.createNewFile();
			}
			br = new BufferedReader(new FileReader(presetFile));
			String line = null;
			String pn = "";
			String pv;
			int lineCount = 0;
			// The file holds pairs of lines: preset name, then preset value
			while ((line = br.readLine()) != null) {
				// Even lines are names and odd lines are values; a final name with no value line
				// after it is dropped.
				if (lineCount % 2 == 0) {
					pn = line;
				} else {
					pv = line;
					// The icon name comes from the preset name. Spaces and hyphens become
					// underscores, brackets and & are dropped, and the result is lowercased, so
					// Warm (Soft) gives preset_warm_soft. getDrawable falls back to a generic icon
					// when no such drawable exists.
					preset_list_items.add(new Preset(pn, getDrawable("preset_"
							+ pn.replace(" ", "_").replace("(", "")
									.replace(")", "").replace("&", "")
									.replace("-", "_").toLowerCase()), pv));
				}
				lineCount++;
			}
		} catch (IOException e) {
			// Do nothing
		} finally {
			// Closes the reader even after a read error; after an error the list keeps the presets
			// read so far.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * Binds each expandable menu button to its group and restores the group's visibility from the
	 * fields, which start as GONE and are updated by saveTabStates.
	 */
	private void initTabs() {
		ExpandableMenuButton menuButtonModify = (ExpandableMenuButton) findViewById(R.id.menu_modify);
		LinearLayout menuGroupModify = (LinearLayout) findViewById(R.id.menu_group_modify);
		menuGroupModify.setVisibility(menuGroupModifyVisibility);
		menuButtonModify.init(menuGroupModify);
		ExpandableMenuButton menuButtonAdjustments = (ExpandableMenuButton) findViewById(R.id.menu_adjustments);
		LinearLayout menuGroupAdjustments = (LinearLayout) findViewById(R.id.menu_group_adjustments);
		menuGroupAdjustments.setVisibility(menuGroupAdjustmentsVisibility);
		menuButtonAdjustments.init(menuGroupAdjustments);	
		ExpandableMenuButton menuButtonColor = (ExpandableMenuButton) findViewById(R.id.menu_color);
		LinearLayout menuGroupColor = (LinearLayout) findViewById(R.id.menu_group_color);
		menuGroupColor.setVisibility(menuGroupColorVisibility);
		menuButtonColor.init(menuGroupColor);	
	}

	/**
	 * Disables only these two buttons; every other control stays available.
	 */
	private void disableSaveAndShare() {
		ButtonWithLabel save = (ButtonWithLabel) findViewById(R.id.save);
		save.setEnabled(false);
		ButtonWithLabel share = (ButtonWithLabel) findViewById(R.id.share);
		share.setEnabled(false);
	}

	/**
	 * Wires every editing control to the current photoFactory and viewer, and sets each toggle's
	 * look from the factory's state. It must run after the factory exists; it runs again after a
	 * configuration change or a preset choice to refresh the buttons.
	 */
	private void initLayout() {
		// Reset the top layout buttons menu button
		Button menuHideButton = (Button) findViewById(R.id.menu_hide_button);
		menu_content = (ScrollView) findViewById(R.id.content);
		menuHideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menu_content.getVisibility() == View.GONE) {
					menu_content.setVisibility(View.VISIBLE);
				} else {
					menu_content.setVisibility(View.GONE);
				}
			}
		});

		/*
		 * Initializes all regular buttons
		 */
		final ButtonWithLabel showSource = (ButtonWithLabel) findViewById(R.id.show_source);
		// The starting look follows the factory, so a rebuild after a preset or configuration
		// change shows the right state.
		if (photoFactory.showSourceImage) {
			showSource.setBackgroundResource(R.drawable.selectors_always_pressed);
		} else {
			showSource.setBackgroundResource(R.drawable.buttons);
		}
		showSource.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!photoFactory.showSourceImage) {
					showSource.setBackgroundResource(R.drawable.selectors_always_pressed);
					photoFactory.setShowSourceImage(true);
				} else {
					showSource.setBackgroundResource(R.drawable.buttons);
					photoFactory.setShowSourceImage(false);
				}
			}
		});
		
		ButtonWithLabel rotate = (ButtonWithLabel) findViewById(R.id.rotate);
		rotate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoFactory.rotate();
			}
		});
		final ButtonWithLabel crop = (ButtonWithLabel) findViewById(R.id.crop);
		// Crop toggles in the same way as source view, and it also swaps the label between checked
		// and plain.
		if (photoFactory.getCrop()) {
			crop.setBackgroundResource(R.drawable.selectors_always_pressed);
			crop.setLabel(R.drawable.label_crop_checked);
		} else {
			crop.setBackgroundResource(R.drawable.buttons);
			crop.setLabel(R.drawable.label_crop);
		}
		crop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!photoFactory.getCrop()) {
					crop.setBackgroundResource(R.drawable.selectors_always_pressed);
					crop.setLabel(R.drawable.label_crop_checked);
					photoFactory.setCrop(true);
				} else {
					crop.setBackgroundResource(R.drawable.buttons);
					crop.setLabel(R.drawable.label_crop);
					photoFactory.setCrop(false);
				}
			}
		});
		// Border
		border_list_items = new ArrayList<Preset>();
		// Entries line up by index with the border dialog and selected_border. Each holds a
		// thumbnail for the list and, as its int value, the full border drawable id, with 0
		// meaning none.
		border_list_items.add(new Preset("Border Off", getResources().getDrawable(R.drawable.border_off_thumb), 0));
		border_list_items.add(new Preset("Regular Black", getResources().getDrawable(R.drawable.border_regular_black_thumb), R.drawable.border_regular_black));
		border_list_items.add(new Preset("Regular White", getResources().getDrawable(R.drawable.border_regular_white_thumb), R.drawable.border_regular_white));
		border_list_items.add(new Preset("Rounded Black", getResources().getDrawable(R.drawable.border_rounded_black_thumb), R.drawable.border_rounded_black));
		border_list_items.add(new Preset("Rounded White", getResources().getDrawable(R.drawable.border_rounded_white_thumb), R.drawable.border_rounded_white));
		border_list_items.add(new Preset("Squircle Black", getResources().getDrawable(R.drawable.border_squircle_black_thumb), R.drawable.border_squircle_black));
		border_list_items.add(new Preset("Squircle White", getResources().getDrawable(R.drawable.border_squircle_white_thumb), R.drawable.border_squircle_white));
		final ButtonWithLabel border = (ButtonWithLabel) findViewById(R.id.border);
		// The button's look follows whether any border is set.
		if (photoFactory.getBorder() != 0) {
			border.setBackgroundResource(R.drawable.selectors_always_pressed);
			border.setLabel(R.drawable.label_border_checked);
		} else {
			border.setBackgroundResource(R.drawable.buttons);
			border.setLabel(R.drawable.label_border);
		}
		border.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(BORDER_PRESET_DIALOG);
			}
		});
		
		/*
		 * Initializes the adjustment buttons
		 */
		AdjustmentSeekBar adjustmentBrightness = (AdjustmentSeekBar) findViewById(R.id.adjustment_brightness);
		// Each seek bar gets the viewer, the factory, its adjustment id and the menu panel.
		adjustmentBrightness.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_BRIGHTNESS, menu_content);
		AdjustmentSeekBar adjustmentContrast = (AdjustmentSeekBar) findViewById(R.id.adjustment_contrast);
		adjustmentContrast.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_CONTRAST, menu_content);
		AdjustmentSeekBar adjustmentExposure = (AdjustmentSeekBar) findViewById(R.id.adjustment_exposure);
		adjustmentExposure.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_EXPOSURE, menu_content);
		AdjustmentSeekBar adjustmentFillLight = (AdjustmentSeekBar) findViewById(R.id.adjustment_filllight);
		adjustmentFillLight.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_FILL_LIGHT, menu_content);
		AdjustmentSeekBar adjustmentVignetting = (AdjustmentSeekBar) findViewById(R.id.adjustment_vignetting);
		adjustmentVignetting.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_VIGNETTING, menu_content);
		AdjustmentSeekBar adjustmentClarity = (AdjustmentSeekBar) findViewById(R.id.adjustment_clarity);
		adjustmentClarity.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_CLARITY, menu_content);
		AdjustmentSeekBar adjustmentBlackPoint = (AdjustmentSeekBar) findViewById(R.id.adjustment_blackpoint);
		adjustmentBlackPoint.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_BLACKPOINT, menu_content);
		AdjustmentSeekBar adjustmentWhitePoint = (AdjustmentSeekBar) findViewById(R.id.adjustment_whitepoint);
		adjustmentWhitePoint.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_WHITEPOINT, menu_content);

		
		/*
		 * Initializes the color buttons
		 */
		colourStyleSelector = new ColourStyleSelector(photoFactory);
		// The selector is rebuilt with the current factory on every initLayout; the colour
		// button's second label starts at the regular preset whatever the factory's colour style
		// is.
		cselect = (ButtonWithLabel) findViewById(R.id.menu_colorselect);
		cselect.setLabel2(R.drawable.label_col_regular_small);
		cselect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(COLOR_PRESET_DIALOG);
			}
		});

		// Five presets, in the order of color_items; each is four colour ints that setPreset
		// passes to setColourStyle in the same order, and three of them share the test label.
		colourStyleSelector.addPresetButton(R.drawable.label_col_regular_small,
				0x00FF0000, 0x0000FF00, 0x000000FF, 0x00000000);
		colourStyleSelector.addPresetButton(R.drawable.label_col_test_small,
				0x00E82914, 0x001ACB00, 0x001227D9, 0x000B1124);
		colourStyleSelector.addPresetButton(R.drawable.label_col_test_small,
				0x00C82532, 0x0041C827, 0x00214ABB, 0x001F211E);
		colourStyleSelector.addPresetButton(R.drawable.label_col_test_small,
				0x00EB0070, 0x00FCE900, 0x00009CDE, 0x00000000);
		colourStyleSelector.addPresetButton(R.drawable.label_col_mono_small,
				0x004D4D4D, 0x00979797, 0x001C1C1C, 0x00000000);

		/*
		 * Initializes the color adjustment buttons
		 */
		AdjustmentSeekBar adjustmentTemperature = (AdjustmentSeekBar) findViewById(R.id.adjustment_temperature);
		adjustmentTemperature.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_TEMPERATURE, menu_content);
		AdjustmentSeekBar adjustmentTint = (AdjustmentSeekBar) findViewById(R.id.adjustment_tint);
		adjustmentTint.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_TINT, menu_content);
		AdjustmentSeekBar adjustmentRGBIntensity = (AdjustmentSeekBar) findViewById(R.id.adjustment_rgbintensity);
		adjustmentRGBIntensity.init(viewer, photoFactory, PhotoFactory.ADJUSTMENT_COMPONENTINTENSITY, menu_content);

		ButtonWithLabel selectPreset = (ButtonWithLabel) findViewById(R.id.selectpreset);
		selectPreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(PRESET_DIALOG);
			}
		});
		// Share acts only once processing is done. If the settings differ from those at the last
		// load or save, the image is saved first with shareAfter set, through the overwrite dialog
		// when the target exists; otherwise the current uri is shared directly.
		ButtonWithLabel share = (ButtonWithLabel) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photoFactory.processStatus == PhotoFactory.STATUS_DONE) {
					if (!photoFactorySettings.equals(photoFactory.toString())) {
						// The target is savePath/filename plus the save suffix, the same name the
						// save branch of ProgressThread writes.
						File file = new File(getString(R.string.savePath),filename + getString(R.string.savePrefix));
						Bundle b = new Bundle();
						if (file.exists()) {
							b.putBoolean("shareAfter", true);
							showDialog(SAVE_DIALOG, b);
						} else {
							b.putBoolean("shareAfter", true);
							b.putBoolean("SaveAsNew", false);
							b.putString("progressMessage", "Saving...");
							showDialog(PROGRESS_DIALOG, b);
						}
					} else {
						share();
					}
				}
			}
		});
		// Save follows the same path as share, but with shareAfter false and without the check for
		// unchanged settings.
		ButtonWithLabel save = (ButtonWithLabel) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photoFactory.processStatus == PhotoFactory.STATUS_DONE) {
					File file = new File(getString(R.string.savePath),filename + getString(R.string.savePrefix));
					Bundle b = new Bundle();
					if (file.exists()) {
						b.putBoolean("shareAfter", false);
						showDialog(SAVE_DIALOG, b);
					} else {
						b.putBoolean("shareAfter", false);
						b.putBoolean("SaveAsNew", false);
						b.putString("progressMessage", "Saving...");
						showDialog(PROGRESS_DIALOG, b);
					}
				}
			}
		});
		ButtonWithLabel settings = (ButtonWithLabel) findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The preferences screen opens with the image size option disabled.
				Intent intent = new Intent(getBaseContext(),
						Preferences.class);
				intent.putExtra("imagesizeenabled", false);
				startActivity(intent);
			}
		});
		ButtonWithLabel savePreset = (ButtonWithLabel) findViewById(R.id.savepreset);
		savePreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SAVE_PRESET_DIALOG);
			}
		});

	}

	

	/**
	 * Copies the current visibility of the three groups into the fields that initTabs applies, so
	 * a rebuilt layout keeps each group open or closed.
	 */
	private void saveTabStates() {
		LinearLayout menuGroupModify = (LinearLayout) findViewById(R.id.menu_group_modify);
		LinearLayout menuGroupAdjustments = (LinearLayout) findViewById(R.id.menu_group_adjustments);
		LinearLayout menuGroupColor = (LinearLayout) findViewById(R.id.menu_group_color);
		menuGroupModifyVisibility = menuGroupModify.getVisibility();
		menuGroupAdjustmentsVisibility = menuGroupAdjustments.getVisibility();
		menuGroupColorVisibility = menuGroupColor.getVisibility();
		}

	/*
	 * Save functions
	 */
	private void save(File f, boolean shareAfterSave, boolean saveAsNew) throws IOException {
		// Creates the save folder if needed, then writes the image. A missing target is inserted
		// as a new media entry; an existing one is overwritten in place or, with saveAsNew,
		// written under the next free numbered name. Sharing follows the write, and
		// photoFactorySettings records the saved settings so that a share with no further changes
		// skips saving.
		File path = new File(getString(R.string.savePath));
		if (!path.exists()) {
			path.mkdir();
		}
		if (f.exists()) {
			if (!saveAsNew) {
				saveBitmap(f, saveAsNew);
				if (shareAfterSave) {
					share();
				}

			} else {
				String fname = f.getName();
				// Drops the last four characters, the extension.
				fname = fname.substring(0, fname.length() - 4); // remove
																// extension
				int next = 2;
				boolean fileExists = true;
				// Tries base_2.jpg, then base_3.jpg and so on until a name is free: for photo.jpg,
				// with photo_2.jpg already taken, it writes photo_3.jpg. Share runs once, for the
				// file actually written.
				while (fileExists) {
					String newFilename = fname + "_" + next + ".jpg";
					File newFile = new File(getString(R.string.savePath),newFilename);
					next++;
					if (!newFile.exists()) {
						fileExists = false;
						saveBitmap(newFile, saveAsNew);
						if (shareAfterSave) {
							share();
						}
					}
				}
			}

		} else {
			// true makes saveBitmap insert a new row rather than look one up.
			saveBitmap(f, true);
			if (shareAfterSave) {
				share();
			}
		}
		photoFactorySettings = photoFactory.toString();
	}

	/**
	 * Renders the edited bitmap, adding the chosen border when one is selected, and writes it as
	 * JPEG through the content resolver. With saveAsNew false it first looks up the existing media
	 * row for the path and updates it; if there is no row, or saveAsNew is true, it inserts one.
	 * uri is left pointing at the written entry, and the file is passed to the media scanner
	 * afterwards.
	 */
	private void saveBitmap(File f, boolean saveAsNew) throws IOException {
		Bitmap bitmap;
		Bitmap border = null;
		if (selected_border != 0){ 
			// The border's int value is the drawable id of the full-size border.
			border = BitmapFactory.decodeResource(getResources(), border_list_items.get(selected_border).getIntVal());
		}
		bitmap = photoFactory.genBitmap(border);
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, f.getName());
		values.put(Images.Media.DISPLAY_NAME, f.getName());
		values.put(Images.Media.DESCRIPTION, shareCaption);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		// The bucket id is the hash of the lowercased save folder path, and the bucket name is the
		// folder's lowercased name.
		String path = new File(getString(R.string.savePath)).toString()
				.toLowerCase();
		String name = new File(getString(R.string.savePath)).getName()
				.toLowerCase();
		values.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
		values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
		// _data gives the media store the file path this row stands for.
		values.put("_data", f.getAbsolutePath());

		if (!saveAsNew) {
			uri = getURIFromPath(f.getAbsolutePath());
			if (uri != null) {
				getContentResolver().update(uri, values, null, null);
			}
		}
		if (saveAsNew || uri == null) {
			uri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		try {
			// Any failure while opening, compressing or closing is rethrown as IOException, which
			// the save worker catches and prints.
			OutputStream os = getContentResolver().openOutputStream(uri);
			bitmap.compress(CompressFormat.JPEG, imageQuality, os);
			os.close();
		} catch (Exception e) {
			throw new IOException(e);
		}
		MediaScannerConnection.scanFile(this,
				new String[] { f.getAbsolutePath() }, null, null);
	}

	/**
	 * Sends uri through a chooser; the result comes back to onActivityResult under SHARE_RESULT,
	 * where autoquit is applied.
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT,"snaptasticlite photo");
		intent.putExtra(Intent.EXTRA_TEXT, shareCaption);
		startActivityForResult(Intent.createChooser(intent, "Share"),SHARE_RESULT);
	}
	

	/**
	 * getIdentifier returns 0 for an unknown name, so such presets get the custom preset icon.
	 */
	private Drawable getDrawable(String res) {
		int resId = getResources().getIdentifier(res, "drawable",
				getPackageName());
		if (resId == 0)
			resId = R.drawable.preset_custom;
		return getResources().getDrawable(resId);
	}
	

	/**
	 * Maps a content URI to its file path by reading the DATA column of the first row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String [] proj={Images.Media.DATA};
		Cursor cursor = managedQuery( contentUri,
				proj, // Which columns to return
				null,       // WHERE clause; which rows to return (all rows)
				null,       // WHERE clause selection arguments (none)
				null); // Order-by clause (default order)
		int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Walks every external image, newest id first, to find the row whose DATA path equals the
	 * given path, and returns that row's content URI. It returns null when the column is missing
	 * or no row matches.
	 */
	private Uri getURIFromPath(String filename) {
		Uri realUri = null;
		String [] proj= {Images.Media.DATA,Images.Media._ID};
		final Uri contentUri = Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = managedQuery( contentUri,
				proj, // Which columns to return
				null,       // WHERE clause; which rows to return (all rows)
				null,       // WHERE clause selection arguments (none)
				Images.Media._ID+" DESC"); // Order-by clause (descending by id)
		int column_index = cursor.getColumnIndex(Images.Media.DATA);
		int column_id = cursor.getColumnIndex(Images.Media._ID);
		if(column_index != -1) {
			cursor.moveToFirst();
			do {
				if(cursor.getString(column_index).equals(filename)){
					realUri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,cursor.getInt(column_id));
					break;
				}

			} while(cursor.moveToNext());
		}
		return realUri;
	}

	/**
	 * Keeps colour presets and their labels in two lists that addPresetButton holds at the same
	 * index.
	 */
	private class ColourStyleSelector {
		private PhotoFactory photoFactory;

		private ArrayList<int[]> presets = new ArrayList<int[]>();
		private ArrayList<Integer> labels = new ArrayList<Integer>();

		public ColourStyleSelector(PhotoFactory photof) {
			photoFactory = photof;
		}

		public void addPresetButton(int label, int redcol, int greencol,
				int bluecol, int blackcol) {
			presets.add(new int[] { redcol, greencol, bluecol, blackcol });
			labels.add(label);
		}

		/**
		 * Turns the colour style on with the four stored values; id must be a valid index.
		 */
		public void setPreset(int id) {
			photoFactory.setColourStyle(true, presets.get(id)[0],
					presets.get(id)[1], presets.get(id)[2], presets.get(id)[3]);
		}

		public int getLabel(int item) {
			return labels.get(item).intValue();
		}
	}
	/**
	 * Relays license results. allow does nothing, so save and share stay enabled; refusal and
	 * errors show the error dialog and send 500, so that the handler disables those buttons on its
	 * own thread.
	 */
	private class SnaptasticLicenseCheckerCallback implements LicenseCheckerCallback {
		Handler mHandler;
		
		public SnaptasticLicenseCheckerCallback(Handler h) {
			mHandler = h;
		}
		
	    public void allow() {
		
	    }
	    public void dontAllow() {
			showDialog(LICENSE_VERIFICATION_ERROR);
			mHandler.sendEmptyMessage(500);
	    }
	    public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			showDialog(LICENSE_VERIFICATION_ERROR);
			mHandler.sendEmptyMessage(500);
	    }
	}
	/**
	 * Runs one load or one save away from the UI thread, chosen by the bundle flags, then reports
	 * with 400 or 401.
	 */
	private class ProgressThread extends Thread {

		// State of the thread
		boolean mShareAfterSave;
		boolean mSaveAsNew;
		boolean mLoading;

		// Message handler used by thread
		Handler mHandler;

		// Constructor
		ProgressThread(Handler h, Bundle b) {
			mHandler = h;
			// Missing keys default to false, so a bundle with only loading set runs a plain load.
			mShareAfterSave = b.getBoolean("shareAfter", false);
			mSaveAsNew = b.getBoolean("SaveAsNew", false);
			mLoading = b.getBoolean("loading", false);
		}

		// Loads or saves the image, then notifies the handler
		@Override
		public void run() {
			if (mLoading) {
				// load the image into the viewer when the Thread is started.
				SharedPreferences prefs = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
				shareCaption = prefs.getString("sharecaptionPref","Shared from snaptasticlite for Android");
				imageQuality = Integer.parseInt(prefs.getString("imageQualityPref", "90"));
				// Holds the settings stored by savePhotoFactory; they are applied only on resume,
				// but they also serve as the share button's comparison base.
				photoFactorySettings = prefs.getString("photoFactorySettings", "");
				// Target size for the longest side of the working image, 640 by default.
				int imageSize = Integer.parseInt(prefs.getString("imageSizePref", "640"));
				boolean autolevels = prefs.getBoolean("autolevelPref", true);
				boolean autocrop = prefs.getBoolean("autocropPref", false);
				autoquit = prefs.getBoolean("autoquitPref", false); 
				String uriString;
				Intent intent = getIntent();
				// A fresh start takes the URI from the ImgUri extra and falls back to the shared
				// stream extra; a resume takes the stored resumeUri.
				if(!intent.getBooleanExtra("resume", false))
				{
					parsePhotoFactory = false;
					uriString = intent.getStringExtra("ImgUri");
					if (uriString == null || uriString.equals("")){
						Bundle extras = intent.getExtras();
						if (extras.containsKey(Intent.EXTRA_STREAM)) {
							uriString = extras.getParcelable(Intent.EXTRA_STREAM).toString();
						}
					}
				} else {
					parsePhotoFactory = true;
					uriString = prefs.getString("resumeUri","");
				}
				originalUri = uriString;
				// uri starts as the source image, so sharing before any save sends the original.
				uri = Uri.parse(uriString);
				String imgPath = getRealPathFromURI(uri);
				ExifInterface exif = null;
				// If the EXIF data cannot be read, exif stays null and width, length and
				// orientation all count as 0.
				try {
					exif = new ExifInterface(imgPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				int imgWidth = exif == null ? 0 : exif.getAttributeInt(
				        ExifInterface.TAG_IMAGE_WIDTH, 0);
				int imgLength = exif == null ? 0 : exif.getAttributeInt(
				        ExifInterface.TAG_IMAGE_LENGTH, 0);
				imgOrientation = exif == null ? 0 : exif.getAttributeInt(
				        ExifInterface.TAG_ORIENTATION, 0);
				int higherDimension = 0;
				if(imgLength>imgWidth){
					higherDimension=imgLength;
				}else{
					higherDimension=imgWidth;
				}
				// Integer division: a 2592 by 1944 photo with size 640 gives 4 and is decoded at
				// 648 by 486; images under 640 give 0, which the decoder treats as 1.
				int sampleSize = higherDimension/imageSize;
				// Takes the last path segment and cuts four characters for the extension, so
				// IMG_1.jpg becomes IMG_1.
				String[] filenameArr = imgPath.split("/");
				filename = filenameArr[filenameArr.length-1];
				filename = filename.substring(0,filename.length()-4);
				// When the source path ends in the save suffix, the rest of the suffix is cut too.
				// Four characters are already gone, so savePrefix length minus four more are
				// removed, and a later save targets the same name instead of adding the suffix
				// again.
				if(filename.length()+4>getString(R.string.savePrefix).length()){
					if(imgPath.endsWith(getString(R.string.savePrefix))){
						filename = filename.substring(0, filename.length()+4-getString(R.string.savePrefix).length());
					}
				}
			
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = sampleSize;
				viewer = (Viewer) findViewById(R.id.photoviewer);
				// The factory is built here, on the worker thread; initLayout waits for message
				// 400 before it uses the factory.
				photoFactory = new PhotoFactory(viewer, getApplicationContext(), imageSize);
				photoFactory.AutoLevels = autolevels;
				photoFactory.AutoCrop = autocrop;
				photoFactory.setSource(BitmapFactory.decodeFile(getRealPathFromURI(uri), options));
				if(!parsePhotoFactory){
					// Only fresh loads apply the EXIF orientation: value 6 gets one rotate call, 8
					// gets three, and other values get none; a resume parses the stored settings
					// instead.
					if(imgOrientation == 6){
						photoFactory.rotate();
					} else if(imgOrientation == 8){
						photoFactory.rotate();
						photoFactory.rotate();
						photoFactory.rotate();
					}
				}
				if(parsePhotoFactory){
					photoFactory.parseString(photoFactorySettings);
				}
				// Presets are read before message 400 is sent, so the preset dialog has its list.
				readPresetsFromFile();
				mHandler.sendEmptyMessage(400);
			} else {
				try {
					// Exceptions are printed and 401 still follows, so the progress dialog is
					// removed whether or not the save worked.
					save(new File(getString(R.string.savePath),filename +getString(R.string.savePrefix)),mShareAfterSave, mSaveAsNew);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(401);
			}
		}
	}
	/**
	 * List adapter for the preset and border dialogs; it shows each Preset's name and icon in a
	 * preset_row and reuses recycled rows through a ViewHolder tag.
	 */
	private static class PresetAdapter extends ArrayAdapter<Preset> {
		private static final int RESOURCE = R.layout.preset_row;
		private LayoutInflater inflater;

		public PresetAdapter(Context context, ArrayList<Preset> objects) {
			super(context, RESOURCE, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated and its views are cached in the tag; a recycled row reuses the
			// cached views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.preset_row, null);
				holder = new ViewHolder();
				holder.nameTxVw = (TextView) convertView
						.findViewById(R.id.preset_row_name);
				holder.imgVw = (ImageView) convertView
						.findViewById(R.id.preset_row_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Preset preset = getItem(position);

			holder.nameTxVw.setText(preset.getName());
			holder.imgVw.setImageDrawable(preset.getDrawable());

			return convertView;
		}

		static class ViewHolder {
			TextView nameTxVw;
			ImageView imgVw;
		}
	}
	/**
	 * A name and an icon plus one value: a settings string for saved presets or a drawable id for
	 * borders, depending on the constructor used; the other value keeps its default.
	 */
	private class Preset {
		private String _name, _strVal;
		private int _intVal;
		private Drawable _img;

		public Preset(String name, Drawable img, String val) {
			_name = name;
			_img = img;
			_strVal = val;
		}
		public Preset(String name, Drawable img, int val) {
			_name = name;
			_img = img;
			_intVal = val;
		}
		public String getName() {
			return _name;
		}
		public Drawable getDrawable() {
			return _img;
		}
		public String getStrVal() {
			return _strVal;
		}
		public int getIntVal() {
			return _intVal;
		}
	}
}
