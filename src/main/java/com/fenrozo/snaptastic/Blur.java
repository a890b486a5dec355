package com.fenrozo.snaptastic;

public class Blur {

	/**
	 * Horizontal blur
	 * @param radius		Blur radius
	 * @param inPixels		Channel to process
	 * @param outPixels		Output channel
	 * @param width			Width of image
	 * @param height		Height of image
	 */
	public static void hblur(int radius,short[] inPixels, short[] outPixels, int width, int height) {
		int sum,scale,norm;
		norm=(2*radius);
		int pos; 
		scale=(int)((1.0/norm)*65536);
		if (radius > 0) {
			for (int Y=0; Y < height; Y++) {
				sum= 0;
				pos = Y*width;
				// Lead-in
				for (int n=0;  n < radius;  n++) { 
					sum += inPixels[pos] << 1; //to account for repeating end pixel values
					pos++; 
				}
				pos = Y*width;
				for (int n=0;  n < radius;  n++) {
					sum += inPixels[pos+radius];
					sum -= inPixels[pos];
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos++; 
				}
				for (int x=radius; x < width - radius; x++) {
					sum += inPixels[pos+radius] - inPixels[pos-radius];
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos++;
				}
				// The last radius pixels of the row reuse the final sum.
				for (int x = width-radius; x < width; x++) {
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos++;
				}
			}
		}	
	}
	
	/**
	 * Vertical blur
	 * Same as hblur, but rotated
	 * @param radius		Blur radius
	 * @param inPixels		Channel to process
	 * @param outPixels		Output channel
	 * @param width			Width of image
	 * @param height		Height of image
	 */
	public static void vblur(int radius,short[] inPixels, short[] outPixels, int width, int height) {
		int sum,scale,norm;
		norm=(2*radius);
		int pos; 
		scale=(int)((1.0/norm)*65536);
		// Index offset of radius rows.
		int rw = radius*width;
		if (radius>0) {
			for (int X=0;X < width;X++) {
				// Lead in
				sum=0;
				pos = X;
				for (int n=0;n < radius; n++) {
					sum += inPixels[pos] << 1;
					pos = pos + width;
				}
				pos = X;
				for (int n=0;n < radius; n++) {
					sum += inPixels[pos+rw];
					sum -= inPixels[pos];
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos = pos+width;
				}
				for (int y=radius; y < (height-radius); y++) {
					sum += inPixels[pos + rw] - inPixels[pos - rw];
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos = pos+width;
				}
				for (int y=height-radius;y < height ;y++) {
					outPixels[pos]=(short)((sum*scale) >> 16);
					pos = pos+width;
				}
			}
		}
	}
}
