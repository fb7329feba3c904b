package com.welsalin.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bound service that runs one saveFileThread per saveFile call. It passes every message from those
 * threads on to the caller's handler, and it leaves the foreground and stops itself once no
 * threads remain.
 */
public class saveFileService extends Service {
    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */

    public class LocalBinder extends Binder implements IsaveFileService {
    	@Override
		public saveFileService getService() {
            return saveFileService.this;
        }
    	@Override
        public void saveFile(Handler picHandler, View mPreview, byte[] tempData, Uri outputPictureUri,
        		Context context, Boolean dialogEditShown, LB_Services locationClass,
        		int mLastOrientation, Boolean whiteBalanceSet, Boolean customDirectory, 
        		String jpegQuality, int zoomProgress, Camera.Size pictureSize, int returnCode) {
        	
        	// Each call replaces the target handler, so messages from threads that are still
        	// running go to the latest caller's handler.
        	outgoingHandler=picHandler;
        	// the thread reports back through incomingHandler
        	Thread thread = new saveFileThread(incomingHandler, mPreview, tempData, outputPictureUri,
            		context, dialogEditShown, locationClass,
            		mLastOrientation, whiteBalanceSet, customDirectory, 
            		jpegQuality, zoomProgress, pictureSize, returnCode );
        
        	thread.setDaemon(false);
        	thread.start();
        	// The count drops only when a thread sends its final what==2 message, so every thread
        	// must send that message exactly once.
        	currentThreads++;
        }
    }
 
    /* 
     * This is the object that receives interactions from clients.
     */
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager mNM;
    private Handler outgoingHandler;
    /**
     * These signatures match startForeground(int, Notification) and stopForeground(boolean).
     * Looking them up by reflection lets the class run on platforms that lack them.
     */
    private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    private Method mStartForeground;
    private Method mStopForeground;
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private int serviceString=0;
    private int serviceIcon =0;
    private int serviceTitle =0;
    private int currentThreads=0;

    @Override
    public IBinder onBind(Intent intent) {
    	Log.v("Popcrowd Software","service onBind saveFileService ");
        return mBinder;
    }

    @Override
    public void onCreate() {
    	Resources resources;
    	String packageName;
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // symbol and title for notification
        resources= getApplicationContext().getResources();
        packageName = getApplicationContext().getPackageName();
        // getIdentifier returns 0 when no resource has this name, and getText(0) then throws
        // Resources.NotFoundException.
        serviceTitle = resources.getIdentifier("app_name","string",packageName);
        serviceString= resources.getIdentifier("service_start","string",packageName);
        serviceIcon  = resources.getIdentifier("status_save","drawable",packageName);
        
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
    }

    @Override
    public void onDestroy() {
    	outgoingHandler=null;
    	Log.v("Popcrowd Software","service Destroyed saveFileService ");
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	showNotificationandForeground(serviceIcon,serviceString,serviceTitle);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Popcrowd Software", "Received start id " + startId + ": " + intent);
        showNotificationandForeground(serviceIcon,serviceString,serviceTitle);
        // START_NOT_STICKY means the system does not restart the service after killing it. A save
        // that is cut off is not resumed.
        return START_NOT_STICKY;
    }

   
    private void showNotificationandForeground(int serviceIcon,int serviceString,int serviceTitle) {
        // set the icon, scrolling text and timestamp
    	CharSequence text = getText(serviceString);
    	CharSequence title= getText(serviceTitle);
        Notification notification = new Notification(serviceIcon, text,
                System.currentTimeMillis());
        
        // The PendingIntent for when the user selects this notification: it brings the app back
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, title, text, contentIntent);
        
        // Send the notification.
        startForegroundCompat(17, notification);
    }
    
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                Log.w("Popcrowd Software", "Unable to invoke startForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.w("Popcrowd Software", "Unable to invoke startForeground", e);
            }
            return;
        }

        // Fall back on the old API.
        setForeground(true);
        // On the old API, setting the foreground state and posting the notification are separate
        // steps.
        mNM.notify(id, notification);
    }

    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                Log.w("Popcrowd Software", "Unable to invoke stopForeground", e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                Log.w("Popcrowd Software", "Unable to invoke stopForeground", e);
            }
            return;
        }

        // Fall back on the old API; cancel before changing the foreground state.
        mNM.cancel(id);
        setForeground(false);
    }
    // Handler that receives messages from the thread
    private Handler incomingHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
        	// now send the message out...
        	Message message= new Message();
        	// The Looper recycles msg after handleMessage returns, so a copy is sent on instead of
        	// the original.
        	message.copyFrom(msg);
        	if (msg.what==2){
        		currentThreads--;
        	}
        	outgoingHandler.sendMessage(message);
        	// Only the final message of the last running thread brings the count to zero. The
        	// service then leaves the foreground and stops.
        	if (currentThreads ==0){
        		stopForegroundCompat(17);
        		stopSelf();
        	}
        }
    };
}
