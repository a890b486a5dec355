/*
 * Runs the start screen: gallery, camera, resume and settings buttons, plus a rotating tip image
 * and a logo animation. The gallery and camera buttons start child activities, and their results
 * come back to onActivityResult. That method stores the picture's Uri under "resumeUri" in private
 * preferences and opens EditorActivity with it. The resume button is enabled only while that key
 * holds a non-empty value. For the camera, a MediaStore row is created before capture, and its Uri
 * is kept in a field and in the saved instance state. The row is deleted when the capture does not
 * succeed.
 */
package com.fenrozo.snaptastic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.GregorianCalendar;

public class MainMenu extends Activity {

	private static final String snaptasticlite_PREFS = "snaptasticlitePrefs";
	private ButtonWithLabel gallery;
	private ButtonWithLabel camera;
	private ButtonWithLabel resume;
	private int	tipIndex;
	private Animation animation, animation2;
	private ImageView img;
	private Animation logoanimation;
	private ImageView logo;

	//--------------CAMERA CAPTURE---------------
	private Uri mCapturedImageURI; //global variable
	
	//--------------------------------------
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the layout and calls initLayout again. This rebuilds the buttons, listeners and
		// tip animation, and shows a new random tip.
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.mainmenu);
		initLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.writeInitialPresets(this);
        
		setContentView(R.layout.mainmenu);
	    initLayout();
	}	
	
	private void initLayout() {
		//Loading the saved file in prefs.xml
		SharedPreferences settings = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
		// The default returned when the key is absent is what disables the resume button below.
		final String resumeUri = settings.getString("resumeUri", "");
		
		gallery = (ButtonWithLabel) findViewById(R.id.gallery);
		camera = (ButtonWithLabel) findViewById(R.id.camera);
		resume = (ButtonWithLabel) findViewById(R.id.resume);

		//Checks if you've previously edited a picture. Will enable if yes
		if (resumeUri.equals(""))
			resume.setEnabled(false);
		else
			resume.setEnabled(true);
		
		//Listeners for the three buttons in menu. Starts new actitly
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Disabling the buttons if double-clicks are initialized
				gallery.setClickable(false);
				// All three buttons are made unclickable so a second tap cannot launch another
				// activity; onActivityResult makes them clickable again.
				camera.setClickable(false);
				resume.setClickable(false);
				
				//Intent to start Gallery
				Intent gallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 500 marks a gallery pick in onActivityResult.
				startActivityForResult(gallery, 500);
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gallery.setClickable(false);
				camera.setClickable(false);
				resume.setClickable(false);

				//Getting filepath and creating file
					File f = getNewFileName();

				// Getting some values, and putting them into ContentValues
				ContentValues values = new ContentValues( 6 );
					//Adding the given title, mime_type and filename no matter the resolution
					values.put(MediaStore.Images.Media.TITLE, f.getName() );
					values.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName() );
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					
					//Bucket of the save directory
					String fp = new File(getString(R.string.savePath)).toString().toLowerCase();
					// fp above is the lowercased save path. Its hashCode becomes BUCKET_ID, and
					// the lowercased last path segment becomes the bucket name.
					String name = new File(getString(R.string.savePath)).getName().toLowerCase();
					values.put(MediaStore.Images.ImageColumns.BUCKET_ID, fp.hashCode() );
					values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name );

					// The row records the absolute path of the file named by getNewFileName.
					values.put("_data", f.getAbsolutePath());

					// The new row's Uri is kept in a field so onActivityResult can open or delete
					// it; insert gives null if the row could not be created.
					mCapturedImageURI = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );

				//Added to make it appear in gallery
					MediaScannerConnection.scanFile(MainMenu.this, new String[] {f.getAbsolutePath()}, null, null);
					
				Intent camera = new Intent( "android.media.action.IMAGE_CAPTURE" );
				// Asks the camera app to write its full image to that Uri.
				camera.putExtra(MediaStore.EXTRA_OUTPUT ,mCapturedImageURI);
				
				// Request code 600 marks a camera capture in onActivityResult.
				startActivityForResult(camera, 600);
			}
		});
		resume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Intent telling the editor to resume the last picture
				Intent resume = new Intent(getBaseContext(), EditorActivity.class);
				// No Uri is passed; only the flag tells EditorActivity to resume.
				resume.putExtra("resume", true);
				startActivity(resume);
			}
		});
		
		ButtonWithLabel mmsettings = (ButtonWithLabel) findViewById(R.id.mmsettings);
		mmsettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settings = new Intent(getBaseContext(), Preferences.class);
				startActivity(settings);
			}
		});
		
		//Getting the random tip-thingy
		final int[] tips = new int[] {
				R.drawable.menu_tip_1,
				R.drawable.menu_tip_2,
				R.drawable.menu_tip_3,
				R.drawable.menu_tip_4,
				R.drawable.menu_tip_5,
		};
		
		// Picks a start index from 0 to tips.length - 1. The increment after it makes the next tip
		// shown follow this one.
		tipIndex = (int) (Math.random() * tips.length);
		img = (ImageView) findViewById(R.id.imgtipview);
		img.setImageResource(tips[tipIndex]); 
		// Example with five tips: a start of 3 shows tips[3] and leaves tipIndex at 4. The first
		// tap then shows tips[4], the next shows tips[5 % 5], which is tips[0], and the cycle
		// continues around the array.
		tipIndex++;
		//Animation-business
		animation = AnimationUtils.loadAnimation(this,R.anim.tip_in);
		// fillAfter keeps the view at the animation's end state instead of snapping back when it
		// finishes.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The tip becomes tappable again only after tip_in has finished, so taps during
				// the animation are ignored.
				img.setClickable(true);
			}
			
		});
		
		animation2 = AnimationUtils.loadAnimation(this,R.anim.tip_out);
		animation2.setFillAfter(true);
		animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When tip_out ends, this swaps in the next tip and restarts tip_in on it,
				// chaining the out and in animations.
				img.setImageResource(
						tips[tipIndex++ % tips.length]);
				img.startAnimation(MainMenu.this.animation);
			}
		});
		
		img.setOnClickListener(tipClickListener());
		img.startAnimation(animation);   
		
		logo = (ImageView) findViewById(R.id.menulogo);
		logoanimation = AnimationUtils.loadAnimation(this,R.anim.logo_in);
		logo.startAnimation(logoanimation);
	}
	
	//Method for finding the filename
	private File getNewFileName() {
		// Creates the save folder on first use; mkdir creates only the last element of the path.
		File path = new File(getString(R.string.savePath));
		if (!path.exists()) {
			path.mkdir();
		}
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(GregorianCalendar.YEAR);
		// MONTH counts from 0, so 1 is added. No field is zero-padded. Two captures in the same
		// second get the same name.
		int month = calendar.get(GregorianCalendar.MONTH) + 1;
		int day = calendar.get(GregorianCalendar.DATE);
		int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		int min = calendar.get(GregorianCalendar.MINUTE);
		int sec = calendar.get(GregorianCalendar.SECOND);
		
		// Example: a capture at 9:05:07 produces a name ending in " 9.5.7.jpg" after the
		// year-month-day part.
		String filename = String.valueOf(year) + "-" + month + "-" + day + " " +
							hour + "." + min + "." + sec + ".jpg";
		
		return new File(path, filename);
	}
	
	private View.OnClickListener tipClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap starts tip_out and blocks further taps. The tip_out listener then shows
				// the next tip and starts tip_in.
				v.startAnimation(animation2);
				img.setClickable(false);
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts both animations each time the activity returns to the front. It also re-reads
		// the preference below so the resume button matches the latest stored Uri.
		img.startAnimation(animation);
		logo.startAnimation(logoanimation);
		
		//Loading the saved file in prefs.xml
		SharedPreferences settings = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
		final String resumeUri = settings.getString("resumeUri", "");

		//Checks if you've previously edited a picture. Will enable if yes
		if (resumeUri.equals(""))
			resume.setEnabled(false);
		else
			resume.setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Restore state camera capture state
        String capture = savedInstanceState.getString("captureUri");
        // getString returns null when no capture Uri was saved, so a null or empty value leaves
        // the field as it was.
        if(capture != null && !capture.equals(""))
            mCapturedImageURI = Uri.parse(capture);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The Uri is saved because this activity may be destroyed while the camera runs, and
		// onActivityResult needs it afterwards.
		if(mCapturedImageURI != null)
		    outState.putString("captureUri", mCapturedImageURI.toString() );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//"Enabling" again after double-clicking
		gallery.setClickable(true);
		// Undoes the click guard set in the gallery and camera listeners. It runs for every
		// result, including a cancel.
		camera.setClickable(true);
		resume.setClickable(true);
		
		if (requestCode == 500 && resultCode == RESULT_OK) {
			/*
			 * preferences for saving data about picture, so we can resume works
			 */
			SharedPreferences settings = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// data.getData() is the picked image's Uri. It is stored first so the resume button
			// can reopen it, then passed to the editor as "ImgUri".
			editor.putString("resumeUri", data.getData().toString());
			editor.commit();
			
			Intent edit = new Intent(getBaseContext(), EditorActivity.class);
			edit.putExtra("ImgUri", data.getData().toString());
			startActivity(edit);
		}
		if (requestCode == 600 && resultCode == RESULT_OK) {

			/*
			 * preferences for saving data about picture, so we can resume works
			 */
			SharedPreferences settings = getSharedPreferences(snaptasticlite_PREFS, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The camera result is read from the Uri created before capture, not from data.
			if (mCapturedImageURI != null) {
				editor.putString("resumeUri", mCapturedImageURI.toString());
				editor.commit();
			}
			
			Intent edit = new Intent(getBaseContext(), EditorActivity.class);
			if (mCapturedImageURI != null) {
				edit.putExtra("ImgUri", mCapturedImageURI.toString());
				startActivity(edit);
			}
			else {
				// Reached when the capture Uri was lost.
				showDialog(0);
			}
		}
		if (requestCode == 600 && resultCode != RESULT_OK && mCapturedImageURI != null) {
			// No picture was taken: the empty row would stay in the gallery as a broken picture
			getContentResolver().delete(mCapturedImageURI, null, null);
		}
	}
	
	private static final int LICENSE_VERIFICATION_ERROR = 300;
	private static final int LICENSE_APPLICATION_ERROR = 301;
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// In both license dialogs, Close finishes the activity and the other button only dismisses
		// the dialog.
		case LICENSE_VERIFICATION_ERROR:
			builder.setTitle("Application license is not valid!")
			.setCancelable(true)
			.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   finish();
						   }
					   })
					   .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
						   //Doing nothing
					   }
					   });
			break;
		case LICENSE_APPLICATION_ERROR:
			builder.setTitle("License verification was unsuccesful.")
				.setCancelable(true)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("Try again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});
			break;
		// Shown by onActivityResult when a capture succeeded but no Uri was kept.
		case 0:
			builder.setTitle("The camera gave no picture.").setPositiveButton("OK", null);
			break;
		default:
			break;
		}
		// Any other id gets a dialog from the bare builder, with no title or buttons.
		return builder.create();
	}
}
