/*
 * Base for per-pixel filters: subclasses supply filterRGB, and filter() applies it to a bitmap one
 * row at a time while reporting progress to a Handler. setDimensions is called once with the image
 * size before the first pixel, so a subclass can prepare per-image values there.
 */
package com.welsalin.filters;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import au.spnb.FraiAgent;

public abstract class PointFilter
{
	protected boolean canFilterIndexColorModel = false;

	protected PointFilter() {
	}
	public void setDimensions(int width, int height) {
	}
	public abstract int filterRGB(int x, int y, int rgb);

	/**
	 * Returns 0 on success and 1 on OutOfMemoryError or NullPointerException. Progress goes out as
	 * what 10..100, then 110 only when every row is done. A null dst filters src in place.
	 */
	public int filter(Bitmap src, Bitmap dst, Handler incomingHandler) {
		int width = src.getWidth();
		int height = src.getHeight();
		float progress=0;
		int tempInt=0;
		Message msg;
		int errorReturn=0;
		msg = new Message();
		try {
			if (dst == null)
				dst = src;
			setDimensions(width, height);
			// One row buffer is reused: each row is read, filtered and written before the next is
			// read, which lets dst be the same bitmap as src.
			int[] inPixels = new int[width];
			for (int y = 0; y < height; y++) {
				
				src.getPixels( inPixels, 0, width, 0, y, width, 1 );
				for (int x = 0; x < width; x++) {
					inPixels[x] = filterRGB(x, y, inPixels[x]);
				} 
				// report progress in steps of 10 percent
				progress=(100*((float)y/(float)height));
				// At most one message per row, sent when progress reaches the next multiple of 10;
				// tempInt rises first, so with height 50, y=0 sends 10, y=5 sends 20 and y=45
				// sends 100.
				if (progress>=tempInt){
					msg = new Message();
					tempInt +=10;
					msg.what=tempInt;
					incomingHandler.sendMessage(msg);
				}
				dst.setPixels( inPixels, 0, width, 0, y, width, 1 );
			}
			msg = new Message();
			msg.what=110;
			incomingHandler.sendMessage(msg);
					
		}
		catch ( OutOfMemoryError error ) {
			errorReturn=1;
			FraiAgent.onError( "outOfMemory", "PointFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  ); 
				
		}
		catch ( NullPointerException error ) {
			errorReturn=1;
			FraiAgent.onError( "nullPointerException", "PointFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  ); 
		}

		return errorReturn;
	}
}
