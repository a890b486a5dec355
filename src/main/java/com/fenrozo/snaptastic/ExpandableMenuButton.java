/*
 * Makes a Button act as the header of a collapsible group. init reads the group's current
 * visibility and picks the matching open or closed bitmap and background. It then installs a click
 * listener that switches the group between VISIBLE and GONE and swaps both images to match. onDraw
 * paints the current bitmap at the left edge and, when the XML supplied a selected drawable, a
 * check bitmap near the right edge. Until init or setClickListener runs, clicks do nothing and no
 * left bitmap is drawn.
 */
package com.fenrozo.snaptastic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExpandableMenuButton extends Button {

	//Variables
	private Drawable openDrawable, closedDrawable;
	private Drawable openBgDrawable, closedBgDrawable, selectedDrawable;
	private Bitmap openBmp, closedBmp, showBmp; // open and close Bmp and image to show
	private Bitmap selected; // when selected, check png
	private int mWidth;
	private int mHeight;

	public ExpandableMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		//Getting the label we will set
		TypedArray a = getContext().obtainStyledAttributes(attrs,
						R.styleable.ExpandableMenuButton);
		closedDrawable = a.getDrawable(0);
		openDrawable = a.getDrawable(1);
		closedBgDrawable  = a.getDrawable(2);
		openBgDrawable = a.getDrawable(3);
		// Indices 0, 1, 2, 3 and 5 are read. Any of them may be absent, and an absent one leaves
		// its field null.
		selectedDrawable = a.getDrawable(5);
		a.recycle();
		
		// Each drawable that is present is cast to BitmapDrawable, so any other drawable type
		// fails here.
		if (openDrawable != null) {
			openBmp = ((BitmapDrawable) openDrawable).getBitmap();
		}
		if (closedDrawable != null) {
			closedBmp = ((BitmapDrawable) closedDrawable).getBitmap();
		}
		if (selectedDrawable != null ) {
			selected = ((BitmapDrawable) selectedDrawable).getBitmap();
		}

	}
	

	// Measure the buttons size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		// An EXACTLY size is taken as given; otherwise the size that super measured is kept.
		if (specWidthMode == MeasureSpec.EXACTLY) {
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			mWidth = getMeasuredWidth();
		}
		
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (specHeightMode == MeasureSpec.EXACTLY) {
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			mHeight = getMeasuredHeight();
		}
		
		setMeasuredDimension(mWidth, mHeight);
		}
	
	public void init(LinearLayout toggleView) {
		// setting the image to show
		if (toggleView.getVisibility() == View.VISIBLE) {
			showBmp = openBmp;
			setBackgroundDrawable(openBgDrawable);
		}
		else {
			showBmp = closedBmp;
			setBackgroundDrawable(closedBgDrawable);
		}
		
		setClickListener(this, toggleView);
	}
	
	/** Sets click listener that toggles the visibility of the group.
	 * @param button - The button
	 * @param group - The LinearLayout
	 */
	public void setClickListener(final Button button,
			final LinearLayout group){
		
		button.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
					// Only GONE counts as closed. A group that is INVISIBLE is treated as open, so
					// a click sets it to GONE.
					if(group.getVisibility() == View.GONE){
						group.setVisibility(View.VISIBLE);
						showBmp = openBmp;
						button.setBackgroundDrawable(openBgDrawable);
					}else{
						group.setVisibility(View.GONE);
						showBmp = closedBmp;
						button.setBackgroundDrawable(closedBgDrawable);
					}
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// showBmp is null until init runs, so nothing is drawn on the left before then.
		if (showBmp != null) {
			canvas.drawBitmap(showBmp,
								0,
								mHeight/2 - showBmp.getHeight()/2,
								getPaint());
		}
		// The test is on the XML drawable, so a bitmap set through setSelected is drawn only if
		// attribute index 5 was given. The bitmap sits 20 pixels in from the right edge.
		if (selectedDrawable != null) {
			canvas.drawBitmap(selected,
								mWidth - selected.getWidth() - 20,
								mHeight/2 - selected.getHeight()/2,
								getPaint());

		}
	}
	
	public void setSelected(int drawable) {
		selected = BitmapFactory.decodeResource(getResources(), drawable);
		invalidate();
	}
}
