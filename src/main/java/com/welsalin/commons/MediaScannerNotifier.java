package com.welsalin.commons;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

// Asks the media scanner to scan one saved file, then disconnects
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection mConnection;
	private String mPath;
	private String mMimeType;

	public MediaScannerNotifier(Context context, Uri fileUri, String mimeType)
	{
		mPath = fileUri.getPath();
		mMimeType = mimeType;
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	public void onMediaScannerConnected()
	{
		mConnection.scanFile(mPath, mMimeType);
	}

	public void onScanCompleted(String path, Uri uri)
	{
		mConnection.disconnect();
	}
}
