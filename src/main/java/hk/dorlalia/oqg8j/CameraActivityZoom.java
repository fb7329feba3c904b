/*
 * Runs a camera screen. A SurfaceView preview sits under a ViewAnimator that holds four overlays:
 * save, camera controls, filters and settings. Touch, camera, centre, volume and trackball input
 * start a shot through startPicture, which runs optional autofocus and then takePicture.
 * ShutterCallback schedules an automatic save and shows the save screen, while PictureCallback
 * stores the JPEG bytes in tempData and carries out any save, edit or delete chosen before they
 * arrived. saveImage hands the bytes to a bound save service, whose picHandler messages report
 * errors, success and the saved Uri, after which the activity may return that Uri to its caller or
 * share it.
 */
package hk.dorlalia.oqg8j;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import au.spnb.FraiAgent;

import com.welsalin.commons.CameraProbe;
import com.welsalin.commons.IsaveFileService;
import com.welsalin.commons.LB_Services;
import com.welsalin.commons.PrefScreen;
import com.welsalin.commons.saveFileService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The suppression covers the deprecated android.hardware.Camera API, showDialog and
 * ImageButton.setAlpha(int), all used below.
 */
@SuppressWarnings("deprecation")
public final class CameraActivityZoom extends Activity {
	
	/**
	 * Request code the video button passes to startActivityForResult; onActivityResult compares
	 * the returned code with it, the Integer unboxing to 0 for that comparison.
	 */
	static final Integer ACTIVITY_VIDEORETURN = 0;
	
	/**
	 * Ids dispatched by onCreateDialog. DIALOG_SAVING is an indeterminate progress dialog that
	 * picHandler removes once an edit save finishes. DIALOG_UPGRADE is the upgrade prompt.
	 * DIALOG_YES_NO is a non-cancelable text entry that closes the activity on a wrong entry.
	 * DIALOG_ISO and DIALOG_METER are single-choice pickers that write straight to the camera
	 * parameters.
	 */
	private final int DIALOG_SAVING = 0, DIALOG_UPGRADE = 1, DIALOG_YES_NO = 2, DIALOG_ISO = 3, DIALOG_METER = 4;
	
	//CAMERA 
	public Intent i = new Intent();
	
	/**
	 * picTaken means JPEG bytes sit in tempData awaiting save or delete. It decides whether the
	 * save, edit and delete buttons act at once or set a dialog*Shown flag that PictureCallback
	 * acts on later. While selftimerSelect is true, startPicture only closes the input gate and
	 * starts nothing.
	 */
	public Boolean picTaken = false,selftimerSelect = false,savedFile = false,trackBallEnable = true;
	/**
	 * sendPic asks picHandler to share the next saved Uri. setupButtons sets screenLong when the
	 * landscape layout is in use, which moves the flash and video controls from the options menu
	 * onto on-screen buttons.
	 */
	public Boolean autoFocusEnable = true,sendPic = false,screenLong = false;
	/**
	 * With showPreview false, setupZoomIndicator forces delaySaveTime to 0, so the save screen is
	 * skipped. dialogSaveShown records a save request made before the JPEG arrived. cameraError
	 * makes onResume and surfaceCreated skip preview setup.
	 */
	public Boolean showPreview = true, cameraError = false,dialogSaveShown=false;
	/**
	 * dialogDeleteShown is the delete counterpart of dialogSaveShown and is cleared by
	 * startPicture. cameraInUse tracks whether this activity holds an open camera, so the release
	 * paths skip a camera already released.
	 */
	public Boolean dialogDeleteShown=false,customDirectory=false,cameraInUse=false;
	/**
	 * dialogEditShown marks a save whose result is returned to the caller; it is passed to the
	 * save service and checked in picHandler. fxButton adds a flag to that result.
	 */
	public Boolean dialogEditShown = false, readyForButton = false, fxButton  = false;
	/**
	 * sceneSet is true while any scene other than the first is chosen, and it disables the flash
	 * menu item. muteSet remembers that this activity muted the system stream, so it unmutes only
	 * what it muted.
	 */
	public Boolean sceneSet= false, shutterSound = true, muteSet=false, frontCamera = false,savingFile=false;
	/**
	 * whiteBalanceSet is true for any white balance but the first and is passed to the save
	 * service. cycleAF tells autoFocusCallback that focus was run only to toggle autofocus, not to
	 * shoot.
	 */
	public Boolean whiteBalanceSet = false, cycleAF = false;
	
	public Boolean fineLocation,locationEnabled;
	/**
	 * Passed through to the save service on each save; reset to 0 when picHandler receives error
	 * message 666.
	 */
	private int returnCode;
	
	private SeekBar brtBar, conBar, shpBar, satBar, zoomBar, expBar;
	
	private TextView scenes, filterswhite, filterseffects;
	private String TAG="Acme Labs";
	
	private String zoomMax;
	private int zoomMaxLevel;
	/**
	 * lowlightMode is 1 while the low-light menu toggle has set the highest ISO value, and 0
	 * otherwise.
	 */
	private int selftimeDelay = 0, currentCountdown=0,lowlightMode=0;
	/**
	 * setupZoomIndicator sets delaySaveTime: the seconds before ShutterCallback's scheduled save,
	 * -1 for no automatic save, 0 to stay on the camera screen. The hint counters are persisted so
	 * each hint stops after a few showings. currentISO and currentMeter index into the probe's
	 * value arrays and preselect the picker dialogs.
	 */
	private int delaySaveTime = 10, camHint=0, picWizHint =0, currentISO = 0, currentMeter =1, upgradeHint =0;
	
	/**
	 * Last device orientation in degrees from the orientation listener, -1 until it reports. It
	 * goes to the save service and into the edit result.
	 */
	private int mLastOrientation = -1;
	
	private String volumeFunction = "picture",touchFunction = "long" ;
	private String jpegQuality, photoRes, delaySave;
	/**
	 * 0 auto, 1 on, 2 torch, 3 off, the order cycleFlash steps through. onPause stores it shifted
	 * back one step.
	 */
	private int flashMode;
		  
	private LB_Services locationClass;
	
	/**
	 * Display size in pixels, filled in onCreate and used to pick the largest 4:3 preview size
	 * that fits.
	 */
	private Point screenSize = new Point(), picOrigin = new Point();
	
	private Preview mPreview;
    private Camera mCamera;
    private Camera.Parameters mCameraParams;
    private SurfaceHolder mHolder;
    /**
     * Children by index: 0 save screen, 1 camera controls, 2 filters, 3 settings, added in that
     * order in onCreate. getDisplayedChild checks in onKeyDown and the listeners rely on this
     * order.
     */
    private ViewAnimator panelAnim;
    private RelativeLayout panel;
    private View xmlView, filtersView, camerasaveView, settingsView, passwordView;
    private TimePickerDialog timeDialog;
    private OrientationEventListener mOrientationListener;
    /**
     * Save service binder, set in onServiceConnected and cleared only when the connection is lost.
     */
    private IsaveFileService myService;
    
    private ImageButton filtersbutton, settingsButton, cameraSaveButton, cameraShareButton;
    private ImageButton switchButton, afButton, flashButton, videoButton, locationButton;
    private ImageButton cameraEditButton, cameraDeleteButton, galleryButton;
    private ImageButton isoButton, meterButton;
    
    private Bitmap mBitmap;
    private Uri outputPictureUri;
    /**
     * JPEG bytes from PictureCallback awaiting the save service. picHandler clears them on any
     * reply, and a delete chosen before arrival clears them too.
     */
    private byte[] tempData;
    
    private String  errorString;
    
    private MenuItem flashMenu;
    
    private CameraProbe cameraProbe;

    private ViewAnimator flipView;
    private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	private Handler handler,soundHandler,timerHandler, countdownHandler;
	
	//Animations for indicator
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	
    /**
     * Fling thresholds in pixels and pixels per second. A horizontal move of more than 60 px at
     * more than 100 px/s changes panel, unless the vertical drift exceeds 350 px.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_MAX_OFF_PATH = 350;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    
    private String OutputFile,password;
    private Message message;
	private int ySize;
	private int xSize;
    
	/**
	 * Menu ids are offsets from Menu.FIRST; they only need to be distinct, since
	 * onOptionsItemSelected switches on them.
	 */
	private final int PREF_MENU_ID = Menu.FIRST;
	private final int TIMER_MENU_ID = Menu.FIRST+2;
	private final int LOWLIGHT_MENU_ID = Menu.FIRST+3;
	private final int FLASH_MENU_ID = Menu.FIRST+4;
	private final int VIDEO_MENU_ID = Menu.FIRST+11;
	private final int UPGRADE_MENU_ID = Menu.FIRST+12;
	
	 /**
	  * With autofocus on, autoFocusCallback takes the shot later, once focus succeeds; without it,
	  * takePicture runs at once with the shutter and picture callbacks below. Clearing
	  * dialogDeleteShown stops a delete chosen during an earlier shot from discarding this one.
	  */
	 private void startPicture()
	    {
		 // readyForButton gates every capture input: touch, trackball, camera key, centre key and
		 // volume keys. It is reopened by a failed focus, by a focus or shot that throws, by
		 // picHandler messages 666, 17 and 1, by delete, by Back to the camera screen, and by
		 // choosing a filter value.
		 readyForButton = false;
	    	dialogDeleteShown = false;
	    	if(!selftimerSelect)
	    	{
	    		// Flash mode 1 lights the flash through x10FlashOn before focusing;
	    		// PictureCallback turns it off again once the picture arrives.
	    		if(flashMode == 1){cameraProbe.x10FlashOn(true, getApplicationContext());}
	    		
	    		if(autoFocusEnable)
	    		{
	    			try{
	    				mCamera.autoFocus(autoFocusCallback);
	    			}catch(Exception e) {
	    				FraiAgent.onError("Exception", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");
	    				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
	    				readyForButton = true;
	    			}catch(OutOfMemoryError e) {
	    				FraiAgent.onError("outOfMemory", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");
	    				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();				
	    				readyForButton = true;
	    				}
	    		}
	    		else
	    		{
	    			try{
	    				mCamera.takePicture(ShutterCallback, null, PictureCallback);
	    			}
	    			catch(Exception e) {
						FraiAgent.onError("Exception", "takePicture " + e.getLocalizedMessage(), "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
						readyForButton = true;
						}
						catch(OutOfMemoryError e) {
							FraiAgent.onError("outOfMemory", "takePicture " + e.getLocalizedMessage(), "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();				
							readyForButton = true;
							}
	    		
	    		}
	    	}
	    }
	 
		 /**
		  * Runs each time the menu opens, so the flash icon follows changes made by cycleFlash or
		  * a scene choice. The item is disabled while a scene other than the first is chosen,
		  * because scenes set their own flash mode.
		  */
		 @Override
		 public boolean onPrepareOptionsMenu(Menu menu)
		 {
			 super.onCreateOptionsMenu(menu);
			 
			 if(flashMenu != null)
	    		{
				 flashMenu.setEnabled(!sceneSet);
	    			switch(flashMode)
	    			{
	    			case 0:
	    				flashMenu.setIcon(R.drawable.flash_auto_icon);
	    				break;
	    			case 1:
	    				flashMenu.setIcon(R.drawable.flash_on_icon);
	    				break;
	    			case 2:
	    				flashMenu.setIcon(R.drawable.flash_torch_icon);
	    				break;
	    			case 3:
	    				flashMenu.setIcon(R.drawable.flash_off_icon);
	    				break;	
	    			}
	    			
	    		}	
			 return true;
		 }
		 	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
	    	
	    	System.gc();
	    	
	    	// Flash and video items are added only in the portrait layout; in landscape,
	    	// screenLong is true and on-screen buttons serve them instead. flashMenu stays null
	    	// when not added, and each later use checks for that.
	    	if(cameraProbe.flashEnabled() && !screenLong)
	    	{
	    		flashMenu = menu.add(Menu.NONE,FLASH_MENU_ID,Menu.NONE,R.string.menuitem_flash).setIcon(R.drawable.flash_auto_icon);
	    	}
	    	if(!screenLong)
	    	{
	    		menu.add(Menu.NONE, VIDEO_MENU_ID,	Menu.NONE, R.string.menuitem_video).setIcon(android.R.drawable.ic_menu_camera);
	    	}
	    	
	    	// The low-light toggle appears only when the probe reports ISO support.
	    	if(cameraProbe.isoEnabled())
	    	{
	    		menu.add(Menu.NONE, LOWLIGHT_MENU_ID,	Menu.NONE, R.string.menuitem_lowlight).setIcon(android.R.drawable.ic_menu_view);
	    	}
	    	menu.add(Menu.NONE,	PREF_MENU_ID, Menu.NONE, R.string.menuitem_prefs).setIcon(android.R.drawable.ic_menu_preferences);
	    	menu.add(Menu.NONE,	UPGRADE_MENU_ID, Menu.NONE, R.string.upgrade_now_title).setIcon(R.drawable.ui_upgrade);
    		if(sceneSet && !screenLong && flashMenu != null){flashMenu.setEnabled(false);}
    		
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = true;
	        switch (item.getItemId()) 
	        {
			case PREF_MENU_ID:
				Intent i = new Intent(this.getApplicationContext(), PrefScreen.class);
	            startActivity(i);
	            break;
			case UPGRADE_MENU_ID:
				showDialog(DIALOG_UPGRADE);
				break;
	        // Toggles between the last and the first entry of getIsoValues. With five values,
	        // low-light on picks index 4 and off picks index 0. Each change removes and re-sets
	        // the 'iso' key, then applies the whole parameter set.
	        case LOWLIGHT_MENU_ID:
	        	if(lowlightMode == 0)
	        	{
	        		currentISO = cameraProbe.getIsoValues().length-1;
	        		mCameraParams.remove("iso");
					mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
					mCamera.setParameters(mCameraParams);
					lowlightMode = 1;
					Toast.makeText(getApplicationContext(),	R.string.lowlight_status_on, Toast.LENGTH_SHORT).show();
	        	}
	        	else
	        	{
	        		currentISO=0;
			    	mCameraParams.remove("iso");
					mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
					mCamera.setParameters(mCameraParams);
					lowlightMode = 0;
					Toast.makeText(getApplicationContext(),	R.string.lowlight_status_off, Toast.LENGTH_SHORT).show();
	        	}
	        	 break;
	        case FLASH_MENU_ID:
	        	cycleFlash();
	            break;
	        // Starts a video recorder without releasing the camera and without asking for a
	        // result, unlike the video button.
	        case VIDEO_MENU_ID:
	        	Intent tmpIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    		tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		tmpIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	    		startActivity(tmpIntent);
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	        }
	        return result;
	    }

	    /**
	     * Advances the flash mode one step. It updates either the landscape button or the menu
	     * icon with a toast, and applies the camera flash keys. Every branch reopens
	     * readyForButton before the new mode is returned.
	     */
	    private  int cycleFlash()
	    {
	    	readyForButton = false;
	    	// Auto to on changes only flashMode and the icons. The parameters keep their current
	    	// flash keys, and startPicture lights the flash through x10FlashOn for mode 1.
	    	if (flashMode==0) // auto to on
	 		{
	 			if(screenLong){flashButton.setImageResource(R.drawable.ui_flash_on_button);}
	 			else 
	 			{
	 				if(flashMenu != null)
			    	{
	 				flashMenu.setIcon(R.drawable.flash_on_icon);
	 				Toast.makeText(getApplicationContext(),	R.string.flash_status_on, Toast.LENGTH_SHORT).show();
			    	}
	 			}
	 			flashMode=1;
	 			readyForButton = true;
	 		}
	 		else if (flashMode==1) //check for torch, otherwise force off
	 		{
	 			// Defaults for a camera without torch, which goes straight from on to off.
	 			int iconResInt = R.drawable.ui_flash_off_button, stringResInt = R.string.flash_status_off;
	 			int buttonResInt = R.drawable.ui_flash_off_button;
	 			
	 			if(cameraProbe.torchEnabled())
	 			{
	 				buttonResInt = R.drawable.ui_flash_torch_button;
	 				iconResInt = R.drawable.flash_torch_icon;
	 				stringResInt = R.string.flash_status_torch;
	 				flashMode=2;
	 				mCameraParams.remove("flash-mode");
					mCameraParams.set("flash-mode", "torch");
					mCamera.setParameters(mCameraParams);
					
	 			}
	 			else
	 			{
		 			flashMode=3;
		 			mCameraParams.remove("flash-mode");
					mCameraParams.set("flash-mode", "off");
					// Besides the standard flash-mode key, a 'flash-value' key is set from
					// samsungFlashValues so the two keys agree.
					mCameraParams.remove("flash-value");
					mCameraParams.set("flash-value", cameraProbe.samsungFlashValues("off"));
					mCamera.setParameters(mCameraParams);
	 			}
	 			
	 			if(screenLong){flashButton.setImageResource(buttonResInt);}
	 			else 
	 			{
	 				if(flashMenu != null)
			    	{
	 				flashMenu.setIcon(iconResInt);
		 			Toast.makeText(getApplicationContext(),	stringResInt, Toast.LENGTH_SHORT).show();
			    	}
	 			}
	 			
	 			readyForButton = true;
	 		
	 		}
	 		else if(flashMode==2)
	 		{
	 			if(screenLong){flashButton.setImageResource(R.drawable.ui_flash_off_button);}
	 			else 
	 			{
	 				if(flashMenu != null)
			    	{
	 				flashMenu.setIcon(R.drawable.flash_off_icon);
		 			Toast.makeText(getApplicationContext(),	R.string.flash_status_off, Toast.LENGTH_SHORT).show();
			    	}
	 			}
	 			flashMode=3;
	 			mCameraParams.remove("flash-value");
				mCameraParams.set("flash-value", cameraProbe.samsungFlashValues("off"));
	 			mCameraParams.remove("flash-mode");
				mCameraParams.set("flash-mode", "off");
				mCamera.setParameters(mCameraParams);
				readyForButton = true;
			}
	 		else if(flashMode==3)
	 		{
	 			// Without auto flash support, off jumps to on: flashMode becomes 0 and the
	 			// recursive call moves it to 1, only one level deep.
	 			if(!cameraProbe.autoFlashEnabled())
	 			{
	 				flashMode = 0;
	 				cycleFlash();
	 			}
	 			else
	 			{
	 				flashMode = 0;
	 				if(screenLong){flashButton.setImageResource(R.drawable.ui_flash_button);}
	 				else 
	 				{
	 					if(flashMenu != null)
				    	{
			 				Toast.makeText(getApplicationContext(), R.string.flash_status_auto, Toast.LENGTH_SHORT).show();
		 					flashMenu.setIcon(R.drawable.flash_auto_icon);
				    	}
	 				}
	 				mCameraParams.remove("flash-value");
					mCameraParams.set("flash-value", cameraProbe.samsungFlashValues("auto"));
					mCameraParams.remove("flash-mode");
					mCameraParams.set("flash-mode", "auto");
					mCamera.setParameters(mCameraParams);
					readyForButton = true;
	 			}
	 			
	 		}
			else {readyForButton = true;}
	    	return flashMode;
	    }
	    
	    
	/**
	 * Only the video request code is handled. An empty loop of twenty million steps runs on the
	 * main thread before returning; onResume follows and reopens the camera that the video button
	 * released.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	if(requestCode == ACTIVITY_VIDEORETURN) 
	    	{
	    		for(int x = 0; x < 20000000; x++){}
	    	}
	}
	   
	    
	    /**
	     * Maps the delay preference to delaySaveTime by substring checks in order, so later
	     * matches override earlier ones. '10' first matches '1' and then '10', giving 10; '20'
	     * matches '2' then '20', giving 20; '5' gives 5; '99' gives -1. An unmatched value keeps
	     * the default of 10.
	     */
	    private void setupZoomIndicator()
	    {
	    	if(showPreview)
	    	{
		    	delaySaveTime =10;
		    	if(delaySave.contains("99")){delaySaveTime=-1;}
	    		if(delaySave.contains("1")){delaySaveTime=1;}
		    	if(delaySave.contains("2")){delaySaveTime=2;}
		    	if(delaySave.contains("5")){delaySaveTime=5;}
		    	if(delaySave.contains("10")){delaySaveTime=10;}
		    	if(delaySave.contains("20")){delaySaveTime=20;}
	    	}
	    	else{delaySaveTime=0;}
	    	readyForButton = true;
	    }
	    
		   /**
		    * Wires the overlay buttons to the camera's reported capabilities. Unsupported controls
		    * are blanked or hidden, supported ones get listeners, and up to ten effect, scene and
		    * white-balance values are laid onto fixed button slots. It also detects the landscape
		    * layout, restores the flash mode through cycleFlash and restores the sliders from
		    * preferences.
		    */
		   private void setupButtons()
		{
			 
			filtersbutton = (ImageButton) findViewById(R.id.filtersbutton);
			// The filters and settings buttons both use filtersButtonListener, which tells them
			// apart by id. When no relevant feature is supported, the button shows an empty image
			// and its label is hidden.
			if(cameraProbe.effectEnabled() || cameraProbe.whiteBalEnabled() || cameraProbe.sceneEnabled())
			{
				filtersbutton.setAlpha(200);
				filtersbutton.setOnClickListener(filtersButtonListener);
			}
			else
			{
				filtersbutton.setImageResource(R.drawable.empty);
				TextView temp = ((TextView) findViewById(R.id.filterstext));
				temp.setVisibility(View.GONE);
			}
			
			settingsButton = (ImageButton) findViewById(R.id.settingsbutton);
			if(cameraProbe.brtEnabled() || cameraProbe.shpEnabled() || cameraProbe.conEnabled() ||
					cameraProbe.expEnabled() || cameraProbe.satEnabled() || cameraProbe.isoEnabled() 
					|| cameraProbe.meterEnabled())
			{
				settingsButton.setAlpha(200);
				settingsButton.setOnClickListener(filtersButtonListener);
			}
			else
			{
				settingsButton.setImageResource(R.drawable.empty);
				TextView temp = ((TextView) findViewById(R.id.settingstext));
				temp.setVisibility(View.GONE);
			}
					
			// Ten fixed slots per category, so values beyond the tenth are never shown. Slot n
			// holds value n, which the value listeners rely on when they read tmpArray.get(n).
			Integer[] effectButtonTextIds = new Integer[10];
			effectButtonTextIds[0] = R.id.effectbutton1text;
			effectButtonTextIds[1] = R.id.effectbutton2text;
			effectButtonTextIds[2] = R.id.effectbutton3text;
			effectButtonTextIds[3] = R.id.effectbutton4text;
			effectButtonTextIds[4] = R.id.effectbutton5text;
			effectButtonTextIds[5] = R.id.effectbutton6text;
			effectButtonTextIds[6] = R.id.effectbutton7text;
			effectButtonTextIds[7] = R.id.effectbutton8text;
			effectButtonTextIds[8] = R.id.effectbutton9text;
			effectButtonTextIds[9] = R.id.effectbutton10text;
			       
			Integer[] effectButtonIds = new Integer[10];
			effectButtonIds[0] = R.id.effectbutton1;
			effectButtonIds[1] = R.id.effectbutton2;
			effectButtonIds[2] = R.id.effectbutton3;
			effectButtonIds[3] = R.id.effectbutton4;
			effectButtonIds[4] = R.id.effectbutton5;
			effectButtonIds[5] = R.id.effectbutton6;
			effectButtonIds[6] = R.id.effectbutton7;
			effectButtonIds[7] = R.id.effectbutton8;
			effectButtonIds[8] = R.id.effectbutton9;
			effectButtonIds[9] = R.id.effectbutton10;
			
			Integer[] whiteButtonTextIds = new Integer[10];
			whiteButtonTextIds[0] = R.id.whitebutton1text;
			whiteButtonTextIds[1] = R.id.whitebutton2text;
			whiteButtonTextIds[2] = R.id.whitebutton3text;
			whiteButtonTextIds[3] = R.id.whitebutton4text;
			whiteButtonTextIds[4] = R.id.whitebutton5text;
			whiteButtonTextIds[5] = R.id.whitebutton6text;
			whiteButtonTextIds[6] = R.id.whitebutton7text;
			whiteButtonTextIds[7] = R.id.whitebutton8text;
			whiteButtonTextIds[8] = R.id.whitebutton9text;
			whiteButtonTextIds[9] = R.id.whitebutton10text;
			
			Integer[] whiteButtonIds = new Integer[10];
			whiteButtonIds[0] = R.id.whitebutton1;
			whiteButtonIds[1] = R.id.whitebutton2;
			whiteButtonIds[2] = R.id.whitebutton3;
			whiteButtonIds[3] = R.id.whitebutton4;
			whiteButtonIds[4] = R.id.whitebutton5;
			whiteButtonIds[5] = R.id.whitebutton6;
			whiteButtonIds[6] = R.id.whitebutton7;
			whiteButtonIds[7] = R.id.whitebutton8;
			whiteButtonIds[8] = R.id.whitebutton9;
			whiteButtonIds[9] = R.id.whitebutton10;
						
			Integer[] sceneButtonTextIds = new Integer[10];
			sceneButtonTextIds[0] = R.id.scenebutton1text;
			sceneButtonTextIds[1] = R.id.scenebutton2text;
			sceneButtonTextIds[2] = R.id.scenebutton3text;
			sceneButtonTextIds[3] = R.id.scenebutton4text;
			sceneButtonTextIds[4] = R.id.scenebutton5text;
			sceneButtonTextIds[5] = R.id.scenebutton6text;
			sceneButtonTextIds[6] = R.id.scenebutton7text;
			sceneButtonTextIds[7] = R.id.scenebutton8text;
			sceneButtonTextIds[8] = R.id.scenebutton9text;
			sceneButtonTextIds[9] = R.id.scenebutton10text;
						
			Integer[] sceneButtonIds = new Integer[10];
			sceneButtonIds[0] = R.id.scenebutton1;
			sceneButtonIds[1] = R.id.scenebutton2;
			sceneButtonIds[2] = R.id.scenebutton3;
			sceneButtonIds[3] = R.id.scenebutton4;
			sceneButtonIds[4] = R.id.scenebutton5;
			sceneButtonIds[5] = R.id.scenebutton6;
			sceneButtonIds[6] = R.id.scenebutton7;
			sceneButtonIds[7] = R.id.scenebutton8;
			sceneButtonIds[8] = R.id.scenebutton9;
			sceneButtonIds[9] = R.id.scenebutton10;
					
			ArrayList<String> tmp = cameraProbe.getEffectValues();
			int count = 0;
			if(cameraProbe.effectEnabled())
			{
				try{
					// Each supported value gets a listener and a label. An empty value makes
					// substring throw, which is caught and ends filling at that slot.
					for(String t: tmp)
					{
						ImageButton tmpButt = (ImageButton) findViewById(effectButtonIds[count]);
						tmpButt.setOnClickListener(filtersEffectsButtonListener);
						tmpButt.setAlpha(200);
						TextView tmpText = (TextView) findViewById(effectButtonTextIds[count]);
						// The label is the value with its first letter upper-cased, cut by
						// stringChop to 12 characters.
						tmpText.setText(cameraProbe.stringChop(t.substring(0,1).toUpperCase()+t.substring(1),12));
						count++;
						if(count==10){break;}
					}
					
				}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupEff " + e.getMessage(), Build.DEVICE);
					}
				catch (Exception e) {FraiAgent.onError("Exception", "setupEff " + e.getMessage(), Build.DEVICE);
					}
			}
			// Blanks the slots left after the values, or all ten when effects are unsupported.
			// count carries on from the filling loop, so a camera with 3 effects blanks slots 3 to
			// 9.
			while(count< 10)
			{
				try
				{
					ImageButton tmpButt = (ImageButton) findViewById(effectButtonIds[count]);
					tmpButt.setImageResource(R.drawable.empty);
					TextView tmpText = (TextView) findViewById(effectButtonTextIds[count]);
					tmpText.setVisibility(View.GONE);
					count++;
				}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupEff2 " + e.getMessage(), Build.DEVICE);
					break;}
				catch (Exception e) {FraiAgent.onError("Exception", "setupEff2 " + e.getMessage(), Build.DEVICE);
					break;}
			}
			
			tmp = cameraProbe.getSceneValues();
			count = 0;
			if(cameraProbe.sceneEnabled())
			{
			
				try {
					for(String t: tmp)
					{
						ImageButton tmpButt = (ImageButton) findViewById(sceneButtonIds[count]);
						tmpButt.setOnClickListener(scenesButtonListener);
						tmpButt.setAlpha(200);
						TextView tmpText = (TextView) findViewById(sceneButtonTextIds[count]);
						tmpText.setText(cameraProbe.stringChop(t.substring(0,1).toUpperCase()+t.substring(1), 12));
						count++;
						if(count==10){break;}
					}
					
				}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupScn " + e.getMessage(), Build.DEVICE);
					}
				catch (Exception e) {FraiAgent.onError("Exception", "setupScn " + e.getMessage(), Build.DEVICE);
					}
				// Scene slots are blanked only inside the supported branch, because setupFlipper
				// inflates the scenes screen holding these buttons only when scenes are supported.
				while(count<10)
				{
					try
					{
						ImageButton tmpButt = (ImageButton) findViewById(sceneButtonIds[count]);
						tmpButt.setImageResource(R.drawable.empty);
						TextView tmpText = (TextView) findViewById(sceneButtonTextIds[count]);
						tmpText.setVisibility(View.GONE);
						count++;
					}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupScn2 " + e.getMessage(), Build.DEVICE);
						break;}
					catch (Exception e) {FraiAgent.onError("Exception", "setupScn2 " + e.getMessage(), Build.DEVICE);
						break;}
				}
			}
			
			tmp = cameraProbe.getWhiteBalValues();
			count = 0;
			if(cameraProbe.whiteBalEnabled())
			{
				try {
					for(String t: tmp)
					{
						ImageButton tmpButt = (ImageButton) findViewById(whiteButtonIds[count]);
						tmpButt.setOnClickListener(filtersWhiteButtonListener);
						tmpButt.setAlpha(200);
						TextView tmpText = (TextView) findViewById(whiteButtonTextIds[count]);
						tmpText.setText(cameraProbe.stringChop(t.substring(0,1).toUpperCase()+t.substring(1),12));
						count++;
						if(count==10){break;}
					}
				}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupWht " + e.getMessage(), Build.DEVICE);
					}
				catch (Exception e) {FraiAgent.onError("Exception", "setupWht " + e.getMessage(), Build.DEVICE);
					}
			}
			while(count<10)
			{
				try
				{
					ImageButton 
					tmpButt = (ImageButton) findViewById(whiteButtonIds[count]);
					tmpButt.setImageResource(R.drawable.empty);
					TextView tmpText = (TextView) findViewById(whiteButtonTextIds[count]);
					tmpText.setVisibility(View.GONE);
					count++;
				}catch (java.lang.ArrayIndexOutOfBoundsException e) {FraiAgent.onError("ArrayIndex", "setupWht2 " + e.getMessage(), Build.DEVICE);
					break;}
				catch (Exception e) {FraiAgent.onError("Exception", "setupWht2 " + e.getMessage(), Build.DEVICE);
					break;}
			}
	
			// Shares editButtonListener with the edit button. The listener sets fxButton only for
			// this id, and picHandler passes it on in the result.
			ImageButton camerapicwizbutton = (ImageButton) findViewById(R.id.camerapicwizbutton);
			camerapicwizbutton.setOnClickListener(editButtonListener);
			camerapicwizbutton.setAlpha(200);
			
			//main Camera Screen Buttons
			cameraSaveButton = ((ImageButton) findViewById(R.id.camerasavebutton));
			cameraSaveButton.setOnClickListener(saveButtonListener) ;
			cameraSaveButton.setAlpha(255);
			cameraEditButton = ((ImageButton) findViewById(R.id.cameraeditbutton));
			cameraEditButton.setOnClickListener(editButtonListener) ;
			cameraEditButton.setAlpha(255);
			
			cameraDeleteButton = ((ImageButton) findViewById(R.id.cameradeletebutton));
			cameraDeleteButton.setOnClickListener(deleteButtonListener) ;
			cameraDeleteButton.setAlpha(255);
			
			// Share uses the save listener, which sets sendPic for this id so the saved Uri is
			// shared when picHandler receives it.
			cameraShareButton = ((ImageButton) findViewById(R.id.camerasharebutton));
			cameraShareButton.setOnClickListener(saveButtonListener) ;
			cameraShareButton.setAlpha(255);

			galleryButton = (ImageButton) findViewById(R.id.gallerybutton);
			galleryButton.setOnClickListener(galleryButtonListener);
			
			
			afButton = (ImageButton) findViewById(R.id.afbutton);
			afButton.setOnClickListener(cameraScreenButtonListener);
			if(autoFocusEnable){afButton.setImageResource(R.drawable.ui_auto_focus_active);}
			
			switchButton = (ImageButton) findViewById(R.id.frontcamerabutton);
			
			
			// the video button only exists in the landscape layout
			ImageButton temp = (ImageButton) findViewById(R.id.videobutton);
			if(temp!=null)
			{
				// screenLong moves flash and video onto these buttons and keeps them out of the
				// options menu.
				screenLong = true;
				videoButton = (ImageButton) findViewById(R.id.videobutton);
				videoButton.setOnClickListener(cameraScreenButtonListener);
				
				flashButton = (ImageButton) findViewById(R.id.flashbutton);
				flashButton.setOnClickListener(cameraScreenButtonListener);
				if(!cameraProbe.flashEnabled()){flashButton.setImageResource(R.drawable.empty);}
			}
			
			// cycleFlash advances the stored mode one step. onPause saved the mode shifted back
			// one step, so this call brings back the mode that was active.
			if(cameraProbe.flashEnabled()){cycleFlash();}
			
			filterseffects = ((TextView) findViewById(R.id.filterseffects));
			
			filterswhite = ((TextView) findViewById(R.id.filterswhite));
			scenes = ((TextView) findViewById(R.id.scenes));
			
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Brightness and exposure share the brtBar slot. Exposure alone relabels it and keeps
			// it as expBar; brightness alone keeps it as brtBar; neither hides it. A hidden
			// slider's field is set to null, which onPause checks before saving progress.
			if(cameraProbe.expEnabled() && !cameraProbe.brtEnabled())
			{
				expBar = (SeekBar) findViewById(R.id.brtBar);
				expBar.setOnSeekBarChangeListener(settingsBarListener);
				expBar.setProgress(sharedPref.getInt("expSetting", 5));
				TextView label = ((TextView) findViewById(R.id.brtText));
				label.setText(R.string.exposure);
			}
			
			if(cameraProbe.brtEnabled() && !cameraProbe.expEnabled())
			{
				
				brtBar = (SeekBar) findViewById(R.id.brtBar);
				brtBar.setOnSeekBarChangeListener(settingsBarListener);
				brtBar.setProgress(sharedPref.getInt("brtSetting", 5));
			}
			if(!cameraProbe.brtEnabled() && !cameraProbe.expEnabled())
			{
				brtBar = (SeekBar) findViewById(R.id.brtBar);
				brtBar.setVisibility(View.GONE);
				brtBar=null;
				TextView label = ((TextView) findViewById(R.id.brtText));
				label.setVisibility(View.GONE);
			}
			if(cameraProbe.satEnabled())
			{
				satBar = (SeekBar) findViewById(R.id.satBar);
				satBar.setOnSeekBarChangeListener(settingsBarListener);
				satBar.setProgress(sharedPref.getInt("satSetting", 5));
			}
			else
			{
				satBar = (SeekBar) findViewById(R.id.satBar);
				satBar.setVisibility(View.GONE);
				satBar=null;
				TextView label = ((TextView) findViewById(R.id.satText));
				label.setVisibility(View.GONE);
			}
			if(cameraProbe.conEnabled())
			{
				conBar = (SeekBar) findViewById(R.id.conBar);
				conBar.setOnSeekBarChangeListener(settingsBarListener);
				conBar.setProgress(sharedPref.getInt("conSetting", 5));
			}
			else
			{
				conBar = (SeekBar) findViewById(R.id.conBar);
				conBar.setVisibility(View.GONE);
				conBar=null;
				TextView label = ((TextView) findViewById(R.id.conText));
				label.setVisibility(View.GONE);
			}
			if(cameraProbe.shpEnabled())
			{
				shpBar = (SeekBar) findViewById(R.id.shpBar);
				shpBar.setOnSeekBarChangeListener(settingsBarListener);
				shpBar.setProgress(sharedPref.getInt("shpSetting", 5));
			}
			else
			{
				shpBar = (SeekBar) findViewById(R.id.shpBar);
				shpBar.setVisibility(View.GONE);
				shpBar=null;
				TextView label = ((TextView) findViewById(R.id.shpText));
				label.setVisibility(View.GONE);
			}
			
			//LOWLIGHT
			if(cameraProbe.isoEnabled())
			{
				isoButton =(ImageButton) findViewById(R.id.isobutton);
				isoButton.setOnClickListener(cameraScreenButtonListener);
			}
			else
			{
				temp = (ImageButton) findViewById(R.id.isobutton);
				temp.setVisibility(View.GONE);
				TextView label = ((TextView) findViewById(R.id.isobuttontext));
				label.setVisibility(View.GONE);
			}
			
			//METER
			if(cameraProbe.meterEnabled())
			{
				meterButton =(ImageButton) findViewById(R.id.meterbutton);
				meterButton.setOnClickListener(cameraScreenButtonListener);
			}
			else
			{
				temp = (ImageButton) findViewById(R.id.meterbutton);
				temp.setVisibility(View.GONE);
				TextView label = ((TextView) findViewById(R.id.meterbuttontext));
				label.setVisibility(View.GONE);
			}
			
			// The camera switch button is hidden in the landscape layout.
			if(screenLong){switchButton.setVisibility(View.GONE);}
			
			// setupZoomIndicator reads delaySave, so onCreate must read that preference before
			// calling this method.
			readyForButton=true;
			setupZoomIndicator();
		}
		
		   
/**
 * Long press captures. onCreate and prefChangeListener install either this or ShortClickListener
 * on the preview, according to the touch preference. Returning true consumes the long press, so no
 * click follows it.
 */
private View.OnLongClickListener LongClickListener = new View.OnLongClickListener()
{
	 public boolean onLongClick(View v)
    {
		if(readyForButton){startPicture();} 
		return true;
    }
};

private View.OnClickListener ShortClickListener = new View.OnClickListener()
{
	 public void onClick(View v)
    {
		if(readyForButton){startPicture();} 
		
    }
};

/**
 * The activity calls this once per id and reuses the dialog on later showDialog calls until
 * removeDialog, so the choice lists keep the values and selection they were built with. picHandler
 * removes DIALOG_SAVING so each edit gets a fresh one.
 */
@Override
protected Dialog onCreateDialog(int id) {
	
	switch (id) {
	case DIALOG_UPGRADE: {
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		
	    alertbox.setIcon(R.drawable.icon_pro_zoom);
		alertbox.setTitle(R.string.upgrade_now_title);
	    alertbox.setMessage(R.string.upgrade_now_msg);
	    
	    // opens the market search for the full version
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface arg0, int arg1) {
    		String MY_MARKET_APP = "Acme";
		 Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	     marketLaunch.setData(Uri.parse("market://search?q=" + MY_MARKET_APP));
	     startActivity(marketLaunch);
    	}
    };
	    alertbox.setPositiveButton(R.string.check_ok, listener);
	    alertbox.setNegativeButton(R.string.check_later, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        	// Later shows the capture hint at most three times across runs, counting in
	        	// camHint and saving the count at once.
	        	if(camHint < 3)
		  	   	 {
		  	    		Toast hint = Toast.makeText(getApplicationContext(), R.string.takepicture, Toast.LENGTH_LONG);
		  	    		hint.setGravity(Gravity.TOP|Gravity.LEFT, 20, 200);
		  	    		hint.show();
		  	    		camHint++;
						//Save Value for next start!
				  	  	     SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				  	  	     SharedPreferences.Editor editor = sharedPref.edit();
				  	  	     editor.putInt("camHint", camHint);
				  	  	     editor.commit();
		  	    	}
	            }
	    });
		
		return alertbox.create();
		}

	// The dialog is non-cancelable, so OK is the only way out: the activity finishes unless the
	// entered text contains the expected phrase.
	case DIALOG_YES_NO:
		 passwordView = LayoutInflater.from(this).inflate(R.layout.paint_text_entry, null);
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("Enter Password for this Developer only app");
		 builder.setView(passwordView);
		 builder.setCancelable(false);
		 final EditText textElement = (EditText)passwordView.findViewById(R.id.textfield);
		 
		 builder.setPositiveButton(R.string.painttextenterok , new DialogInterface.OnClickListener()
		 {
	            public void onClick(DialogInterface dialog, int whichButton)
                { 
	               if(!textElement.getText().toString().contains("qwerty"))
	            	{
	            	   finish();
	            	}
	            }
         });
		 return builder.create();
				
		// Choosing an ISO value clears lowlightMode, so the next low-light menu toggle goes to the
		// highest value again.
		case DIALOG_ISO:
		return new AlertDialog.Builder(this)
		.setTitle(R.string.menuitem_iso)
		.setSingleChoiceItems(cameraProbe.getIsoValues(), currentISO, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentISO=which;
				lowlightMode=0;
		    	mCameraParams.remove("iso");
				mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
				mCamera.setParameters(mCameraParams);
				dialog.dismiss();			
				}
			}).create();
		
		case DIALOG_METER:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.menuitem_meter)
			.setSingleChoiceItems(cameraProbe.getMeterValues(), currentMeter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					currentMeter=which;
			    	mCameraParams.remove("meter-mode");
					mCameraParams.set("meter-mode", cameraProbe.getMeterValues()[currentMeter]);
					mCamera.setParameters(mCameraParams);
					dialog.dismiss();			
					}
				}).create();
	// Shown while an edit save runs; picHandler removes it when the saved Uri arrives.
	case DIALOG_SAVING:
		ProgressDialog tmpDialog = new ProgressDialog(this);
			tmpDialog.setMessage(this.getString(R.string.savingpicture));
			tmpDialog.setIndeterminate(true);
			tmpDialog.setCancelable(true);
		return tmpDialog;
	}
	
	return null;
}

	/**
	 * Handles the camera screen's switch, video, flash, ISO, meter and autofocus buttons. Only
	 * flash and autofocus respect the capture gate.
	 */
	private View.OnClickListener cameraScreenButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.frontcamerabutton:
				switchCamera();
				break;
			case R.id.videobutton:
				// The camera is released before another app records video. With cameraInUse false,
				// onResume reopens it on return.
				if(cameraInUse)
	    		{
	    			mCamera.stopPreview();
	    			mCamera.release();
	    			mCamera=null;
	    			cameraInUse=false;
	    		}
	    		
				Intent tmpIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    		tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivityForResult(tmpIntent,ACTIVITY_VIDEORETURN);
				break;
			case R.id.flashbutton:
				if(readyForButton){cycleFlash();}
				break;
			case R.id.isobutton:
				showDialog(DIALOG_ISO);
				break;
			case R.id.meterbutton:
				showDialog(DIALOG_METER);
				break;
			// Toggles autofocus and runs one focus with cycleAF set, so autoFocusCallback reopens
			// the gate instead of shooting. If autoFocus throws, the gate and cycleAF are reset
			// here.
			case R.id.afbutton:
				if(readyForButton)
		    	{
					readyForButton = false;
		    		if(autoFocusEnable)
		    		{
		    			autoFocusEnable = false;
		    			afButton.setImageResource(R.drawable.ui_auto_focus);
		    		}
		    		else
		    		{
		    			autoFocusEnable = true;
		    			afButton.setImageResource(R.drawable.ui_auto_focus_active);
		    		}
		    		try{
		    			cycleAF = true;
		    			mCamera.autoFocus(autoFocusCallback);
		    		}catch(Exception e) {FraiAgent.onError("Exception", "autoFocus " + e.getLocalizedMessage(), "CameraActivity"); readyForButton = true; cycleAF = false;}
					catch(OutOfMemoryError e) {FraiAgent.onError("outOfMemory", "autoFocus " + e.getLocalizedMessage(), "CameraActivity"); readyForButton = true; cycleAF = false;}
		    	}
				break;
		
			default:
				break;
			}
		}
	};
  
   
    /**
     * Tries a vendor album activity first. If it is not installed, it opens the last saved picture
     * when the content resolver still reports a type for its Uri, and otherwise the external
     * images collection.
     */
    private View.OnClickListener galleryButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();
			Boolean HTCgallery = false,fileExists=false;
			try {
			// Do this for the HTC Gallery Android Native Photo App
				intent.setAction("FROM_CAMERA");
				intent.setClassName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity");
				startActivity(intent);
				HTCgallery = true;
			}
				catch (ActivityNotFoundException e){
					// no HTC gallery, fall back to the default viewer below
				}	
				catch(OutOfMemoryError e) {
					FraiAgent.onError("outOfMemory", "galleryImage " + e.getMessage(), "CameraActivity");
					Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();				
					}
			if(!HTCgallery)
			{
				try {
						
						if(outputPictureUri != null && getContentResolver().getType(outputPictureUri)!=null){fileExists = true;}
						Intent viewIntent = null;
						if(fileExists)
						{viewIntent = new Intent(Intent.ACTION_VIEW,outputPictureUri);}
						else
						{viewIntent = new Intent(Intent.ACTION_VIEW,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);}
						startActivity(viewIntent);
					} catch (ActivityNotFoundException e) {
						FraiAgent.onError("ActivityNotFoundException", "galleryImage " + Build.DEVICE, "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.gallerywarning, Toast.LENGTH_LONG).show();
						}
						catch(OutOfMemoryError e) {
							FraiAgent.onError("outOfMemory", "galleryImage " + e.getMessage(), "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();				
							}
			}
		}
	};
    
   
  
    /**
     * Closes the capture gate while the filters (child 2) or settings (child 3) screen is shown.
     */
    private View.OnClickListener filtersButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			readyForButton=false;
			switch (v.getId()) {
			case R.id.filtersbutton:
				panelAnim.setDisplayedChild(2);
				Toast.makeText(getApplicationContext(), R.string.swipemsg, Toast.LENGTH_SHORT).show();
				break;
			case R.id.settingsbutton:
				panelAnim.setDisplayedChild(3);
				break;
			default:
				break;
		}
		}
	};
  
		/**
		 * Saves a held picture now and restarts the camera. If the JPEG has not arrived yet, it
		 * sets dialogSaveShown so PictureCallback saves it on arrival.
		 */
		private View.OnClickListener saveButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Drops the pending delayed save from ShutterCallback so the picture is not saved
				// twice.
				if(handler.hasMessages(100)){handler.removeMessages(100);}
				
				if(picTaken)
				{
					saveImage();
					dialogSaveShown=false;
					
					// Parameters are read before release because a released camera cannot be
					// queried. setupCamera then reapplies the field mCameraParams to the newly
					// opened camera.
					mCameraParams = mCamera.getParameters();
					mCamera.stopPreview();
					mCamera.release();
					
					
					panelAnim.setDisplayedChild(1);
					int width = mCameraParams.getPictureSize().width;
					
					try
					{
						setupCamera(mCameraParams);
						mCamera.setPreviewDisplay(mHolder);
						mCamera.startPreview();
						
						
					}
					catch (Exception e)
					{
						// Fallback: reopen the default camera directly and restart its preview
						// without attaching the surface holder.
						FraiAgent.onError("cameraError", "saveButton " + e + " " + Build.MODEL, "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
						cameraError = true;
						mCamera.stopPreview();
						mCamera.release();
						mCamera = Camera.open();
						cameraInUse=true;
						mCamera.startPreview();
						cameraError = false;
					}
				}
				else{dialogSaveShown=true;}
				
				// The share button also sets sendPic, which picHandler checks when the saved Uri
				// arrives.
				if(v.getId() == R.id.camerasharebutton){sendPic=true;}
				}
		};		
	
	/**
	 * Sends the picture to the caller. dialogEditShown must be set before saveImage because it is
	 * passed to the save service; picHandler then returns the saved Uri with RESULT_OK and
	 * finishes. If the JPEG is still pending, PictureCallback sees dialogEditShown and saves it
	 * then.
	 */
	private View.OnClickListener editButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(handler.hasMessages(100)){handler.removeMessages(100);}
			if(picTaken)
			{
				showDialog(DIALOG_SAVING);
				dialogEditShown = true;
				saveImage();
				dialogSaveShown=false;
			}
			else
			{
				dialogEditShown = true;
				showDialog(DIALOG_SAVING);
			}
			
			if(v.getId() == R.id.camerapicwizbutton){fxButton = true;}
			
	}
		};
		
		
		/**
		 * Discards a held picture and restarts the camera on the camera screen. If the JPEG is
		 * still pending, dialogDeleteShown makes PictureCallback drop it on arrival.
		 */
		private View.OnClickListener deleteButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(handler.hasMessages(100)){handler.removeMessages(100);}
				
				if(picTaken)
				{
					mCameraParams = mCamera.getParameters();
					mCamera.stopPreview();
					mCamera.release();

					panelAnim.setDisplayedChild(1);
					picTaken = false;
					readyForButton = true;
					try
					{
						setupCamera(mCameraParams);
						mCamera.setPreviewDisplay(mHolder);
						mCamera.startPreview();
						
						
					}
					catch (Exception e)
					{
						FraiAgent.onError("cameraError", "saveButton " + e + " " + Build.MODEL, "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
						cameraError = true;
						mCamera.stopPreview();
						mCamera.release();
						mCamera = Camera.open();
						cameraInUse=true;
						mCamera.startPreview();
						cameraError = false;
					}
					
				}
				else{dialogDeleteShown=true;}
				
			}
		};
		
		 /**
		  * Applies the scene whose slot was tapped. The first slot counts as no scene and clears
		  * sceneSet; any other sets it, which disables the flash menu item. flashMode follows
		  * getSceneFlashValues for that scene, or 0 when it is absent, and only the button icon is
		  * updated, not the camera flash keys.
		  */
		 private View.OnClickListener scenesButtonListener = new View.OnClickListener()
		    {
		        public void onClick(View v)
		        {
		        	readyForButton = true;
						sceneSet=true;	
						ArrayList<String> tmpArray = cameraProbe.getSceneValues();
						HashMap<String, Integer> tmpFlash = cameraProbe.getSceneFlashValues();
					switch (v.getId()) {
					case R.id.scenebutton1:
						sceneSet=false;
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(0));
						
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(0).substring(0, 1).toUpperCase()+tmpArray.get(0).substring(1));
						
						if(tmpFlash.get(tmpArray.get(0))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(0));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton2:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(1));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(1).substring(0, 1).toUpperCase()+tmpArray.get(1).substring(1));
						if(tmpFlash.get(tmpArray.get(1))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(1));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton3:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(2));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(2).substring(0, 1).toUpperCase()+tmpArray.get(2).substring(1));
						if(tmpFlash.get(tmpArray.get(2))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(2));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton4:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(3));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(3).substring(0, 1).toUpperCase()+tmpArray.get(3).substring(1));
						if(tmpFlash.get(tmpArray.get(3))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(3));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton5:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(4));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(4).substring(0, 1).toUpperCase()+tmpArray.get(4).substring(1));
						if(tmpFlash.get(tmpArray.get(4))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(4));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton6:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(5));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(5).substring(0, 1).toUpperCase()+tmpArray.get(5).substring(1));
						if(tmpFlash.get(tmpArray.get(5))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(5));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton7:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(6));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(6).substring(0, 1).toUpperCase()+tmpArray.get(6).substring(1));
						if(tmpFlash.get(tmpArray.get(6))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(6));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton8:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(7));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(7).substring(0, 1).toUpperCase()+tmpArray.get(7).substring(1));
						if(tmpFlash.get(tmpArray.get(7))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(7));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton9:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(8));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(8).substring(0, 1).toUpperCase()+tmpArray.get(8).substring(1));
						if(tmpFlash.get(tmpArray.get(8))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(8));
						}
						else{flashMode=0;}
						break;
					case R.id.scenebutton10:
						mCameraParams.remove("scene-mode");
						mCameraParams.set("scene-mode", tmpArray.get(9));
						mCamera.setParameters(mCameraParams);
						scenes.setText(tmpArray.get(9).substring(0, 1).toUpperCase()+tmpArray.get(9).substring(1));
						if(tmpFlash.get(tmpArray.get(9))!=null)
						{
							flashMode = tmpFlash.get(tmpArray.get(9));
						}
						else{flashMode=0;}
						break;
					default:
						break;
					}

					// Landscape only: shows the scene's flash mode on the flash button.
					if(flashButton!=null)
			    	{
						switch(flashMode)
			    		{
			    		case 0:
			    			flashButton.setImageResource(R.drawable.ui_flash_button);
			    			break;
			    		case 1:
			    			flashButton.setImageResource(R.drawable.ui_flash_on_button);
			    			break;
			    		case 2:
			    			flashButton.setImageResource(R.drawable.ui_flash_torch_button);
			    			break;
			    		case 3:
			    			flashButton.setImageResource(R.drawable.ui_flash_off_button);
			    			break;
			    		}
			    	}
					}
		    };
		    
		    
		    /**
		     * Applies the tapped white balance. The first slot clears whiteBalanceSet and any
		     * other sets it; the flag goes to the save service with each save.
		     */
		    private View.OnClickListener filtersWhiteButtonListener = new View.OnClickListener()
		    {
		        public void onClick(View v)
		        {
		        	readyForButton = true;
		        	ArrayList<String> tmpArray = cameraProbe.getWhiteBalValues();
		        	whiteBalanceSet = true;
					switch (v.getId()) {
					case R.id.whitebutton1:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(0));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(0).substring(0, 1).toUpperCase()+tmpArray.get(0).substring(1));
						whiteBalanceSet = false;
						break;
					case R.id.whitebutton2:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(1));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(1).substring(0, 1).toUpperCase()+tmpArray.get(1).substring(1));
						break;
					case R.id.whitebutton3:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(2));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(2).substring(0, 1).toUpperCase()+tmpArray.get(2).substring(1));
						break;
					case R.id.whitebutton4:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(3));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(3).substring(0, 1).toUpperCase()+tmpArray.get(3).substring(1));
						break;
					case R.id.whitebutton5:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(4));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(4).substring(0, 1).toUpperCase()+tmpArray.get(4).substring(1));
						break;
					case R.id.whitebutton6:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(5));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(5).substring(0, 1).toUpperCase()+tmpArray.get(5).substring(1));
						break;
					case R.id.whitebutton7:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(6));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(6).substring(0, 1).toUpperCase()+tmpArray.get(6).substring(1));
						break;
					case R.id.whitebutton8:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(7));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(7).substring(0, 1).toUpperCase()+tmpArray.get(7).substring(1));
						break;
					case R.id.whitebutton9:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(8));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(8).substring(0, 1).toUpperCase()+tmpArray.get(8).substring(1));
						break;
					case R.id.whitebutton10:
						mCameraParams.remove("whitebalance");
						mCameraParams.set("whitebalance", tmpArray.get(9));
						mCamera.setParameters(mCameraParams);
						filterswhite.setText(tmpArray.get(9).substring(0, 1).toUpperCase()+tmpArray.get(9).substring(1));
						break;
					default:
						break;
					}
		        }
		    };
		    
		    /**
		     * Applies the tapped colour effect through the 'effect' key and shows its capitalized
		     * name.
		     */
		    private View.OnClickListener filtersEffectsButtonListener = new View.OnClickListener()
		    {
		        public void onClick(View v) 
		        {
		        	readyForButton = true;
		        	ArrayList<String> tmpArray = cameraProbe.getEffectValues();
 
					switch (v.getId()) {
					case R.id.effectbutton1:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(0));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(0).substring(0, 1).toUpperCase()+tmpArray.get(0).substring(1));
						break;
					case R.id.effectbutton2:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(1));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(1).substring(0, 1).toUpperCase()+tmpArray.get(1).substring(1));
						
						break;
					case R.id.effectbutton3:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(2));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(2).substring(0, 1).toUpperCase()+tmpArray.get(2).substring(1));
						break;
					case R.id.effectbutton4:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(3));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(3).substring(0, 1).toUpperCase()+tmpArray.get(3).substring(1));
				    	break;
					case R.id.effectbutton5:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(4));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(4).substring(0, 1).toUpperCase()+tmpArray.get(4).substring(1));
				    	break;
					case R.id.effectbutton6:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(5));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(5).substring(0, 1).toUpperCase()+tmpArray.get(5).substring(1));
				    	break;
					case R.id.effectbutton7:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(6));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(6).substring(0, 1).toUpperCase()+tmpArray.get(6).substring(1));
				    	break;
					case R.id.effectbutton8:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(7));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(7).substring(0, 1).toUpperCase()+tmpArray.get(7).substring(1));
				    	break;
					case R.id.effectbutton9:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(8));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(8).substring(0, 1).toUpperCase()+tmpArray.get(8).substring(1));
				    	break;
					case R.id.effectbutton10:
				    	mCameraParams.remove("effect");
				    	mCameraParams.set("effect", tmpArray.get(9));
				    	mCamera.setParameters(mCameraParams);
				    	filterseffects.setText( tmpArray.get(9).substring(0, 1).toUpperCase()+tmpArray.get(9).substring(1));
				    	break;
					default:
						break;
					}
		        }
		    };

		    /**
		     * Re-reads every camera preference on any change, whatever the key. It then reinstalls
		     * the touch listener, syncs the mute and the autofocus icon, and recomputes
		     * delaySaveTime.
		     */
		    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
		     {
		         public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key)
		         {	     
		        	
		        	 jpegQuality = sharedPreferences.getString("default_jpg_quality", "85");
		   	    	 // A changed key containing 'email' starts a plain-text ACTION_SEND whose
		   	    	 // subject is that preference's text.
		   	    	 if(key.contains("email"))
		   	    	 {
		   	    		 Intent i = new Intent(Intent.ACTION_SEND);
		   	    		 i.putExtra(Intent.EXTRA_SUBJECT,sharedPreferences.getString("email_preference", ""));
		   	    		 i.putExtra(Intent.EXTRA_EMAIL, new String[]{"app@acme.example"});
		   	    		 i.setType("text/plain");
		   	    		System.gc();
			        	 System.runFinalization();
			        	 System.gc();
		   	    		 startActivity(i);
		   	    	 }
		        	 photoRes = sharedPreferences.getString("default_photo_res", "2048");
		        	 trackBallEnable =  sharedPreferences.getBoolean("default_trackball", true);
		        	 autoFocusEnable = sharedPreferences.getBoolean("default_autofocus",false);
		        	 customDirectory =sharedPreferences.getBoolean("default_customdirectory",false);
		        	 delaySave =sharedPreferences.getString("default_delaysavetime","10");
		        	 volumeFunction =sharedPreferences.getString("default_volumefunction","picture");
		        	 touchFunction =sharedPreferences.getString("default_touchfunction","short");
		        	 shutterSound =sharedPreferences.getBoolean("default_shuttersound",true);
		        	 showPreview = sharedPreferences.getBoolean("default_preview", true);
		        	
		        	 // Exactly one of the click and long-click listeners is installed and the
		        	 // other cleared, so a tap never fires both.
		        	 if(touchFunction.contains("long"))
		        	{
		        		 mPreview.setOnLongClickListener(LongClickListener);
		        		 mPreview.setOnClickListener(null);
		        	}
		        	else
		        	{
		        		mPreview.setOnClickListener(ShortClickListener);
		        		mPreview.setOnLongClickListener(null);
		        	}
		        	 
		        	 // muteSet prevents muting twice and prevents unmuting a stream this activity
		        	 // did not mute.
		        	 if(!shutterSound && !muteSet)
		        	 {
		        		 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		        		 audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		        		 muteSet=true;
		        	 }
		        	 if(shutterSound && muteSet)
		        	 {
		        		 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		        		 audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		        		 muteSet=false;
		        	 }
		        	 
		        	 if(autoFocusEnable){afButton.setImageResource(R.drawable.ui_auto_focus_active);}
			    		else{afButton.setImageResource(R.drawable.ui_auto_focus);}
		        	 setupZoomIndicator();
		         }
		     };
		     
		

			/**
			 * Forwards slider progress to the probe. brtBar drives brightness or exposure,
			 * whichever the probe supports.
			 */
			private SeekBar.OnSeekBarChangeListener settingsBarListener = new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					switch(seekBar.getId())
					{
						case R.id.satBar: cameraProbe.satIncrement(progress);
						break;
						case R.id.brtBar: if(cameraProbe.brtEnabled()){cameraProbe.brtIncrement(progress);} if(cameraProbe.expEnabled()){cameraProbe.expIncrement(progress);}
						break;
						case R.id.conBar: cameraProbe.conIncrement(progress);
						break;
						case R.id.shpBar: cameraProbe.shpIncrement(progress);
						break;
						default: break;
					}
				}
				public void onStartTrackingTouch(SeekBar seekBar){}
				public void onStopTrackingTouch(SeekBar seekBar){}
			};
			
			/**
			 * Empty, but setting a click listener makes these views clickable. They then accept
			 * the touch down and keep getting the move and up events the fling detector needs.
			 */
			private View.OnClickListener swipeListener = new View.OnClickListener()
	    	 {
		         public void onClick(View v)
		         {
		         }

	    	 };
	    	 
	    	 /**
	    	  * Adds the scenes screen to the flipper only when scenes are supported, loads the
	    	  * slide animations, and routes touches on the flipper and the filters screen to a
	    	  * fling detector. It must run before setupButtons, which looks up the scene buttons
	    	  * inside that screen.
	    	  */
	    	 void setupFlipper()
	    		{   //Indicates which panel screen you are on
	    			flipView = (ViewAnimator) findViewById(R.id.flipper);
    				if(cameraProbe.sceneEnabled())
    				{
    					flipView.addView(getLayoutInflater().inflate(R.layout.scenesscreen, null));
    				}
    				else
    				{
    					((TextView) findViewById(R.id.dot1)).setText(".");
    					((TextView) findViewById(R.id.dot4)).setVisibility(View.GONE);
    				}
	    				    flipView.bringToFront();
	    				    
	    				    slideLeftIn = AnimationUtils.loadAnimation(getApplicationContext(),
	    			                R.anim.slide_left_in_flip);
	    			        slideLeftOut = AnimationUtils.loadAnimation(getApplicationContext(),
	    			                R.anim.slide_left_out_flip);
	    			        slideRightIn = AnimationUtils.loadAnimation(getApplicationContext(),
	    			                R.anim.slide_right_in_flip);
	    			        slideRightOut = AnimationUtils.loadAnimation(getApplicationContext(),
	    			                R.anim.slide_right_out_flip);
	    			        
	    			        gestureDetector = new GestureDetector(getApplicationContext(),new MyGestureDetector());
	    			        
	    			        gestureListener = new View.OnTouchListener() {
	    			            public boolean onTouch(View v, MotionEvent event) {
	    			                return gestureDetector.onTouchEvent(event);
	    			            }
	    			        };
	    			         
	    			        flipView.setOnTouchListener(gestureListener);
	    					filtersView.setOnTouchListener(gestureListener);
	    					filtersView.setOnClickListener(swipeListener);
	    					flipView.setOnClickListener(swipeListener);
	    		}
  
	    	 /**
	    	  * Touches that reach the activity itself also feed the fling detector.
	    	  */
	    	 @Override
		        public boolean onTouchEvent(MotionEvent event) {
		            if (gestureDetector.onTouchEvent(event))
		                return true;
		            else
		                return false;
		        }

	    	/**
	    	 * Starts a FraiAgent session keyed by the app_ID string; onPause and onStop both end
	    	 * it.
	    	 */
	    	@Override
	    	protected void onStart() {
	    		FraiAgent.onStartSession(this, getApplicationContext().getResources().getString(R.string.app_ID));
	    	super.onStart();
	    	}
		
		    /**
		     * Reapplies the mute and, when onPause released the camera, reopens it through
		     * setupCamera with the last parameters. A preview error here is only logged.
		     */
		    @Override
		    protected void onResume()
		    {
		        super.onResume();
	    		if(!shutterSound && !muteSet)
	    	 	{
	    		 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    		 audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
	    		 muteSet=true;
	    	 	}
		    	if(!cameraInUse){setupCamera(mCameraParams);}
			    	if(!cameraError)
			    	{
			    		
			    		try
			    		{
			    			mCamera.setPreviewDisplay(mHolder);
			    			mCamera.startPreview();
			    		}
			    		catch(Exception e)
			    		{
			    			Log.v("Camera", "onResume Camera Error" + e);
			    		}
		    	}
		    	
		    }

		    /**
		     * Persists the flash mode, slider positions and last saved Uri, undoes the mute and
		     * releases the camera; onResume reverses the camera and mute steps.
		     */
		    @Override
		    protected void onPause()
		    {
		    	FraiAgent.onEndSession(getApplicationContext());
		    	
		    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    	SharedPreferences.Editor editor = sharedPref.edit();
		    	int savedFlashMode=flashMode;
		    	// Stored one step behind so that setupButtons' cycleFlash restores it. Torch (2)
		    	// is saved as 1 and cycled back to 2 when torch is supported; auto (0) is saved as
		    	// 3 and cycled back to 0 when auto is supported.
		    	if(savedFlashMode==0){savedFlashMode=3;}else savedFlashMode--;
		    	 editor.putInt("flashSetting", savedFlashMode);
		    	if(brtBar != null){editor.putInt("brtSetting", brtBar.getProgress());}
		    	if(conBar != null){editor.putInt("conSetting", conBar.getProgress());}
		    	if(shpBar != null){editor.putInt("shpSetting",shpBar.getProgress());}
		    	if(satBar != null){editor.putInt("satSetting", satBar.getProgress());}
		    	if(expBar != null){editor.putInt("expSetting", expBar.getProgress());}
		    	
		    	if(outputPictureUri != null){editor.putString("lastUri", outputPictureUri.toString());}
		    	
		    	editor.commit();
		    	
		    	if(muteSet)
	 	 		{
		    		 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    		 audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		    		 muteSet=false;
		    	}
		    	
		    	if(cameraInUse)
	    		{
		    		try{
		    			mCamera.stopPreview();
		    			mCamera.release();
		    			mCamera=null;
		    		}catch(RuntimeException e){}
	    			cameraInUse=false;
	    		}
		    	
		    	mOrientationListener.disable();
		    	if(mBitmap!= null && !mBitmap.isRecycled()){mBitmap.recycle();}
	            System.gc();
	            super.onPause();
		    }
		    
		    @Override
		    protected void onStop()
		    {
		    	FraiAgent.onEndSession(this);
		    	super.onStop();
		    }

		    /**
		     * Cancels the pending delayed save so it cannot act after destruction, unbinds the
		     * save service and drops view and probe references.
		     */
		    @Override
	        protected void onDestroy()
	        {	
		    	if(handler != null && handler.hasMessages(100)){handler.removeMessages(100);}
		    	
		    	if(soundHandler != null)
		    	{
		    		if(soundHandler.hasMessages(111)){soundHandler.removeMessages(111);}
		    		if(countdownHandler.hasMessages(112)){countdownHandler.removeMessages(112);}
		    		if(timerHandler.hasMessages(110)){timerHandler.removeMessages(110);}
		    	}
		    	
		    	doUnbindService();
		    	prefChangeListener = null;
		    	filtersView = null;
		    	flipView = null;
		    	cameraProbe = null;
		    	xmlView = null;
		    	mPreview = null;
		    	panelAnim = null;
		    	panel = null;
		    	camerasaveView = null;
		    	mOrientationListener=null;
				if(mBitmap!= null && !mBitmap.isRecycled()){mBitmap.recycle();}
	            System.gc();
	            super.onDestroy();
	       }
	       
		    
		    /**
		     * A trackball press captures only on the camera screen and only when the preference
		     * enables it. Every trackball event is consumed.
		     */
		    @Override
		    public boolean onTrackballEvent(MotionEvent event)
		    {
		    	if(trackBallEnable)
		    	{
		    		if((panelAnim.getCurrentView() == xmlView))
		    		{
		    			if(event.getAction()==MotionEvent.ACTION_DOWN)
		    			{
		    				if(readyForButton){startPicture();}
		    			}
		    		}
		    	}
				return true;
		    }
		    
		    /**
		     * Both volume keys are consumed here for down and up events alike, so they never
		     * change the volume and never reach onKeyDown. With volumeFunction 'picture', either
		     * key starts a shot, and the release event normally finds the gate already closed by
		     * the press.
		     */
		    @Override
			  public boolean   dispatchKeyEvent(KeyEvent event) 
			{
				    int keyCode = event.getKeyCode();
				    boolean result = true;
				    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			    	{
				    		
				    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && readyForButton && volumeFunction.contains("picture"))
				    	{
				    		startPicture();
				    	}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && readyForButton && volumeFunction.contains("picture"))
				    	{
				    		startPicture();
				    	}
				    }
				    else {result = super.dispatchKeyEvent(event);}
				    return result;
			}
		
		     /**
		      * The camera key captures whenever the gate is open; the centre key only on the
		      * camera screen with the trackball enabled. Back walks the overlays, and other keys
		      * go to the default handling.
		      */
		     @Override
		     public boolean onKeyDown(int keyCode, KeyEvent event)
		    {
		    	if(keyCode == KeyEvent.KEYCODE_CAMERA && readyForButton)
		    	{
		    			startPicture();
		    			return true;
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		    	{
		    		if(trackBallEnable && panelAnim.getCurrentView() == xmlView && readyForButton)
		    		{
		    			startPicture();
		    			return true;
		    		}
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_BACK) {
		    		// From the save screen, Back acts as delete; from the camera screen it leaves
		    		// the activity; from filters or settings it returns to the camera screen and
		    		// reopens the gate.
		    		if(panelAnim.getDisplayedChild() == 0){cameraDeleteButton.performClick(); }
		    		else if(panelAnim.getDisplayedChild() == 1)
		    		{
		    			return super.onKeyDown(keyCode, event);
		    		}
		    		else
		    		{
		    			panelAnim.setDisplayedChild(1);
		    			readyForButton = true;
		    		}
		        return true;
		    	}
		    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		    	{
		    		if(keyCode== KeyEvent.KEYCODE_VOLUME_DOWN && readyForButton && volumeFunction.contains("picture"))
		    		{
		    			startPicture();
		    			return true;
		    		}
		    		else if(keyCode== KeyEvent.KEYCODE_VOLUME_UP && readyForButton && volumeFunction.contains("picture"))
		    		{
		    			startPicture();
		    			return true;
		    		}
		    		else
		    		{
		    			return true;
		    		}
			    }
		    	else { return super.onKeyDown(keyCode, event);}
		    	// Reached only by the centre key when its conditions fail.
		    	return super.onKeyDown(keyCode, event);
		    }
		     
		    /**
		     * Clears the last URI before saving; the new URI arrives in picHandler message 2. If
		     * the service is not bound or not connected yet, binding starts, and onServiceConnected
		     * runs the same save with the bytes still held in tempData.
		     */
		    private void saveImage()
		    {
		    		 outputPictureUri = null;
			    				
			    	    	if (myServiceIsBound && myService != null) {
			    	    			    	    		
			    	    		myService.saveFile(picHandler, mPreview, tempData, 
			    	    				outputPictureUri, getApplicationContext(), dialogEditShown, null,
			    	    				mLastOrientation, whiteBalanceSet,
			    	    				customDirectory, jpegQuality,0, mCamera.getParameters().getPictureSize(),
			    	    				returnCode);
			    	    		savingFile = true;
			    	    		picTaken = false;
			    	    	} 
   	    	else { doBindService(); }
		    }

			/**
			 * On a device whose name contains 'supersonic', the first switch marks front mode,
			 * turns autofocus off and hides the zoom, flash and autofocus controls without opening
			 * a camera. Otherwise the default camera is opened. Both paths rebuild the probe and
			 * preview size and restart the preview, returning false if that fails.
			 */
			public Boolean switchCamera() 
			{
		    	mCamera.stopPreview();
				mCamera.release();
				cameraProbe = null;
				if(Build.DEVICE.contains("supersonic") && !frontCamera){
					
					autoFocusEnable = false;
					switchButton.setImageResource(R.drawable.ui_camera_rotate_front);
					zoomBar.setVisibility(View.GONE);
					flashButton.setVisibility(View.GONE);
					afButton.setVisibility(View.GONE);
					frontCamera = true;
				}
				else{
					
					mCamera = Camera.open();
					switchButton.setImageResource(R.drawable.ui_camera_rotate_back);
					zoomBar.setVisibility(View.VISIBLE);
					flashButton.setVisibility(View.VISIBLE);
					afButton.setVisibility(View.VISIBLE);
					frontCamera = false;
				}
				cameraProbe = new CameraProbe(mCamera, getApplicationContext().getPackageName());
				mCameraParams = mCamera.getParameters();
	    		
				String tmp;
				
				tmp = cameraProbe.getMaxPreview4x3(screenSize);
				
				mCameraParams.set("preview-size", tmp);
				Log.v("Acme Labs", "switch " + CameraProbe.stringtoPoint(tmp).x+"x"+ CameraProbe.stringtoPoint(tmp).y);
				
				mCamera.setParameters(mCameraParams);
				
				 try
		    	 {
					 mCamera.setPreviewDisplay(mHolder);
					 mCamera.startPreview();
				 }
				  catch(Exception e)
				  {
					  Log.v("Camera", "onResume Camera Error" + e);
					  return false;
				  }
				
				return true;
			}
			
			/**
			 * Creates the handler for ShutterCallback's delayed message 100. If the JPEG is held,
			 * it is saved and the preview restarted on the camera screen. If it has not arrived,
			 * dialogSaveShown makes PictureCallback save it on arrival; with a 0 second delay, the
			 * message is sent at once and may take this second path.
			 */
			private void setupInitialHandler()
			{
				// saves the picture once the preview delay has passed
				handler = new Handler() {
    				@Override
    				public void handleMessage(Message msg) {
    					
    					if(picTaken && mCamera != null)
    					{
    						saveImage();
    						dialogSaveShown=false;
    						
    						panelAnim.setDisplayedChild(1);
    						
    						picTaken = false;
    						
    						if(mCamera != null)
    						{
    							mCamera.stopPreview();
	    						try{
		    						mCamera.startPreview();
	    						}catch (Exception e)
								{
									FraiAgent.onError("cameraError", "saveButton " + e + " " + Build.MODEL, "CameraActivity");
									Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
									cameraError = true;
									mCamera.stopPreview();
									mCamera.release();
									mCamera = Camera.open();
									cameraInUse=true;
									mCamera.startPreview();
									cameraError = false;
								}
    						}
    					}
    					else{dialogSaveShown=true;}
    				}
    		  };
			}

		    /**
		     * Opens the camera (except in front mode), installs the error callback and an
		     * orientation listener, builds a fresh probe and sets the largest 4:3 preview size for
		     * the screen. Only a null argument matters: then the current parameters are read,
		     * otherwise the field mCameraParams is used as is. On failure it warns, finishes the
		     * activity and returns false, which makes onCreate skip UI setup.
		     */
		    private Boolean setupCamera(Camera.Parameters cameraParams) {
		    	try
		    	{
		    		
		    		if(mOrientationListener == null)
		    		{
		    			mOrientationListener = new OrientationEventListener(getApplicationContext())
		    			{
		    	            public void onOrientationChanged(int orientation) 
		    	            {
		    	            	// Orientation stops updating while a picture is held, so the save
		    	            	// gets the angle from when the picture arrived.
		    	            	if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN && !picTaken) {mLastOrientation = orientation;}
		    	            }
		    	
		    	        };
		    		}
		    		mOrientationListener.enable();
		    		
		    		if(!frontCamera)
		    		{
		    			mCamera = Camera.open();
		    		}
		    		
		    		cameraInUse=true;
		    		mCamera.setErrorCallback(errorCameraCallback);
		    		
		    		if(cameraParams == null){mCameraParams = mCamera.getParameters();}
		    		
		    		cameraProbe = new CameraProbe(mCamera, getApplicationContext().getPackageName());
		    		
		    		String tmp;
		    			
		    			tmp = cameraProbe.getMaxPreview4x3(screenSize);
		    		
		    			mCameraParams.set("preview-size", tmp);
		    			
		    		int width = mCameraParams.getPictureSize().width;
		    		
		    			mCamera.setParameters(mCameraParams);
		    	}
		    	catch(Exception e)
		    	{
		    		Log.v("Acme Labs", "setupCamera Camera Error"+ e);
		    		FraiAgent.onError("cameraError", "setupCamera() Open() " + e + " " + Build.MODEL, "CameraActivity");
	    			Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
	    			cameraError = true;
	    			finish();
	    			System.runFinalization();
	    			System.gc();
	    			return false;
		    	}
		    	return true;
			}
		
			/**
			 * On success, shoots unless cycleAF marks a toggle-only focus; on failure, warns and
			 * reopens the gate. A null camera here means it was released during focus, so only the
			 * error flags are set.
			 */
			private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
			{
				public void onAutoFocus(boolean success, Camera camera)
				{
					if(success)
					{	
						if(mCamera==null)
						{
							FraiAgent.onError("cameraError", "autoFocusCallback  " + Build.MODEL, "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
	    	    			cameraError = true;
	    	    			cameraInUse=false;
	    					System.gc();
	    					}
						else
						{
							if(!cycleAF){mCamera.takePicture(ShutterCallback, null, PictureCallback);}
							else
							{
								readyForButton = true;
								cycleAF=false;
							}
						}
					}
					else{
						Toast.makeText(getApplicationContext(), R.string.AFwarning, Toast.LENGTH_LONG).show();
						readyForButton=true;
						cycleAF=false;
					}
			}
			};
			/**
			 * Any non-zero error code is reported, the camera released and the activity closed.
			 */
			private final Camera.ErrorCallback errorCameraCallback = new Camera.ErrorCallback()
			{
				public void onError(int error, Camera camera) {
					if (error != 0) 
					{
						FraiAgent.onError("cameraError", "ErrorCallback " + String.valueOf(error) + " " +Build.MODEL, "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
		    			cameraError = true;
		    			
		    			try{
		    				mCamera.stopPreview();
		    				mCamera.release();
		    				}catch(Exception e) { }
		    			finish();
					}
				}
			};
		   
			/**
			 * Handles the callback for the camera picture event.
			 */
			protected final Camera.PictureCallback PictureCallback = new Camera.PictureCallback()
			{
				// Keeps the JPEG bytes, turns off the flash lit for mode 1 and shows the
				// picture-wizard hint at most three times. It then carries out any action chosen
				// while the picture was pending: save, edit and delete, each checked in turn.
				public void onPictureTaken(byte[] data, Camera camera)
				{
					if(mBitmap != null && !mBitmap.isRecycled())
			    	{
			    		mBitmap.recycle();
			    		System.gc();
			    	}
					tempData=null;
					//Turn off flash if custom cameras
					if(flashMode==1)
					{
						cameraProbe.x10FlashOn(false, getApplicationContext());
					}
					try
					{
						tempData = data;
						
					}catch(Exception e) {
						FraiAgent.onError("Exception", "picCallback " + e.getLocalizedMessage(), "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
						}
					catch(OutOfMemoryError e) {
						FraiAgent.onError("outOfMemory", "picCallback " + e.getLocalizedMessage(), "CameraActivity");
						Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();				
						}
				    // From here on, the save, edit and delete buttons act directly on tempData.
				    picTaken=true;
				   
				   if(picWizHint <3){
			  	     SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			  	     Toast tmp = Toast.makeText(getApplicationContext(), R.string.picwizhint, Toast.LENGTH_LONG);
			  	     tmp.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
			  	     tmp.show();
			  	     
					  if(picWizHint < 3){picWizHint++;}
		  	    		
			  	    	//Save Value for next start!
			  	     SharedPreferences.Editor editor = sharedPref.edit();
			  	     editor.putInt("picWizHint", picWizHint);
				  	 editor.commit();
			  	    
			  	    	}
					
					// Save chosen early: save now and restart the preview. The camera screen is
					// shown again only if ShutterCallback showed the save screen, that is, when
					// the delay is not 0.
					if(dialogSaveShown)
					{
						saveImage();
						dialogSaveShown=false;
						mCamera.stopPreview();
						
						if(delaySaveTime != 0){panelAnim.setDisplayedChild(1);}
						
						picTaken = false;
						
						try{
							
							mCamera.startPreview();
						}
						catch (Exception e)
						{
							FraiAgent.onError("cameraError", "picCallback " + e + " " + Build.MODEL, "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
							cameraError = true;
							mCamera.stopPreview();
							mCamera.release();
							mCamera = Camera.open();
							cameraInUse=true;
							mCamera.startPreview();
							cameraError = false;
						}
					
					}
					
					// Edit chosen early: saving with dialogEditShown set makes picHandler return
					// the result and finish, so the preview just stops.
					if(dialogEditShown)
					{
						saveImage();
						dialogSaveShown=false;
						mCamera.stopPreview();
					}
					// Delete chosen early: the bytes are dropped and the camera screen restored.
					if(dialogDeleteShown)
					{
						mCamera.stopPreview();
						
						panelAnim.setDisplayedChild(1);
						picTaken = false;
						readyForButton = true;
						tempData = null;
						try{
							mCamera.startPreview();
						}
						catch (Exception e)
						{
							FraiAgent.onError("cameraError", "picCallback " + e + " " + Build.MODEL, "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
							cameraError = true;
							mCamera.stopPreview();
							mCamera.release();
							mCamera = Camera.open();
							cameraInUse=true;
							mCamera.startPreview();
							cameraError = false;
						}
					}
					// When the probe's samsungMoment check is true, the preview is stopped and
					// restarted after every picture.
					if(cameraProbe.samsungMoment())
					{
						mCamera.stopPreview();
						try{
			    			mCamera.startPreview();}catch (Exception e)
							{
								FraiAgent.onError("cameraError", "samsungStopPrev " + e + " " + Build.MODEL, "CameraActivity");
								Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
								cameraError = true;
								mCamera.stopPreview();
								mCamera.release();
								mCamera = Camera.open();
								cameraInUse=true;
								mCamera.startPreview();
								cameraError = false;
							}
					}
					
				}
				
			};
			 
			/**
			 * A delaySaveTime of -1 schedules nothing, so the picture waits on the save screen for
			 * the user. 0 schedules the save with no delay and keeps the camera screen. 5 saves
			 * after 5000 ms, unless save, edit or delete removes message 100 first.
			 */
			protected final Camera.ShutterCallback ShutterCallback = new Camera.ShutterCallback()
			{
				public void onShutter()
				{
					// schedule the delayed save and show the save screen
					if(delaySaveTime !=-1){delayedSaveBitmapUri();}
					if(delaySaveTime != 0){panelAnim.setDisplayedChild(0);}
				}
		   };
		   
			
		    // Swipe Gesture Detector
		    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		        public final int maxChild = 1;

		    	/**
		    	 * Example: a fling from x=300 to x=200 with 40 px vertical drift at -800 px/s
		    	 * moves to the next panel unless already at lastPanel; one from x=200 to x=300
		    	 * moves back unless at 0. It always returns false, so the touch listener does not
		    	 * consume the event.
		    	 */
		    	@Override
		    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		            int lastPanel = 1;
		            boolean scenesShown = cameraProbe.sceneEnabled();
		            try {
		            	// one more panel when the scenes screen is present
		            	if(scenesShown){lastPanel = 2;}
		                if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

		                // right to left swipe
		                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		                {
		                	if(flipView.getDisplayedChild() != lastPanel){
		                	flipView.setInAnimation(slideLeftIn);
		                    flipView.setOutAnimation(slideLeftOut);
		                    flipView.showNext();
		                	}
		                } 
		                // left to right swipe
		                else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		                {
		                	if(flipView.getDisplayedChild() != 0)
		                	{
		                    flipView.setInAnimation(slideRightIn);
		                    flipView.setOutAnimation(slideRightOut);
		                    flipView.showPrevious();
		                	}
		                } 
		            } catch (Exception e) {
		                // nothing
		            }
					return false;
		        }

		    }
		    //End swipe Gesture Detector
		    
		    

			private void delayedSaveBitmapUri()
			{
				// Message 100 goes to setupInitialHandler's handler after delaySaveTime seconds;
				// for example, 2 gives 2000 ms. The save, edit and delete buttons and onDestroy
				// remove it.
				message = handler.obtainMessage(100);
				
				handler.sendMessageDelayed(message, delaySaveTime*1000);
			}
			
			/**
			 * Builds the view stack in code and opens the camera. Only if that worked does it read
			 * preferences and set up the flipper, buttons and handler, in that order. Intent data,
			 * when present, replaces the last saved Uri as the gallery target.
			 */
			@Override
		    protected void onCreate(Bundle savedInstanceState)
		    {
				super.onCreate(savedInstanceState);
				    
				DisplayMetrics dm = new DisplayMetrics();
			    getWindowManager().getDefaultDisplay().getMetrics(dm);
			    screenSize.x = dm.widthPixels;
			    screenSize.y = dm.heightPixels;
				
				mPreview = new Preview(getApplicationContext());
				panelAnim = new ViewAnimator(getApplicationContext());
				panel = new RelativeLayout(getApplicationContext());
				
				mPreview.setId(2);
			
				panel.addView(mPreview);
				xmlView = getLayoutInflater().inflate(R.layout.camerascreen,null);
				filtersView = getLayoutInflater().inflate(R.layout.filtersscreen,null);
				settingsView = getLayoutInflater().inflate(R.layout.settingsscreen,null);
				camerasaveView = getLayoutInflater().inflate(R.layout.camerasavescreen,null);
				// Added after the preview so the overlays draw on top of it.
				panel.addView(panelAnim);
				panelAnim.addView(camerasaveView);
				panelAnim.addView(xmlView);
				panelAnim.addView(filtersView);
				panelAnim.addView(settingsView);
				
				panelAnim.setDisplayedChild(1);
				setContentView(panel);
			    
			    if(setupCamera(null))
				{
			    	// The preview view is sized to the chosen 4:3 preview size, so the image keeps
			    	// its proportions.
			    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cameraProbe.getMaxPreview4x3Pt(screenSize).x,
			    			cameraProbe.getMaxPreview4x3Pt(screenSize).y);
					mPreview.setLayoutParams(lp);

					 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					 sharedPref.registerOnSharedPreferenceChangeListener(prefChangeListener);
		        	 jpegQuality = sharedPref.getString("default_jpg_quality", "85");
		        	 photoRes = sharedPref.getString("default_photo_res", "2048");
		        	 trackBallEnable =  sharedPref.getBoolean("default_trackball", true);
		        	 volumeFunction =sharedPref.getString("default_volumefunction","picture");
		        	 touchFunction =sharedPref.getString("default_touchfunction","short");
		        	 
		        	 if(touchFunction.contains("long"))
		        	{
		        		 mPreview.setOnLongClickListener(LongClickListener);
		        	}
		        	else
		        	{
		        		mPreview.setOnClickListener(ShortClickListener);
		        	}
		        	 
		        	 autoFocusEnable =sharedPref.getBoolean("default_autofocus",false);
		        	 delaySave =sharedPref.getString("default_delaysavetime","10");
		        	 
		        	 showPreview =sharedPref.getBoolean("default_preview",true);
		        	 
		        	 customDirectory =sharedPref.getBoolean("default_customdirectory",false);
		             
		        	 // Read before setupButtons, whose cycleFlash advances it one step.
		        	 flashMode =sharedPref.getInt("flashSetting",0);
		        	 String tmp = sharedPref.getString("lastUri", null);
		        	 if(tmp != null){outputPictureUri = Uri.parse(tmp);}
		        	 camHint = sharedPref.getInt("camHint",0);
		        	 upgradeHint = sharedPref.getInt("upgradeHint",0);

		        	 picWizHint = sharedPref.getInt("picWizHint",0);
		        	 shutterSound = sharedPref.getBoolean("default_shuttersound",true);
		        	 
		        	 if(!shutterSound && !muteSet)
			        	 {
			        		 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			        		 audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			        		 muteSet=true;
			        	 }
		        	                    
						 // setupFlipper must come before setupButtons, and the handler exists
						 // before any shot can fire.
						 setupFlipper();
						 
						 setupButtons();
						 
						 setupInitialHandler();
						
							  if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								  Toast.makeText(getApplicationContext(), R.string.SDwarning,Toast.LENGTH_LONG).show();
								  FraiAgent.onError("Exception", "onCreate SDcard not Mounted", "CameraActivity");
							  }
						  
						  
						  // The upgrade prompt appears only on the first run; the counter is saved
						  // immediately.
						  if(upgradeHint < 1){
							  	showDialog(DIALOG_UPGRADE);
								//Save Value for next start!
							  	SharedPreferences.Editor editor = sharedPref.edit();
							  	upgradeHint++;
						  	     editor.putInt("upgradeHint", upgradeHint);
						  	     editor.commit();
						  }
		        	
				}
			    
			    if(getIntent().getData() != null)
			    {
			    	outputPictureUri = getIntent().getData();
			    }
			    
		    }
	    	
		    /*
		     * Receives the results of the save service
		     */
		    private Handler picHandler = new Handler() {
		    	@Override
		    	public void handleMessage(Message msg) {
		    		// Any reply ends the need for the JPEG bytes.
		    		tempData = null;
		    		// Error: shows the resource text from arg1 and the detail in obj, cancels
		    		// pending edit, save and share requests, and reopens the gate.
		    		if(msg.what == 666)
		    		{
		    			Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_LONG).show();
		    			Toast.makeText(getApplicationContext(), (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
		    			returnCode = 0;
		    			dialogEditShown = false;
		    			dialogSaveShown = false;
		    			sendPic = false;
		    			readyForButton = true;
		    			savingFile = false;
		    		}
		    		// Messages 17 and 1 reopen the gate; 1 also confirms success.
		    		if(msg.what == 17){readyForButton = true;}
		    		if(msg.what == 1)
		    		{
		    			Toast.makeText(getApplicationContext(), R.string.savefilesuccess, Toast.LENGTH_LONG).show();
		    			readyForButton = true;
		    		}
		    		// Saved Uri: remember it for the gallery and unbind, so the next saveImage
		    		// binds again and saves from onServiceConnected.
		    		if(msg.what == 2)
		    		{
		    			outputPictureUri = (Uri) msg.obj;
		    			savingFile = false;
		    			doUnbindService();
		    		}
		    		// Edit flow: returns the Uri with orientation, fxButton and, when a location
		    		// was acquired, its latitude and longitude, then finishes.
		    		if(dialogEditShown && msg.what == 2)
		    		{
		    			removeDialog(DIALOG_SAVING);
		    			dialogEditShown = false;
		    			Intent i = new Intent();
		    			i.putExtra("orientation", mLastOrientation);
		    			if(fxButton){i.putExtra("fxButton", true);}
		    			else{i.putExtra("fxButton", false);}
		    			if(locationClass != null && locationClass.locationAcquired)
		    			{
		    				Location location = locationClass.mLocation;
		    				i.putExtra("latitude", location.getLatitude());
		    				i.putExtra("longitude", location.getLongitude());
		    			}
		    			savingFile = false;
		    			i.setData(outputPictureUri);
		    			setResult(RESULT_OK, i);
		    			finish();
		    		}
		    		// Share flow: sends the JPEG Uri with read permission granted to the receiving
		    		// app.
		    		if(sendPic && msg.what == 2)
		    		{
		    			Intent i = new Intent(Intent.ACTION_SEND);
		    			i.putExtra(Intent.EXTRA_STREAM, outputPictureUri);
		    			i.putExtra(Intent.EXTRA_TEXT, "\n \n \n \n \n  " + getResources().getString(R.string.app_name) + " \n");
		    			i.setType("image/jpeg");
		    			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    			System.gc();
		    			System.runFinalization();
		    			System.gc();
		    			startActivity(i);
		    			sendPic = false;
		    		}
		    	}
		    };
		  
		    /*
		     * Bind to service
		     */
		    private Boolean myServiceIsBound = false;
		    private Intent myServiceIntent;

		    /**
		     * The binder is cast to saveFileService.LocalBinder and used as the service. Saving
		     * starts on connection with whatever tempData holds then, which is how a save
		     * requested while unbound completes.
		     */
		    private ServiceConnection mConnection = new ServiceConnection() {
		    	public void onServiceConnected(ComponentName className, IBinder service) 
		    	{
		    	myService = ((saveFileService.LocalBinder) service); 
		    	
		    	//Start saving in the Service immediately.
				myService.saveFile(picHandler, mPreview, tempData, 
						outputPictureUri, getApplicationContext(), dialogEditShown, 
						null, mLastOrientation, whiteBalanceSet, customDirectory, jpegQuality, 0, 
						mCamera.getParameters().getPictureSize(), returnCode );
				savingFile=true;
				
				picTaken = false;
		    	
		    	Log.v("Acme Labs", "service Connected");
		    	}
    
		    	public void onServiceDisconnected(ComponentName className) {
		    	    // This is called when the connection with the service has been unexpectedly disconnected -- process crashed.
		    	    myService = null;
		    		Log.v("Acme Labs", "service Crashed disconnected SaveFileService ");
		    		}
		    };
		    
		    /**
		     * Started as well as bound, so the service keeps running after doUnbindService until
		     * it is stopped.
		     */
		    void doBindService() {
		    myServiceIntent = new Intent(this, saveFileService.class);

		    startService(myServiceIntent);

		    bindService(myServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		    myServiceIsBound = true;
		    Log.v("Acme Labs", "service Bound");
		    }

		    /**
		     * Does nothing when not bound, so picHandler and onDestroy can both call it.
		     */
		    void doUnbindService() {
		    if (myServiceIsBound) {
		        // Detach our existing connection.
		        unbindService(mConnection);
		        myServiceIsBound = false;
		        Log.v("Acme Labs", "service UnBound");
		        }
		    }

		    
	/**
	 * Preview surface whose callbacks configure, start and release the camera as the surface comes
	 * and goes.
	 */
	private class Preview extends SurfaceView implements SurfaceHolder.Callback
		    {
		        Preview(Context context)
		        {
		            super(context);
		            
		            // The activity's mHolder is this surface's holder, and setPreviewDisplay calls
		            // elsewhere use it.
		            mHolder = getHolder();
		            mHolder.addCallback(this);
		            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		        }

		        /**
		         * Reads the current parameters, reopening the camera if that throws. It then
		         * applies preview size, picture size from photoRes, slider values, shutter sound
		         * and flash mode before starting the preview on this surface.
		         */
		        public void surfaceCreated(SurfaceHolder holder)
		        {
		        	Rect tmp = holder.getSurfaceFrame();
		        	Log.v("Acme Labs", String.valueOf(tmp.width())+"x"+String.valueOf(tmp.height()));
		            // The Surface has been created, acquire the camera and tell it where
		            // to draw.
		        	try{
		        		mCameraParams = mCamera.getParameters();
		        	}
		        	catch(Exception e){
		        		setupCamera(null);
		        	}
		        	 if(!cameraError && mCamera != null)
		             {
				        		 Log.v("Acme Labs", cameraProbe.getMaxPreview4x3(screenSize));
				        		 mCameraParams.set("preview-size", cameraProbe.getMaxPreview4x3(screenSize));
				        		 // photoRes maps '512' to 512x384, '1024' to 1024x768, '2048' to
				        		 // 2048x1536, and 'max' to the probe's largest size when known.
				        		 // Any other value keeps the current size.
				        		 if(photoRes.contains("512")){mCameraParams.setPictureSize(512, 384);}
				        		 if(photoRes.contains("1024")){mCameraParams.setPictureSize(1024, 768);}
				        		 if(photoRes.contains("2048")){mCameraParams.setPictureSize(2048, 1536);}
				        		 if(photoRes.contains("max") && cameraProbe.getMaxPicRes() != null)
				        		 {
				        			 mCameraParams.setPictureSize(cameraProbe.getMaxPicRes().x, cameraProbe.getMaxPicRes().y);
				        		 }
				        		 
				        		 
				        		// Each supported feature takes its initial value from its slider,
				        		// which setupButtons restored from preferences.
				        		if(cameraProbe.satEnabled()){mCameraParams.set("saturation", cameraProbe.satInit(satBar.getProgress()));}
					        	if(cameraProbe.conEnabled()){mCameraParams.set("contrast", cameraProbe.conInit(conBar.getProgress()));}
					        	if(cameraProbe.brtEnabled()){mCameraParams.set("brightness", cameraProbe.brtInit(brtBar.getProgress()));}
					        	if(cameraProbe.shpEnabled()){mCameraParams.set("sharpness", cameraProbe.shpInit(shpBar.getProgress()));}
					        	if(cameraProbe.expEnabled()){mCameraParams.set("exposure-compensation", cameraProbe.expInit(expBar.getProgress()));}
					        	
					        	if(cameraProbe.samsungSoundEnabled()){mCameraParams.set("AppShutterSound","1");}
					        	
					        	if(cameraProbe.flashEnabled())
					        	{
					        	// Mode 3 (off) sets nothing here, leaving the current flash keys.
					        	switch(flashMode) 
					        	{
					        	case 0: mCameraParams.set("flash-mode", "auto"); mCameraParams.set("flash-value","0");
					        	break;
					        	case 1: mCameraParams.set("flash-mode", "on"); mCameraParams.set("flash-value","1");
					        	break;
					        	case 2: mCameraParams.set("flash-mode", "torch"); mCameraParams.set("flash-value","2");
					        	break;
					        	default: break;
					        	}
					        	
					        	}
		        		 try{
					        	mCamera.setParameters(mCameraParams);
					        	// The probe is rebuilt after setParameters so it describes the
					        	// camera as now configured.
					        	cameraProbe = null;
					        	cameraProbe = new CameraProbe(mCamera, getApplicationContext().getPackageName());
					        	mCamera.setPreviewDisplay(holder);
					        	mCamera.startPreview();
					        	mHolder = holder;
		    		 
		    		 	}
		            catch (IOException e) 
		            {
		            		// On failure the camera is reopened without a preview, and cameraError
		            		// is cleared again so later callbacks proceed.
		            		FraiAgent.onError("cameraError", "surfaceChanged " + e + " " + Build.MODEL, "CameraActivity");
		            		Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
		    				cameraError = true;
		    				
		    				mCamera.stopPreview();
		    				mCamera.release();
		    				mCamera = Camera.open();
		    				cameraInUse=true;
		    				cameraError = false;
		            }
		            catch(Exception e)
			    	{
		            	FraiAgent.onError("cameraError", "surfaceChanged " + e + " " + Build.MODEL, "CameraActivity");
		            	Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
		    			cameraError = true;
		    			mCamera.stopPreview();
		    			mCamera.release();
		    			mCamera = Camera.open();
		    			cameraInUse=true;
		    			cameraError = false;
		    		}
			    }
		            
		        }

		        /**
		         * Releases the camera along with the surface unless cameraError is set. Clearing
		         * mHolder makes later setPreviewDisplay calls pass null until a new surface
		         * arrives.
		         */
		        public void surfaceDestroyed(SurfaceHolder holder)
		        {
		        	if(!cameraError && cameraInUse)
		        	{
		        	mCamera.release();
		        	cameraInUse=false;
					mCamera = null;
		        	}
		        	mHolder=null;
		        }

		        /**
		         * Size changes are ignored; the preview size is chosen from screenSize, not from
		         * the surface size.
		         */
		        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		        {
		        }
		        
		        }
}
