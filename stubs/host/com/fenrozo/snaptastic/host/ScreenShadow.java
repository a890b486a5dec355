// Stand-in for the phone's screen behind a SurfaceView under Robolectric, where the holder gives no
// canvas and the surface is never created. Here the holder locks a canvas on a bitmap of the view's
// size and keeps each posted frame, and the surface is announced as created (then changed, once
// laid out) when the view is attached and as destroyed when it is detached.
package com.fenrozo.snaptastic.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : screen.getCallbacks())
			callback.surfaceCreated(screen);
		view.post(new Runnable() {
			public void run() {
				screen.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : screen.getCallbacks())
			callback.surfaceDestroyed(screen);
		reflector(AndroidSurfaceView.class, view).onDetachedFromWindow();
	}

	/** The surface: a bitmap of the view's size; getFrame gives the last frame posted. */
	public class Screen extends FakeSurfaceHolder {
		private Bitmap bitmap, frame;

		@Override
		public synchronized Canvas lockCanvas() {
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}

		public synchronized Bitmap getFrame() {
			return frame;
		}
	}

	@ForType(value = SurfaceView.class, direct = true)
	interface AndroidSurfaceView {
		void onDetachedFromWindow();
	}
}
