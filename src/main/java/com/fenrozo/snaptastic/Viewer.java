/*
 * Displays one bitmap on a SurfaceView with pan, pinch and double-tap zoom, quarter-turn rotation,
 * an optional crop rectangle with draggable corner handles, and optional border and debug
 * overlays. The UI thread changes shared fields in onTouchEvent and the public setters. A
 * background ViewerThread reads those fields about every 16 ms, clamps zoom and offset, and
 * repaints. The surface callbacks start and stop that thread. imgx and imgy are the image origin
 * in image pixels, so a screen position is (imgx + px) * zoom. Crop corners use the same
 * image-pixel space.
 */
package com.fenrozo.snaptastic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Viewer extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Render loop; only runs while mRun is true, which surfaceCreated sets and surfaceDestroyed
	 * clears before joining.
	 */
	private class ViewerThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private volatile boolean mRun = false;
		Paint paint = new Paint();

		public ViewerThread(SurfaceHolder surfaceHolder, Handler handler) {
			mSurfaceHolder = surfaceHolder;
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		@Override
		public void run() {
			Canvas c;
			while (mRun) {
				c = null;

				// Nothing moved since the last frame and no redraw was asked for, so the frame is
				// skipped.
				if ((oldimgx == imgx && oldimgy == imgy && !redraw))
					continue; // this do not work well with momentum effect if
								// the momentum drops under 1.0px
				if (oldimgx == imgx && oldimgy == imgy) {
					if (Math.abs(xdelta) > 0.9f)
						imgx += xdelta;
					if (Math.abs(ydelta) > 0.9f)
						imgy += ydelta;
				}
				// redraw stays true while the image keeps moving, which keeps the loop drawing
				// frames and turns bitmap filtering off until it settles.
				if (oldimgx == imgx && oldimgy == imgy) {
					redraw = false;
				} else {
					redraw = true;
				}
				try {
					c = mSurfaceHolder.lockCanvas();
					synchronized (mSurfaceHolder) {
						wi = c.getWidth();
						he = c.getHeight();
						float minzoomw = (float) wi / imgw;
						float minzoomh = (float) he / imgh;
						// Lowest zoom is the smaller of the width and height ratios, which fits
						// the whole image on screen. For example, a 1080x1920 canvas and a
						// 1280x1280 image give min(0.84375, 1.5) = 0.84375.
						if (zoom < (minzoomw < minzoomh ? minzoomw : minzoomh))
							zoom = minzoomw < minzoomh ? minzoomw : minzoomh;
						if (zoom > 3.0f)
							zoom = 3.0f;

						// Keeps the image edges from coming inside the screen: the right edge may
						// not sit left of the screen's right side, and the origin may not go past
						// 0.
						if ((imgx + imgw) * zoom < wi)
							imgx = wi / zoom - imgw;
						if (imgx > 0)
							imgx = 0;
						if ((imgy + imgh) * zoom < he)
							imgy = he / zoom - imgh;
						if (imgy > 0)
							imgy = 0;

						// An image smaller than the screen on an axis is centred on it. In the
						// example above, imgh * zoom = 1080 < 1920, so imgy = 840 / 2 / 0.84375 ≈
						// 497.8, which puts the image 420 px from the top.
						if (imgw * zoom < wi)
							imgx = (wi - imgw * zoom) / 2 / zoom;
						if (imgh * zoom < he)
							imgy = (he - imgh * zoom) / 2 / zoom;

						paint.setAntiAlias(true); // usually it's a good idea to
													// have
													// anti-alias on while
													// animating
						paint.setDither(true);
						paint.setFilterBitmap(!redraw); // disable filtering when
														// redrawing!

						paint.setColor(0xFF282828);
						c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
						paint.setColor(Color.WHITE);

						Matrix kuvamatrix = new Matrix();
						if (Kuva != null) {
							// A preview bitmap is drawn at a quarter of the image's size, so it is
							// scaled by zoom * 4 and the offsets are divided by 4.
							if (preview) {
								kuvamatrix.setScale(zoom * 4, zoom * 4);
								kuvamatrix.preTranslate(
										imgx / 4
												+ (rotation > 0 && rotation < 3 ? imgw / 4
														: 0),
										imgy / 4
												+ (rotation > 1 && rotation < 4 ? imgh / 4
														: 0));
								kuvamatrix.preRotate(rotation * 90);
							} else {
								kuvamatrix.setScale(zoom, zoom);
								// imgw and imgh already hold the rotated size. Turning 90, 180 or
								// 270 degrees about the origin moves the bitmap into negative
								// coordinates, so it is shifted back by the rotated width
								// (rotation 1 or 2) and height (rotation 2 or 3).
								kuvamatrix.preTranslate(
										imgx + (rotation > 0 && rotation < 3 ? imgw : 0),
										imgy + (rotation > 1 && rotation < 4 ? imgh : 0));
								kuvamatrix.preRotate(rotation * 90);
							}
						}
						if (Kuva != null)
							c.drawBitmap(Kuva, kuvamatrix, paint);

						if (Kuva == null) {
							c.drawBitmap(loadingimagepic,
									(wi - loadingimagepic.getWidth()) / 2,
									(he - loadingimagepic.getHeight()) / 2,
									paint);
						}
						// Debug overlay: offset and size text, plus a 256x128 box that plots every
						// eighth curve entry at 2 px apart, with each value divided by 8 for its
						// height.
						if (photoFactory != null) {
							c.drawText("x: " + imgx + " y: " + imgy, 20, 20,
									paint);
							c.drawText("width: " + imgw + " height: " + imgh,
									20, 40, paint);
							if (Kuva == null)
								c.drawText("kuva==null", 20, 60, paint);

							int old = 0;
							paint.setColor(0x99000000);
							c.drawRect(20, he - 128 - 20, 256 + 20, he - 20,
									paint);
							paint.setColor(0x66FFFFFF);
							c.drawLine(20, he - 20, 256 + 20, he - 128 - 20,
									paint);
							paint.setColor(Color.WHITE);
							c.drawText("brightness curve", 20 + 3, he - 128
									- 5, paint);
							for (int i = 0; i < photoFactory.curve.length; i += 8) {
								c.drawLine((i >> 2) + 20, he - 20 - (old >> 3),
										(i >> 2) + 22,
										he - 20 - (photoFactory.curve[i] >> 3),
										paint);
								old = photoFactory.curve[i];
							}
						}
						// Four translucent rectangles darken the area outside the crop, and the
						// handle bitmaps are drawn centred on the two corners.
						if (crop > 0 && Kuva != null) {
							paint.setAntiAlias(false);
							paint.setColor(0x55000000);
							float cpos1x = (crop1x + imgx) * zoom;
							float cpos1y = (crop1y + imgy) * zoom;
							float cpos2x = (crop2x + imgx) * zoom;
							float cpos2y = (crop2y + imgy) * zoom;
							c.drawRect(0, 0, cpos2x, cpos1y, paint);
							c.drawRect(0, cpos1y, cpos1x, c.getHeight(), paint);
							c.drawRect(cpos1x, cpos2y, cpos2x, c.getHeight(),
									paint);
							c.drawRect(cpos2x, 0, c.getWidth(), c.getHeight(),
									paint);
							if (border > 0) {
								// Even border values give a white frame and odd values a black
								// one. The frame is 30 image pixels wide and scales with zoom.
								if ((border - 1 & 1) == 1) // whitebox:
									paint.setColor(0x55FFFFFF);
								else
									// blackbox:
									paint.setColor(0x55000000);

								c.drawRect(cpos1x - 30 * zoom, cpos1y - 30
										* zoom, cpos2x, cpos1y, paint);
								c.drawRect(cpos1x - 30 * zoom, cpos1y, cpos1x,
										cpos2y + 30 * zoom, paint);
								c.drawRect(cpos1x, cpos2y, cpos2x, cpos2y + 30
										* zoom, paint);
								c.drawRect(cpos2x, cpos1y - 30 * zoom, cpos2x
										+ 30 * zoom, cpos2y + 30 * zoom, paint);
							}

							paint.setColor(Color.WHITE);
							c.drawBitmap(crop1pic, cpos1x - crop1pic.getWidth()
									/ 2, cpos1y - crop1pic.getHeight() / 2,
									paint);
							c.drawBitmap(crop2pic, cpos2x - crop2pic.getWidth()
									/ 2, cpos2y - crop2pic.getHeight() / 2,
									paint);

						} else {
							if (border > 0 && Kuva != null) {
								float cpos1x = imgx * zoom;
								float cpos1y = imgy * zoom;
								float cpos2x = (imgx + imgw) * zoom;
								float cpos2y = (imgy + imgh) * zoom;

								if ((border - 1 & 1) == 1) // whitebox:
									paint.setColor(0x55FFFFFF);
								else
									// blackbox:
									paint.setColor(0x55000000);

								c.drawRect(cpos1x - 30 * zoom, cpos1y - 30
										* zoom, cpos2x, cpos1y, paint);
								c.drawRect(cpos1x - 30 * zoom, cpos1y, cpos1x,
										cpos2y + 30 * zoom, paint);
								c.drawRect(cpos1x, cpos2y, cpos2x, cpos2y + 30
										* zoom, paint);
								c.drawRect(cpos2x, cpos1y - 30 * zoom, cpos2x
										+ 30 * zoom, cpos2y + 30 * zoom, paint);
							}
						}
						paint.setColor(Color.WHITE);
						if (sourceimage)
							c.drawBitmap(sourceimagepic, 0, 0, paint);

						// Velocity is only kept for a plain pan. A zoom change, or a notouch event
						// such as a surface change or rotation, clears it so the image does not
						// drift afterwards.
						if (oldzoom == zoom && !notouch) {
							xdelta = (imgx - oldimgx) * 0.9f;
							ydelta = (imgy - oldimgy) * 0.9f;
						} else
							xdelta = ydelta = 0;
						notouch = false;
						oldzoom = zoom;
						oldimgx = imgx;
						oldimgy = imgy;
					}
				} finally {
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
				try {
					// Caps the loop at about 60 frames per second.
					Thread.sleep(16);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} // 16ms = 60fps max
			}
		}
	}

	private ViewerThread mThread = null;

	/**
	 * The first pointer's position and a second pointer's position, in screen pixels, from the
	 * latest touch event.
	 */
	private float touchx, touchy, touchx2, touchy2;
	private float oldtouchx, oldtouchy, oldtouchx2, oldtouchy2;
	private float oldimgx, oldimgy;
	private float imgx, imgy, xdelta, ydelta, oldzoom, dist;
	private float olddist;
	/**
	 * The bitmap being shown. While it is null, the loading image is drawn instead.
	 */
	private Bitmap Kuva;
	private Bitmap loadingimagepic;
	private Bitmap crop1pic;
	private Bitmap crop2pic;
	private Bitmap sourceimagepic;
	///// stuff needed to know to zoom and move, and re-zoom back
	private long lasttaptime = 0;
	public boolean redraw = true;
	private float zoom = 0.1f;
	/**
	 * imgw and imgh are in the rotated orientation. crop acts as an on/off switch when above 0,
	 * and border picks the frame colour.
	 */
	public int imgw = 1280, imgh = 1280, crop = 0, border = 0;
	/**
	 * Crop corners in image pixels: 1 is top-left and 2 is bottom-right.
	 */
	public float crop1x = 0, crop1y = 0, crop2x = 1280, crop2y = 1280;
	private boolean notouch, preview, sourceimage;
	/**
	 * Quarter turns clockwise, kept in 0..3.
	 */
	private int rotation;
	/**
	 * Canvas size, updated on every drawn frame and used by onTouchEvent for clamping.
	 */
	public int wi, he;

	PhotoFactory photoFactory;

	/**
	 * Both constructors go through init, so the callback, the thread and the overlay bitmaps exist
	 * before the surface appears.
	 */
	public Viewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Viewer(Context context) {
		super(context);
		init(context);
	}

	private void init(Context c) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The Handler argument is not stored by ViewerThread.
		mThread = new ViewerThread(holder, new Handler());

		setFocusable(true); // to handle events

		// resource initialization
		loadingimagepic = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.loadingimage);
		sourceimagepic = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.sourceimage);
		crop1pic = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.crop1);
		crop2pic = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.crop2);
	}

	// ///////////////// required methods
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Forces a repaint at the new size and clears momentum.
		redraw = true;
		notouch = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread cannot be started twice, so after a destroy/create cycle a fresh ViewerThread
		// is built.
		if (mThread.getState() == Thread.State.TERMINATED) {
			mThread = new ViewerThread(holder, new Handler());
		}
		mThread.setRunning(true);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// shut down the thread safely
		boolean retry = true;
		// The loop is stopped and then joined, retrying on interrupt, so no frame draws on the
		// surface after this method returns.
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The previous positions are saved first, so each event moves the image only by how far
		// the fingers travelled since the last event.
		oldtouchx = touchx;
		oldtouchy = touchy;
		oldtouchx2 = touchx2;
		oldtouchy2 = touchy2;
		int action = event.getAction();
		int pointers = event.getPointerCount();
		for (int i = 0; i < pointers; i++) { // this the multi-touch solution:
												// if touch index is variable,
												// this is a zooming event.
			if (event.getPointerId(i) == 0) { // so we calculate the zoom scale
												// based on their distance and
												// act as they were a drag
												// events with those
												// averages-positions

				touchx = event.getX(i);
				touchy = event.getY(i);
				// On a new pointer the old position is set equal to the new one, so the first
				// event does not cause a jump.
				if ((action & 0xff) == MotionEvent.ACTION_DOWN
						|| (action & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
					oldtouchx = touchx;
					oldtouchy = touchy;
				}
			} else {
				touchx2 = event.getX(i);
				touchy2 = event.getY(i);
				if ((action & 0xff) == MotionEvent.ACTION_DOWN
						|| (action & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
					oldtouchx2 = touchx2;
					oldtouchy2 = touchy2;
				}
			}
		}
		if (crop > 0) { // dragging of crop selection handles
			if ((action & 0xff) == MotionEvent.ACTION_DOWN) {
				// A handle is grabbed if the touch falls within 40 screen pixels of it on both
				// axes. If both are in range, handle 2 wins.
				if (Math.abs(touchx - (crop1x + imgx) * zoom) < 40
						&& Math.abs(touchy - (crop1y + imgy) * zoom) < 40)
					cropdrag = 1;
				if (Math.abs(touchx - (crop2x + imgx) * zoom) < 40
						&& Math.abs(touchy - (crop2y + imgy) * zoom) < 40)
					cropdrag = 2;
			}
			if ((action & 0xff) == MotionEvent.ACTION_UP)
				cropdrag = 0;
			if (cropdrag == 1) {
				// The finger's screen movement divided by zoom moves the corner in image pixels.
				// Resetting the old touch position makes the pan step below see no movement, so
				// the image stays still while a handle is dragged.
				crop1x += (touchx - oldtouchx) / zoom;
				crop1y += (touchy - oldtouchy) / zoom;
				oldtouchx = touchx;
				oldtouchy = touchy;

				// Keeps the crop at least 300 image pixels on each side and inside the image.
				if (crop1x > crop2x - 300)
					crop1x = crop2x - 300;
				if (crop1y > crop2y - 300)
					crop1y = crop2y - 300;
				if (crop1x < 0)
					crop1x = 0;
				if (crop1y < 0)
					crop1y = 0;
			}
			if (cropdrag == 2) {
				crop2x += (touchx - oldtouchx) / zoom;
				crop2y += (touchy - oldtouchy) / zoom;
				oldtouchx = touchx;
				oldtouchy = touchy;

				if (crop2x < crop1x + 300)
					crop2x = crop1x + 300;
				if (crop2y < crop1y + 300)
					crop2y = crop1y + 300;
				if (crop2x > imgw)
					crop2x = imgw;
				if (crop2y > imgh)
					crop2y = imgh;
			}
		}
		// newzoom holds the zoom from before the pinch, for the re-anchoring step below.
		float newzoom = zoom;
		if (pointers > 1) {
			dist = (float) Math.sqrt((touchx - touchx2) * (touchx - touchx2)
					+ (touchy - touchy2) * ((touchy - touchy2)));

			if ((action & 0xff) == MotionEvent.ACTION_DOWN
					|| (action & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
				olddist = dist;
			}
			// Zoom scales by the ratio of finger distance to the last distance, so spreading the
			// fingers from 200 to 300 px multiplies it by 1.5.
			zoom = zoom * (1 + (dist - olddist) / olddist);
		}
		olddist = dist;
		float minzoomw = (float) wi / imgw;
		float minzoomh = (float) he / imgh;
		if (zoom < (minzoomw < minzoomh ? minzoomw : minzoomh))
			zoom = minzoomw < minzoomh ? minzoomw : minzoomh;
		if (zoom > 3.0f)
			zoom = 3.0f;
		// A double tap sets zoom to the larger ratio, which fills the screen on both axes.
		if (doubleTap(event))
			zoom = minzoomw > minzoomh ? minzoomw : minzoomh;

		// Shifts the origin by a quarter of the size change, in image pixels, so a zoom does not
		// stay pinned to the top-left corner.
		imgx += (imgw * newzoom - imgw * zoom) / 4 / zoom;
		imgy += (imgh * newzoom - imgh * zoom) / 4 / zoom;

		// Pans by the average movement of the two pointers. With one pointer, touch2 and oldtouch2
		// are equal, so only the first finger counts.
		imgx -= (oldtouchx - touchx + oldtouchx2 - touchx2)
				/ (pointers > 1 ? 2 : 1) / zoom;
		imgy -= (oldtouchy - touchy + oldtouchy2 - touchy2)
				/ (pointers > 1 ? 2 : 1) / zoom;

		if (((imgx + imgw) * zoom) < wi)
			imgx = wi / zoom - imgw;
		if (imgx > 0)
			imgx = 0;
		if (((imgy + imgh) * zoom) < he)
			imgy = he / zoom - imgh;
		if (imgy > 0)
			imgy = 0;

		if (imgw * zoom < wi)
			imgx = (wi - imgw * zoom) / 2 / zoom;
		if (imgh * zoom < he)
			imgy = (he - imgh * zoom) / 2 / zoom;

		redraw = true;
		return true;
	}

	private boolean doubleTap(MotionEvent event) {
		// A DOWN within 350 ms of the last recorded tap counts as a double tap. A double tap does
		// not reset lasttaptime.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lasttaptime < 350)
				return true;
			else
				lasttaptime = System.currentTimeMillis();
		}
		return false;
	}

	public void setImage(Bitmap bitmap, int width, int height, boolean isPreview,
			boolean isSource) {
		Kuva = bitmap;
		imgw = width;
		imgh = height;
		redraw = true;
		preview = isPreview;
		sourceimage = isSource;
		// With an odd rotation the given size is swapped, so imgw and imgh match what is drawn on
		// screen.
		if ((rotation & 1) == 1) {
			int i = imgw;
			imgw = imgh;
			imgh = i;
		}
		checkCrop();
	}

	private int cropdrag;

	/**
	 * Corner 1 is clamped first, then corner 2, so the 300-pixel minimum and the image bounds hold
	 * together afterwards.
	 */
	public void checkCrop() {
		if (crop > 0) {
			if (crop1x > crop2x - 300)
				crop1x = crop2x - 300;
			if (crop1y > crop2y - 300)
				crop1y = crop2y - 300;
			if (crop1x < 0)
				crop1x = 0;
			if (crop1y < 0)
				crop1y = 0;

			if (crop2x < crop1x + 300)
				crop2x = crop1x + 300;
			if (crop2y < crop1y + 300)
				crop2y = crop1y + 300;
			if (crop2x > imgw)
				crop2x = imgw;
			if (crop2y > imgh)
				crop2y = imgh;
		}
		redraw = true;
	}

	/**
	 * Swaps the size for the new quarter turn and clears momentum. The crop corners are not
	 * rotated, only clamped again to the new size.
	 */
	public void rotate() {
		int i = imgw;
		imgw = imgh;
		imgh = i;
		rotation++;
		rotation &= 3;
		redraw = true;
		notouch = true;
		checkCrop();
	}

	/**
	 * The area is in image pixels of the rotated image. With crop off, it is the whole image.
	 */
	public RectF getCrop() {
		if (crop > 0)
			return new RectF(crop1x, crop1y, crop2x, crop2y);
		else
			return new RectF(0, 0, imgw, imgh);
	}

	public void fitToScreen() {
		redraw = true;
		// 0.1 is below any useful fit, so the next frame's clamp raises it to the fit-to-screen
		// zoom.
		zoom = 0.1f;
	}

}
