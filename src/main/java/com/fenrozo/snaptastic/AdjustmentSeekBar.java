package com.fenrozo.snaptastic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * Progress bar that draws a label bitmap on the left and the value as a percentage on the right. A
 * horizontal drag changes one filter value in PhotoFactory, and a double tap resets it. init must
 * run before any touch, because touches use viewer, photoFactory and mParent.
 */
public class AdjustmentSeekBar extends ProgressBar{
	
	private int mWidth;
	private int mHeight;
	private float origX;
	private Bitmap label;
	private int padding;
	private Numb    numb;
	private Paint   textPaint;
	private Viewer viewer;
	private PhotoFactory photoFactory;
	private int filterType;
	private String percent = "0%";
	private ScrollView mParent;
	
	public AdjustmentSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		//Getting the label we will set
		TypedArray a = getContext().obtainStyledAttributes(attrs,
						R.styleable.AdjustmentSeekBar);
		// Attribute 0 must be a BitmapDrawable or this cast fails. Attribute 1 is the padding, 20
		// px if not set.
		label = ((BitmapDrawable) a.getDrawable(0)).getBitmap();
		padding = a.getDimensionPixelSize(1, 20);
		a.recycle();
		
		numb = new Numb(getResources());
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE); // text color
		
	}

	// Measure the buttons size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Setting width
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec); 
		
		setMeasuredDimension(mWidth, mHeight);
		invalidate();
		}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(label, padding, mHeight/2 - label.getHeight()/2, textPaint);
		numb.drawNum(percent, canvas, mWidth - numb.length(percent) - padding,
									mHeight/2 - 9);
	}
	
	public void init(Viewer viewer, PhotoFactory pf, int filterType, ScrollView parent) {
		this.viewer = viewer;
		this.photoFactory = pf;
		this.filterType = filterType;
		mParent = parent;
		
		int progress = pf.getFilterValue(filterType);
		setPercent(progress);
		setProgress(progress);
	}
	
	public void setPercent(int value) {
		// Maps 0..255 to 0..100. For example, 128 / 255 * 100 = 50.2, which rounds to "50 %".
		int percentInt = Math.round(((float)value / 255f) * 100f);
		percent = percentInt + " %";
		invalidate();
	}

	
	public void setPhotoFactory(PhotoFactory pf) {
		this.photoFactory = pf;
	}
	
	private long lasttaptime = 0;
	private boolean threshold = false;
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Checked before the ACTION_DOWN branch, so the second tap still records origX and presses
		// the bar.
		if (doubleTap(e)) {
			int progress = photoFactory.resetFilterValue(filterType);
			setProgress(progress);
			viewer.redraw = true;
			setPercent(progress);
		}
		
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			origX = e.getX();
			setPressed(true);
			
			/*We want to intercept the whole scrolling, but not the double tap.
			  Careful*/
			mParent.requestDisallowInterceptTouchEvent(true);
			
			return true;
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			/*When we let go, action_move is called once before action_up.
			  To avoid the progress-jump i added the threshold. Not nice,
			  but does the job.*/
			if (e.getY() > mHeight + 20
					|| e.getY() < 0) {
				/*Now we want to continue scrolling of ScrollView.*/
				mParent.requestDisallowInterceptTouchEvent(false);
				
				setPressed(false);
				threshold = false;
				return false;
			}
			else {
				if (!threshold) {
					// Determine if left or right
					float range = (e.getX() - origX) / mWidth * getMax();
					incrementProgressBy(Math.round(range));
					
					//Moves on by the steps taken only, so slow drags add up
					origX += Math.round(range) * mWidth / (float) getMax();
					
					viewer.redraw = true;

					//Writing value in PhotoFactory
					photoFactory.setFilterValue(filterType, getProgress());
					setPercent(getProgress());
					return true;
				}
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			setPressed(false);
			threshold = false;
		}
		return true;
	}
	/**
	 * True for a down that comes within 350 ms of the last recorded tap. lasttaptime is updated
	 * only on a down that is not a double tap, so the timing counts from the first tap.
	 */
	private boolean doubleTap(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN ) {
			long timediff = System.currentTimeMillis() - lasttaptime;
			
			if (timediff < 350) return true;
			else lasttaptime = System.currentTimeMillis();
		}
		return false;
		}
}
