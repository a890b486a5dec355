/*
 * Draws numbers as a row of bitmap glyphs, one per digit 0–9 plus one for the percent sign. The
 * constructor decodes every glyph from resources and records its width. drawNum then places glyphs
 * left to right by those widths. length adds up the same widths, so a caller can measure a string
 * before drawing it, for example to centre or right-align it.
 */
package com.fenrozo.snaptastic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Numb {
	/**
	 * One decoded glyph per supported character; nP is the percent sign.
	 */
	private Bitmap n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, nP;
	/**
	 * Advance widths in pixels, shared by every instance because they are static. These starting
	 * values only apply until a Numb is built; each constructor then overwrites them with real
	 * bitmap widths.
	 */
	private static float n0w=11f,	n1w=6f, n2w=10f, n3w=11f, n4w=11f, n5w=10f, n6w=11f, n7w=9f, n8w=11f, n9w=11f, nPw = 16f;
	
	Numb(Resources res) {
		n0 = BitmapFactory.decodeResource(res, R.drawable.n0);
		n1 = BitmapFactory.decodeResource(res, R.drawable.n1);
		n2 = BitmapFactory.decodeResource(res, R.drawable.n2);
		n3 = BitmapFactory.decodeResource(res, R.drawable.n3);
		n4 = BitmapFactory.decodeResource(res, R.drawable.n4);
		n5 = BitmapFactory.decodeResource(res, R.drawable.n5);
		n6 = BitmapFactory.decodeResource(res, R.drawable.n6);
		n7 = BitmapFactory.decodeResource(res, R.drawable.n7);
		n8 = BitmapFactory.decodeResource(res, R.drawable.n8);
		n9 = BitmapFactory.decodeResource(res, R.drawable.n9);
		nP = BitmapFactory.decodeResource(res, R.drawable.np);
		// Widths come from the decoded bitmaps, so drawNum and length stay in step with whatever
		// density-scaled size the resources produced.
		n0w= n0.getWidth();
		n1w = n1.getWidth();
		n2w = n2.getWidth();
		n3w = n3.getWidth();
		n4w = n4.getWidth();
		n5w = n5.getWidth();
		n6w = n6.getWidth();
		n7w = n7.getWidth();
		n8w = n8.getWidth();
		n9w = n9.getWidth();
		nPw = nP.getWidth();
		
	}
	
	/**
	 * Each glyph's left edge is xpos plus the widths of the glyphs before it. For "12%", the '2'
	 * starts at xpos + n1w and the '%' at xpos + n1w + n2w. Characters without a case are skipped
	 * with no gap, and an empty string draws nothing.
	 */
	void drawNum(String num, Canvas can, float xpos, float ypos) {
		float xp = xpos;
    	Paint paint = new Paint();
    	
    	for(int i=0;i<num.length();i++) {
    		switch(num.charAt(i)) {
    			case '0':
    				can.drawBitmap(n0, xp, ypos, paint);
    				xp+=n0w;
    				break;
    			case '1':
    				can.drawBitmap(n1, xp, ypos, paint);
    				xp+=n1w;
    				break;
    			case '2':
    				can.drawBitmap(n2, xp, ypos, paint);
    				xp+=n2w;
    				break;
    			case '3':
    				can.drawBitmap(n3, xp, ypos, paint);
    				xp+=n3w;
    				break;
    			case '4':
    				can.drawBitmap(n4, xp, ypos, paint);
    				xp+=n4w;
    				break;
    			case '5':
    				can.drawBitmap(n5, xp, ypos, paint);
    				xp+=n5w;
    				break;
    			case '6':
    				can.drawBitmap(n6, xp, ypos, paint);
    				xp+=n6w;
    				break;
    			case '7':
    				can.drawBitmap(n7, xp, ypos, paint);
    				xp+=n7w;
    				break;
    			case '8':
    				can.drawBitmap(n8, xp, ypos, paint);
    				xp+=n8w;
    				break;
    			case '9':
    				can.drawBitmap(n9, xp, ypos, paint);
    				xp+=n9w;
    				break;
    			case '%':
    				can.drawBitmap(nP, xp, ypos, paint);
    				xp+=nPw;
    		}
    			
    	}
	
	}
	
	/**
	 * Sums the same per-glyph widths drawNum advances by, skipping unknown characters just as
	 * drawNum does, so the result equals the drawn width. An empty string gives 0. Each float
	 * width is cast into the int total, which is exact because the widths come from integer bitmap
	 * sizes.
	 */
	int length(String num) {
		int length = 0;
	for(int i=0;i<num.length();i++) {
			switch(num.charAt(i)) {
				case '0':
					length+=n0w;
				break;
				case '1':
					length+=n1w;
					break;
				case '2':
					length+=n2w;
					break;
				case '3':
					length+=n3w;
					break;
				case '4':
					length+=n4w;
					break;
				case '5':
					length+=n5w;
					break;
				case '6':
					length+=n6w;
					break;
				case '7':
					length+=n7w;
					break;
				case '8':
					length+=n8w;
					break;
				case '9':
					length+=n9w;
					break;
				case '%':
					length+=nPw;
				break;
    				
    			}
			
	}
	return length;
	} 
	
	
}
