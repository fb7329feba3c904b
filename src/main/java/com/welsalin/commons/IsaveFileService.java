package com.welsalin.commons;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

// What saveFileService's binder offers its clients
public interface IsaveFileService
{
	public saveFileService getService();

	public void saveFile(Handler picHandler, View mPreview, byte[] tempData, Uri outputPictureUri,
			Context context, Boolean dialogEditShown, LB_Services locationClass,
			int mLastOrientation, Boolean whiteBalanceSet, Boolean customDirectory,
			String jpegQuality, int zoomProgress, Camera.Size pictureSize, int returnCode);
}
