/*
 * Draws one or two bitmaps centered over a standard Button. The first bitmap comes from the view's
 * XML attributes, and it sets the button's size when the parent gives no exact size. setLabel and
 * setLabel2 replace a bitmap with one decoded from a resource and then redraw.
 */
package com.fenrozo.snaptastic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWithLabel extends Button {

	//Variables
	private Bitmap label, label2;
	private int mWidth;
	private int mHeight;

	public ButtonWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		//Getting the label we will set
		TypedArray a = getContext().obtainStyledAttributes(attrs,
						R.styleable.AdjustmentSeekBar);
		// Index 0 of the styled attributes must hold a bitmap drawable; if it is missing or is
		// another drawable type, construction fails here.
		label = ((BitmapDrawable) a.getDrawable(0)).getBitmap();
		a.recycle();
	}
	

	// Measure the buttons size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		if (specWidthMode == MeasureSpec.EXACTLY) {
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		else {
			// Without an EXACTLY spec, the button takes the label's own pixel size and replaces
			// what super measured.
			mWidth = label.getWidth();
		}
		
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (specHeightMode == MeasureSpec.EXACTLY) {
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		else {
			mHeight = label.getHeight();
		}
		
		setMeasuredDimension(mWidth, mHeight);
		}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(label,
							mWidth/2 - label.getWidth()/2,
							mHeight/2 - label.getHeight()/2,
							getPaint());
		// label2 stays null until setLabel2 is called; after that it is drawn centered on top of
		// the first label.
		if (label2 != null) {
		canvas.drawBitmap(label2,
						mWidth/2 - label2.getWidth()/2,
						mHeight/2 - label2.getHeight()/2,
						getPaint());
		}
	}
	
	//Function to set new bitmap
	public void setLabel(int drawable) {
		label = BitmapFactory.decodeResource(getResources(), drawable);
		invalidate();
	}
	public void setLabel2(int drawable) {
		label2 = BitmapFactory.decodeResource(getResources(), drawable);
		invalidate();
	}
	
}
