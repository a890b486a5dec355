/*
 * Checks PhotoFactory, Viewer and Utils directly, without opening a screen: the settings string
 * read and written back, preset output, filter ranges and neutral values, processing of an
 * unchanged picture, the presets file, and the viewer's crop and zoom limits. JUnit builds a new
 * instance for each test, so each test gets a fresh Viewer and a PhotoFactory bound to it. After
 * each test, stopProcess and Phone.cleanSaveFolder run.
 */
package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the editing rests on: settings strings, filter values, curves, presets file, viewer limits. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Viewer viewer = new Viewer(context);
	private final PhotoFactory photoFactory = new PhotoFactory(viewer, context, 640);

	@After
	public void clean() {
		photoFactory.stopProcess();
		Phone.cleanSaveFolder();
	}

	@Test
	public void settingsStringRoundTrips() {
		// With AutoCrop on, a stored crop is ignored, as the next test shows, so it is switched
		// off here for "cr=1" to survive.
		photoFactory.AutoCrop = false;
		String settings = "rt=2;bd=3;cr=1;1x=0.1;1y=0.2;2x=0.9;2y=0.8;br=10;ct=20;ex=30;tp=40;tt=50;fl=60;cl=70;"
				+ "st=80;bp=90;wp=200;vn=100;rr=1;gg=2;bb=3;xx=4;co=1";
		photoFactory.parseString(settings);
		// The whole string must come back equal, so toString has to write every key in this same
		// order.
		assertEquals(settings, photoFactory.toString());
		// A string that carries bp and wp leaves AutoLevels off; without them, as in the next
		// test, it stays on.
		assertFalse(photoFactory.AutoLevels);
		assertEquals(3, viewer.border);
		assertEquals(1, viewer.crop);
		// The rotation field is private and is read by reflection.
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(viewer, "rotation"));
	}

	@Test
	public void presetsLeaveOutRotationCropAndLevels() {
		photoFactory.parseString("rt=1;cr=1;br=10;bp=90;wp=200");
		String preset = photoFactory.toStringPreset(0);
		// The preset drops rt, cr, the crop corners, ex, bp and wp. Every other key is written,
		// using its neutral value where none was set: 128 for ct, tp, tt and st, and 0 for the
		// rest.
		assertEquals("bd=0;br=10;ct=128;tp=128;tt=128;fl=0;cl=0;st=128;vn=0;rr=0;gg=0;bb=0;xx=0;co=0", preset);
		// AutoCrop on: a stored crop is ignored; a bad number is skipped, the rest applies
		PhotoFactory other = new PhotoFactory(new Viewer(context), context, 640);
		// "br=x" does not parse and is skipped, so brightness keeps its default of 128, while
		// ct=99 still applies.
		other.parseString("cr=1;br=x;ct=99");
		assertFalse(other.getCrop());
		assertTrue(other.AutoLevels);
		assertEquals(128, other.getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));
		assertEquals(99, other.getFilterValue(PhotoFactory.ADJUSTMENT_CONTRAST));
	}

	@Test
	public void filterValuesAreClampedAndReset() {
		// Values are held to 0..255: 300 becomes 255 and -5 becomes 0.
		photoFactory.setFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS, 300);
		assertEquals(255, photoFactory.getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));
		photoFactory.setFilterValue(PhotoFactory.ADJUSTMENT_CLARITY, -5);
		assertEquals(0, photoFactory.getFilterValue(PhotoFactory.ADJUSTMENT_CLARITY));
		int[][] neutral = { { PhotoFactory.ADJUSTMENT_BRIGHTNESS, 128 }, { PhotoFactory.ADJUSTMENT_CONTRAST, 128 },
				{ PhotoFactory.ADJUSTMENT_TEMPERATURE, 128 }, { PhotoFactory.ADJUSTMENT_TINT, 128 },
				{ PhotoFactory.ADJUSTMENT_FILL_LIGHT, 0 }, { PhotoFactory.ADJUSTMENT_CLARITY, 0 },
				{ PhotoFactory.ADJUSTMENT_COMPONENTINTENSITY, 128 }, { PhotoFactory.ADJUSTMENT_VIGNETTING, 0 },
				{ PhotoFactory.ADJUSTMENT_EXPOSURE, 0 } };
		for (int[] filter : neutral) {
			// 77 is set first so that each reset is seen to change a value and to return the
			// neutral one it set.
			photoFactory.setFilterValue(filter[0], 77);
			assertEquals(filter[1], photoFactory.resetFilterValue(filter[0]));
			assertEquals(filter[1], photoFactory.getFilterValue(filter[0]));
		}
		// A filter id that is not known gives -1.
		assertEquals(-1, photoFactory.resetFilterValue(999));
	}

	@Test
	public void neutralSettingsLeaveThePictureAsItWas() {
		// With levels and crop both off, processing should hand back the picture unchanged.
		photoFactory.AutoLevels = false;
		photoFactory.AutoCrop = false;
		Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				source.setPixel(x, y, Color.rgb(x * 4, y * 5, 128));
		photoFactory.setSource(source.copy(Bitmap.Config.ARGB_8888, false));
		// Waits up to 30 seconds for processStatus to reach STATUS_DONE; if it never does, the
		// asserts below fail.
		long end = System.currentTimeMillis() + 30000;
		while (photoFactory.processStatus != PhotoFactory.STATUS_DONE && System.currentTimeMillis() < end)
			Phone.sleep(20);
		// Each of the 1024 curve entries must stay near its own index, within 8, or within 12 for
		// the red curve.
		for (int i = 0; i < 1024; i++) {
			assertTrue(Math.abs(photoFactory.curve[i] - i) <= 8);
			assertTrue(Math.abs(photoFactory.curve_r[i] - i) <= 12);
			assertTrue(Math.abs(photoFactory.curve_g[i] - i) <= 8);
		}
		Bitmap result = photoFactory.genBitmap(null);
		for (int[] at : new int[][] { { 100, 100 }, { 300, 200 }, { 500, 50 } }) {
			// The result is ten times the 64 by 48 source, 640 by 480, so result point (300,200)
			// is compared with source pixel (30,20), which is rgb(120,100,128).
			int before = source.getPixel(at[0] / 10, at[1] / 10), after = result.getPixel(at[0], at[1]);
			assertEquals(Color.red(before), Color.red(after), 8);
			assertEquals(Color.green(before), Color.green(after), 8);
			assertEquals(Color.blue(before), Color.blue(after), 8);
		}
	}

	@Test
	public void presetsFileKeepsPairsOrderAndReplacesByName() throws Exception {
		Utils.writeInitialPresets(context);
		ArrayList<String> names = new ArrayList<String>(Utils.readPresets(context).keySet());
		assertEquals(19, names.size());
		assertEquals("Reset All", names.get(0));
		assertEquals("Sunset", names.get(18));
		// "Bright" already stands second among the initial presets, so adding it replaces the
		// value in place, while "Mine" is new and goes to the end as the 20th entry.
		Utils.addPreset(context, "Bright", "br=1");
		Utils.addPreset(context, "Mine", "br=2");
		Map<String, String> presets = Utils.readPresets(context);
		names = new ArrayList<String>(presets.keySet());
		assertEquals("Bright", names.get(1));
		assertEquals("br=1", presets.get("Bright"));
		assertEquals("Mine", names.get(19));
		// a name line without its value line is dropped
		FileWriter writer = new FileWriter(new File(Phone.saveFolder(), context.getString(R.string.presets)), true);
		writer.write("Orphan\n");
		writer.close();
		// The appended name line has no value line after it, so it is dropped and the count stays
		// 20.
		assertEquals(20, Utils.readPresets(context).size());
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends a single-pointer event, with meta state 0, straight to the viewer.
		viewer.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void viewerKeepsCropAndZoomWithinLimits() {
		// The crop limits below follow the 1000 by 800 size passed here, not the 10 by 8 bitmap.
		viewer.setImage(Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888), 1000, 800, false, false);
		viewer.wi = 500;
		viewer.he = 400;
		viewer.crop = 1;
		viewer.crop1x = 900;
		viewer.crop2x = 1000;
		// The crop is kept at least 300 wide: with crop2x at 1000, crop1x moves from 900 to 700.
		viewer.checkCrop();
		assertEquals(700, viewer.crop1x, 0f);
		viewer.crop1x = 0;
		viewer.crop1y = -20;
		viewer.crop2y = 900;
		// Corners are held inside the image: -20 becomes 0 and 900 becomes 800.
		viewer.checkCrop();
		assertEquals(0, viewer.crop1y, 0f);
		assertEquals(800, viewer.crop2y, 0f);

		touch(MotionEvent.ACTION_UP, 250, 200);
		// 0.5 is the 500 by 400 view over the 1000 by 800 image.
		assertEquals(0.5f, (Float) ReflectionHelpers.getField(viewer, "zoom"), 0.001f);
		// the second handle, dragged in too far, keeps 300 px; dragged out, stays inside the image
		touch(MotionEvent.ACTION_DOWN, 500, 400);
		// (200,100) maps to image point (400,200); x = 400 keeps at least 300 from crop1x = 0, but
		// y = 200 is raised to 0 + 300.
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		assertEquals(400, viewer.crop2x, 0f);
		assertEquals(300, viewer.crop2y, 0f);
		// (900,900) maps to (1800,1800), which is clamped to the image edge at (1000,800).
		touch(MotionEvent.ACTION_MOVE, 900, 900);
		assertEquals(1000, viewer.crop2x, 0f);
		assertEquals(800, viewer.crop2y, 0f);
		touch(MotionEvent.ACTION_UP, 900, 900);
	}
}
