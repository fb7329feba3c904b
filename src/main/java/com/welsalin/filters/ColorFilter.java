package com.welsalin.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import au.spnb.FraiAgent;

public class ColorFilter {

	public int errorReturn=0;

	/*
		Draws the source bitmap into target through a color matrix built from
		coloring and isLeft. A new target is created when none is passed; if that
		fails, errorReturn is set to 1 and null is returned.
	*/
    public Bitmap Filter( Bitmap namedBitmap, int coloring, boolean isLeft, Bitmap target) {
		Rect src, dst;
		int imgWidth = namedBitmap.getWidth();
		int imgHeight = namedBitmap.getHeight();

	errorReturn=0;


		/*
			A zero coloring keeps the colors; any other coloring tints with that
			color and derives the alpha from the luminance.
		*/
		float[] hackerMatrix;

			// Alpha is derived from the mean of r, g and b, and the result is clamped to 0..255. A
			// grey of 90 gives alpha 90, or 256-90=166 when isLeft.
			if (coloring==0){ // keep the colors
				float multiplier = .333333f;
				if (isLeft) {
					multiplier *= -1;				
				}
				float white = 0;
				if (isLeft){
					white= 256f;				
				}
				
			
				 hackerMatrix = new float[] {  
    					1.0f, 0f, 0f, 0.0f, 0f, 
    					0f, 1.0f, 0.0f, 0.0f, 0f, 
    					0f, 0f, 1.0f, 0.0f, 0f, 
    					multiplier, multiplier, multiplier, 0f, white
    					};
			}
			else { 
				// Unpacks an ARGB int, e.g. 0x80FF0000 gives alpha 128 and red 255.
				int alpha =  ( coloring >> 24 ) & 0xff;
				int red =   ( coloring >> 16 ) & 0xff;
				int green = ( coloring >> 8 ) & 0xff;
				int blue =  ( coloring ) & 0xff;
				float luma = 0.333333f;
				if (isLeft) {
					luma *= -1;
				}
				// The coloring's alpha scales the luminance. With alpha 128 and a mean of 90,
				// output alpha is about 45, or about 128-45=83 when isLeft.
				luma *= (alpha/255f);
				float white = 0;
				if (isLeft) {
					white = 1.0f*alpha;
				}
			 // The colour rows ignore the input, so every pixel gets this constant red, green and
			 // blue.
			 hackerMatrix = new float[] {  
					0.0f, 0f, 0f, 0.0f, red, 
					0f, 0.0f, 0.0f, 0.0f, green, 
					0f, 0f, 0.0f, 0.0f, blue, 
					luma, luma, luma, 0.0f, white,
					};
			 }


		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(hackerMatrix);

		if (target == null) { 
		try {
			target = Bitmap.createBitmap( imgWidth, imgHeight, Bitmap.Config.ARGB_8888 );	
		}
		catch ( OutOfMemoryError error ) {
			FraiAgent.onError( "outOfMemory", "processColor "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  ); 
			errorReturn=1;
			// target is still null here.
			return target;
		}
		}
		src = new Rect( 0, 0, imgWidth, imgHeight );
		dst = new Rect( 0, 0, target.getWidth(), target.getHeight() );

		Canvas mTemp = new Canvas( target ); 


		Paint mPaint = new Paint();
		mPaint.setFilterBitmap( true ); 
		// SRC replaces pixels instead of blending them, so nothing of a reused target's earlier
		// content survives.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mPaint.setColorFilter( filter );
		
		if ( src.equals( dst ) ) {
			mTemp.drawBitmap( namedBitmap, 0, 0, mPaint );
		} else {
			mTemp.drawBitmap( namedBitmap, src, dst, mPaint );
		} 

		return target;

	}


}
