/*
 * Decodes captured JPEG bytes into a bitmap on a worker thread, crops it to the preview's visible
 * area when zoomed, and saves it through SaveBitmap with the location, orientation and quality
 * settings it was given. Every step reports to picHandler as a Message: 17 once decoding succeeds,
 * then 1 on a successful save or 666 with an error resource id and text, and finally what=2. The
 * constructor only stores its arguments; run() does the work and then drops its references so the
 * large buffers can be collected.
 */
package com.welsalin.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import au.spnb.FraiAgent;

import java.lang.reflect.Field;

public class saveFileThread extends Thread {
	
	
	private Handler picHandler;
	private byte[] tempData;
	private Context context;
	private Boolean dialogEditShown;
	private LB_Services locationClass;
	private int mLastOrientation;
	private Uri outputPictureUri;
	private String jpegQuality;
	private Boolean whiteBalanceSet;
	private View mPreview;
	private int zoomProgress;
	private Boolean customDirectory;
	private Bitmap mBitmap;
	private int returnCode;
	private String errorString;
	private Camera.Size  pictureSize;
	
	/**
	 * Only stores references, so tempData and mPreview are shared with the caller until run()
	 * clears them.
	 */
	public saveFileThread(Handler picHandler,
			View mPreview,
    		byte[] tempData, 
    		Uri outputPictureUri ,
    		Context context,
    		Boolean dialogEditShown,
    		LB_Services locationClass,
    		int mLastOrientation,
    		Boolean whiteBalanceSet, 
    		Boolean customDirectory, 
    		String jpegQuality,
    		int zoomProgress,
    		Camera.Size size,
    		int returnCode) {
        this.picHandler=picHandler;
        this.mPreview=mPreview;
        this.tempData=tempData;
        this.outputPictureUri=outputPictureUri;
        this.context=context;
        this.dialogEditShown=dialogEditShown;
        this.locationClass=locationClass;
        this.mLastOrientation=mLastOrientation;
        this.whiteBalanceSet=whiteBalanceSet;
        this.customDirectory=customDirectory;
        this.jpegQuality=jpegQuality;
        this.zoomProgress=zoomProgress;
        this.returnCode=returnCode;
        this.pictureSize=size;
    }
   
	@Override
	public void run() {
		Message message;
		Location location = null;
		// The passed returnCode is overwritten here and only takes SaveBitmap's error code when
		// the save returns null.
		returnCode=0;
		mLastOrientation= SaveExifData.roundOrientation( mLastOrientation );

		Class<BitmapFactory.Options>  bmpOptionsClass = BitmapFactory.Options.class;
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		// inPurgeable is set through reflection, so a platform without that field throws
		// NoSuchFieldException, which is ignored, and decoding proceeds with the default options.
		try {
			Field field = bmpOptionsClass.getField("inPurgeable");
			field.setBoolean(bmpOptions, true);
		} catch ( NoSuchFieldException e) {
		}catch (Exception e){
		}
		bmpOptions.inSampleSize=1;
		// Decodes at half size when the edit dialog is shown and the picture is 2048 wide:
		// inSampleSize 2 turns 2048x1536 into 1024x768.
		if (dialogEditShown && pictureSize.width== 2048) {
			bmpOptions.inSampleSize=2;
		}
		try {
			mBitmap = BitmapFactory.decodeByteArray(tempData, 0, tempData.length,bmpOptions);			
			// Dropping the JPEG buffer before asking for a collection lets it be reclaimed while
			// the decoded bitmap is held.
			tempData=null;
			System.gc();			
			picHandler.sendEmptyMessage(17);
			// Maps the preview's visible rectangle into bitmap pixels: with a 2048-wide bitmap and
			// a 512-wide preview, scaleX is 4, so a visible left edge of 100 becomes 400.
			if (zoomProgress !=0) {
				float scaleX = (float)mBitmap.getWidth() / mPreview.getWidth();
				float scaleY = (float)mBitmap.getHeight() / mPreview.getHeight();
				Rect tempRect = new Rect(0,0,0,0);
				mPreview.getLocalVisibleRect(tempRect);
				tempRect.left = Math.round(tempRect.left* scaleX);
				tempRect.top = Math.round(tempRect.top* scaleY);
				tempRect.right= Math.round(tempRect.right* scaleX);
				tempRect.bottom= Math.round(tempRect.bottom* scaleY);
				mBitmap = crop(mBitmap,tempRect);
			}
			if (locationClass!=null) 
				location= locationClass.mLocation;
			SaveBitmap saveBitmap=new SaveBitmap();
			outputPictureUri = saveBitmap.saveBitmapUri(context, null, 
			location, customDirectory, jpegQuality, mLastOrientation, whiteBalanceSet, mBitmap);
			// A null Uri means the save failed; SaveBitmap's code and message go out as arg1 and
			// obj of a 666 message and are also kept in returnCode and errorString.
			if (outputPictureUri==null){
				message= new Message();
				message.arg1=saveBitmap.errorInt;
				message.obj=saveBitmap.errorMsg; // object is the error message
				message.what=666;
				picHandler.sendMessage(message);
				returnCode=saveBitmap.errorInt;
				errorString=saveBitmap.errorMsg;
			} else {
				picHandler.sendEmptyMessage(1);
			}
			mBitmap.recycle();
			System.gc();
		}

	 	catch ( Exception e) {
			
			// Any Exception from decoding, cropping or saving is reported as 666, with arg1
			// holding the "filewarning" string id looked up by name, which is 0 if no such
			// resource exists.
			FraiAgent.onError( "Exception", "OutputStream run() "+e.getMessage(), "CameraActivity"  );
			message= new Message();
			message.what=666;
			message.arg1 = context.getResources().getIdentifier("filewarning","string",context.getPackageName());
			message.obj=e.getMessage();
			picHandler.sendMessage(message); 
			tempData = null;
		} catch ( OutOfMemoryError e) {
        	
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it
			// reports the "memorywarning" string id instead.
			Log.v("popcrowd","outOfMemory OutputStream run() "+e.getMessage());
			FraiAgent.onError( "outOfMemory", "run() "+e.getMessage(), "CameraActivity"  ); 
			message= new Message();
			message.what=666;
			message.arg1 = context.getResources().getIdentifier("memorywarning","string",context.getPackageName());
			message.obj=e.getMessage();
			picHandler.sendMessage(message); 
			tempData = null;
		}
		// what=2 is sent after success and after either caught failure; obj is the saved Uri, null
		// if SaveBitmap failed, or the constructor's Uri if an exception came first.
		// saveFileService counts its threads down on what 2 and stops itself at zero.
		message= new Message();
		message.obj=outputPictureUri;
		message.what=2;
		
	
	mPreview=null;
	tempData=null;
	locationClass=null;
	dialogEditShown=null;
	whiteBalanceSet=null;
	customDirectory=null;
	jpegQuality=null;
	
		picHandler.sendMessage(message);
		
		// picHandler and context are cleared only after the last send, which still needs them.
		picHandler=null;
		context=null;
		System.runFinalization();
		System.gc();

	}
	/**
	 * Returns a cropped copy and recycles source; if either argument is null or the copy runs out
	 * of memory, source comes back unchanged. createBitmap can return source itself, so source is
	 * recycled only when a different bitmap came back.
	 */
	public Bitmap crop(Bitmap source, Rect cropRect)
	{
		if ((cropRect!= null) && (source!=null))
		{
			try {
				 Bitmap tmp= Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
				 if (source != tmp) { source.recycle(); source = tmp; tmp = null; }
			} catch ( java.lang.OutOfMemoryError e) {
				Log.v("popcrowd","outOfMemory SaveFileThread cropBitmap() ");
			} 
		}
		return  source;
	}
	
	
}
