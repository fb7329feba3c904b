/*
 * Base for filters that need the whole image at once: filter() reads every pixel into one array,
 * passes it with the output bounds to the subclass's filterPixels, and writes the returned array
 * into dst. transformSpace lets a subclass change that output rectangle, which then sets the row
 * stride and size of the write; by default it matches the source. Caught errors turn into a return
 * value of 1.
 */
package com.welsalin.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import au.spnb.FraiAgent;

public abstract class WholeImageFilter
{
	protected Rect originalSpace;
	protected Rect transformedSpace;

	protected WholeImageFilter() {
	}
	protected void transformSpace(Rect rect) {
	}

	protected abstract int[] filterPixels(int width, int height, int[] inPixels, Rect transformedSpace, Handler incomingHandler);

	public int filter(Bitmap src, Bitmap dst, Handler incomingHandler) {
		Message msg;
		int width = src.getWidth();
		int height = src.getHeight();
		int errorReturn=0;
		msg = new Message();
		
		// Both rectangles are fields rebuilt on each call, so subclasses can read them during
		// filterPixels.
		originalSpace = new Rect(0, 0, width, height);
		transformedSpace = new Rect(0, 0, width, height);
		transformSpace(transformedSpace);
		try {
			// A null dst filters src in place.
			if (dst == null)
				dst = src;
			// Needs width*height ints: 1024x768 gives 786,432 values, about 3 MB, before the
			// output array; running out of memory is caught below.
			int[] inPixels = new int[width*height];
			int[] outPixels;

			src.getPixels(inPixels, 0, width, 0, 0, width, height); 
			
			outPixels = filterPixels(width, height, inPixels, transformedSpace,incomingHandler);

			// An immutable dst makes setPixels throw IllegalStateException and a rectangle larger
			// than dst throws IllegalArgumentException; both are caught below and return 1.
			dst.setPixels(outPixels, 0, transformedSpace.width(), 0, 0, transformedSpace.width(), transformedSpace.height());
		}
		catch (OutOfMemoryError error) {
			errorReturn=1;
			FraiAgent.onError( "outOfMemory", "Whole ImageFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  );
		}
		catch ( NullPointerException error ) {
			errorReturn=1;
			FraiAgent.onError( "nullPointerException", "Whole ImageFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  );
		}
		catch (IllegalStateException error ){
			errorReturn=1;
			FraiAgent.onError( "IllegalStateException", "Whole ImageFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  );
		}
		catch (IllegalArgumentException error ){
			errorReturn=1;
			FraiAgent.onError( "IllegalArgumentException", "Whole ImageFilter "+Build.DEVICE+" "+error.getMessage(), "PaintActivity"  );
		}
		// 110 goes out after success and after any caught error, so the caller learns the outcome
		// from the return value.
		msg= new Message();
		msg.what=110;
		incomingHandler.sendMessage(msg);
		return errorReturn;
	}
}
