/*
 * Serves as the launcher screen that sends the user to a camera activity, the system image picker,
 * a blank canvas or a store upgrade prompt, and hands each resulting image to PaintActivity.
 * onCreate and onResume read version flags from the default shared preferences to decide whether
 * to show only the check dialog or to wire up the buttons. onCreate may also start the camera or
 * logo screen at once, or forward an image shared in through EXTRA_STREAM. A background checkWire
 * reports to checkHandler, which stores new version flags and a shown counter in those same
 * preferences for the next check. onActivityResult chains camera or picker results into
 * PaintActivity and reacts to how painting ended.
 */
package hk.dorlalia.oqg8j;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.startup.StartupHelper;

import au.spnb.FraiAgent;

import com.welsalin.commons.ErrorReporter;
import com.welsalin.commons.PrefScreen;
import com.welsalin.commons.checkDialog;
import com.welsalin.commons.checkWire;

public class PicPaint extends Activity { 
    
    // Constants for referencing the launched PaintActivity
    static String ACTIVITY_PASSCAMERAFILENAME = "Blah";
    static int ACTIVITY_RESULTCODE = 0;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; camera, paint and
     * pick must stay distinct because results are told apart only by this code.
     */
    static int ACTIVITY_CAMERARETURN = 0;
    static int ACTIVITY_PAINTRETURN = 1;
    final static int ACTIVITY_PICKRETURN = 2;
    /**
     * Dialog ids switched on in onCreateDialog, so CHECK_DIALOG and DIALOG_YES_NO_MESSAGE must
     * differ.
     */
    final static int CHECK_DIALOG = 3;    // CheckDialog for PicPaint
    private static final int DIALOG_YES_NO_MESSAGE = 1;	  // YesNo Dialog Msg for PicPaint
    private static final int PREF_MENU_ID = Menu.FIRST;	  // Start Pref Update for PicPaint
	
    /**
     * Passed to PaintActivity under the ACTIVITY_PASSCAMERAFILENAME key for a blank canvas, and
     * reset to null when painting returns cancelled or with result 1.
     */
    private String CameraFilename;
    /**
     * Read from the launching intent's extras; when true the camera opens at start even with the
     * photo-app preference off, and cancelling that camera closes this activity too.
     */
    private Boolean camerabuttonStart = false;
    private Uri inputPictureUri;
    /**
     * Uri handed back by PaintActivity with result 1 and given to the camera as its intent data;
     * null until then and cleared after a camera result.
     */
    private Uri paintPassBackUri;
    private Button camerabutton;
    private Boolean currentVersion = true;
    private Boolean killVersion = false;
    /**
     * Cleared when the check dialog is shown so that onCreate does not also launch the camera or
     * logo screen; it is never set back to true in this class.
     */
    private Boolean showCamera = true;
    
    private OnClickListener cameraButtonListener = new OnClickListener() {
		public void onClick(View v)
		{
		    Intent cameraIntent = new Intent(PicPaint.this, CameraActivityZoom.class);
    		
    		// Carries any Uri returned from an earlier paint session, or null for a fresh shot.
    		cameraIntent.setData(paintPassBackUri);		
    		startActivityForResult(cameraIntent, ACTIVITY_CAMERARETURN);
		}
    };
    
    private OnClickListener existingButtonListener = new OnClickListener() {
		public void onClick(View v)
		{
		    // Create the Intent for Image Picker Activity
		    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		
		    photoPickerIntent.setType("image/*");
		    startActivityForResult(photoPickerIntent, ACTIVITY_PICKRETURN);
		}
    };
    private OnClickListener canvasButtonListener = new OnClickListener() {
		public void onClick(View v)
		{
		    Intent paintIntent = new Intent(PicPaint.this, PaintActivity.class);
		    
		    paintIntent.putExtra(ACTIVITY_PASSCAMERAFILENAME, CameraFilename);
    		// These two flags tell PaintActivity to open an empty canvas rather than a camera or
    		// picked image.
    		paintIntent.putExtra("cameraStart", false);
    		paintIntent.putExtra("canvasStart", true);
    		startActivityForResult(paintIntent, ACTIVITY_PAINTRETURN);
		}
    };
    
    // Button to take user to upgrade version
    private OnClickListener upgradeButtonListener = new OnClickListener() {
		public void onClick(View v)
		{
			showDialog(DIALOG_YES_NO_MESSAGE);
		}
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	// With managed dialogs Android calls this once per id and reuses the result, so the check
    	// dialog keeps the killVersion value it had when first shown.
    	switch (id) {
    	case CHECK_DIALOG:
    		checkDialog uDialog = new checkDialog();
    		dialog = uDialog.setupDialog(this,killVersion);
    		break;
    	case DIALOG_YES_NO_MESSAGE:
		           	dialog = new AlertDialog.Builder(this)
		           	.setIcon(android.R.drawable.ic_menu_camera)
		           	.setTitle(R.string.upgradedialogtitle)
		           	.setMessage(R.string.upgradedialogtext)
		           	.setPositiveButton(R.string.painttextenterok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		            	   // FRAI Tracker
		                   FraiAgent.onEvent("PicPaintActivity_StartUpgrade");
		                   
		            	   final String MY_MARKET_APP = "Sample Studio";
		            	   
		            	   Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		            	   // Opens a store search for the hard-coded app name through an
		            	   // ACTION_VIEW intent.
		            	   marketLaunch.setData(Uri.parse("market://search?q="+MY_MARKET_APP)); 
		            	   startActivity(marketLaunch);
		               }
		           })
		           .create();
        break;
    	default:
                dialog = null;	   
    	}
        return dialog;
    }
    
    private void setupButtons()
    {
		// Needs the tagscreen layout to be set first, since findViewById returns null before
		// setContentView; each caller sets that layout before calling this.
		camerabutton = (Button) findViewById(R.id.camerabutton);
		camerabutton.setOnClickListener(cameraButtonListener);
		Button textbutton = (Button) findViewById(R.id.textbutton);
		textbutton.setOnClickListener(existingButtonListener);
		Button canvasbutton = (Button) findViewById(R.id.canvasbutton);
		canvasbutton.setOnClickListener(canvasButtonListener);
		Button upgradebutton = (Button) findViewById(R.id.upgradebutton);
		upgradebutton.setOnClickListener(upgradeButtonListener);    	
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    	// Adds a single preferences entry; returning true lets the menu show.
    	menu.add(0, PREF_MENU_ID, 0, R.string.menuitem_prefs).setIcon(android.R.drawable.ic_menu_preferences);       
        return true;
    }    

    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only PREF_MENU_ID is handled here; any other item falls through to the superclass
    	// result.
    	boolean tf = true;
        switch (item.getItemId()) {
        case PREF_MENU_ID:
            Intent i = new Intent(this, PrefScreen.class);
            startActivity(i);   
        	break;
        default:
        	tf = super.onOptionsItemSelected(item);
        	break;
        }
        return tf;
    }    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        
        Bundle extras = getIntent().getExtras(); 
                
        setContentView(R.layout.tagscreen);
        
        StartupHelper.startAll(this);
        // Start Error Checking System
    	ErrorReporter errorReporter = new ErrorReporter();
    	errorReporter.Init(this);
  
    	// Check Current Version Start
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
   		// Fetch values from preference manager into appropriate variables
       	killVersion = sharedPref.getBoolean("killVersion", false);
    	currentVersion = sharedPref.getBoolean("currentVersion", true);

    	// Example: with currentVersion false, a stored count of 0, 3 or 6 shows the check dialog,
    	// while 1, 2, 4 or 5 let the screen open normally; checkHandler advances the count.
    	int timesShown = sharedPref.getInt("shownUpdate", 0);
    	// If this is not the current version, show the check dialog every third time
    	if (currentVersion == false && (timesShown % 3) == 0 )
    	{
        	showDialog(CHECK_DIALOG);
    		showCamera = false;    
    	}
    	// A killed version only shows the check dialog
    	if (killVersion == true)
    	{
    		// A killed version gets only the dialog and no button listeners, while an outdated but
    		// not killed version gets both.
    		showDialog(CHECK_DIALOG);
    		showCamera = false;
    	}
    	else
    	{
    		setupButtons();
    	}
    	
        // Extras are read after the version checks but before the auto-start decision, because
        // camerabuttonStart feeds that decision.
        if (extras != null)
        {
	        camerabuttonStart = extras.getBoolean("camerabuttonStart", false);
	        inputPictureUri = (Uri) extras.get(Intent.EXTRA_STREAM);
        }
        
        // Check for errors from previous run here and ask user if they want to send error report
    	if (errorReporter.CheckErrorAndSendMail(this) == false)
    	{
    		// Auto-start runs only when the error reporter returns false and no check dialog was
    		// shown.
    		if (showCamera == true)
    		{
    	 	    boolean photoApp = sharedPref.getBoolean("default_photo_app", true);
    	 	    boolean show = sharedPref.getBoolean("default_showlogo", true); 
    	 	    
		        // Example: photoApp defaults to true, so the camera opens at once; with photoApp
		        // false and no camerabuttonStart extra the logo screen shows, or nothing if the
		        // logo preference is off.
		        if (camerabuttonStart == false && photoApp == false)
		        {
		        	if (show == true)
		        	{
		        		// Start the logo screen
		        		Intent popCrowdScreenIntent = new Intent(this, PopCrowdScreen.class);
		        		startActivity(popCrowdScreenIntent);
		        	}
		        }
		        else 
		        {
		            // Start the camera activity to take a picture
		            Intent cameraIntent = new Intent(this, CameraActivityZoom.class);
		            
		            startActivityForResult(cameraIntent, ACTIVITY_CAMERARETURN);
		        }
    		}
        }

        // An image shared into the app goes straight to painting; sharedStartup also closes a
        // camera started just above.
        if (inputPictureUri != null)
        {
    		sharedStartup(inputPictureUri);
        }
        
    	// The result arrives later through checkHandler and only updates preferences; the new
    	// flags are acted on at the next onCreate or onResume.
    	new checkWire(getApplicationContext(),getPackageName(),
                checkHandler).start();
    }
    
    
    @Override
    protected void onDestroy() {
       super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the version check from onCreate so that preference changes from checkHandler or
        // the settings screen apply on return; on first launch it runs right after onCreate, so
        // the checks and setupButtons run twice.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
   		// Fetch values from preference manager into appropriate variables
       	killVersion = sharedPref.getBoolean("killVersion", false);
    	currentVersion = sharedPref.getBoolean("currentVersion", true);

    	int timesShown = sharedPref.getInt("shownUpdate", 0);
    	// If this is not the current version, show the check dialog every third time
    	if (currentVersion == false && (timesShown % 3) == 0 )
    	{
        	showDialog(CHECK_DIALOG);
    		showCamera = false;    		
    	}
    	// A killed version only shows the check dialog
    	if (killVersion == true)
    	{
    		showDialog(CHECK_DIALOG);
    		showCamera = false;
    	}
    	else
    	{
    		setupButtons();
    	}
    }
    
    // FRAI Tracker Integration
	@Override
	protected void onStart() {
	    String Key = getApplicationContext().getResources().getString(R.string.app_ID);
	    // The session opens before super.onStart and closes in onStop, pairing one session with
	    // each visible period.
	    FraiAgent.onStartSession(this, Key);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
	    FraiAgent.onEndSession(this);
		super.onStop();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Handle results from PaintActivity
    	if (requestCode == ACTIVITY_PAINTRETURN && resultCode == RESULT_CANCELED) {
    		setResult(1);
			finishActivity(ACTIVITY_PAINTRETURN);
			CameraFilename = null;
			setContentView(R.layout.tagscreen);
            StartupHelper.startAll(this);
            setupButtons();
     	}
    	// Result 1 reopens the camera: the returned Uri is stored and the camera button is clicked
    	// in code so that cameraButtonListener passes it on.
    	if (requestCode == ACTIVITY_PAINTRETURN && resultCode == 1) {
			finishActivity(ACTIVITY_PAINTRETURN);
	    	paintPassBackUri = data.getData();
	    	CameraFilename = null;
	    	camerabutton.performClick();
     	}
    	// Finishing painting also ends this activity.
    	if (requestCode == ACTIVITY_PAINTRETURN && resultCode == RESULT_OK) {
			// RESULT_OK from painting ends this activity as well, reporting result 1 to whatever
			// started it.
			setResult(1);
			finish();
     	}
    	
        // A picked image goes to PaintActivity with both start flags false, the same as a shared
        // image.
        if ((requestCode == ACTIVITY_PICKRETURN) && (data != null) && (resultCode == Activity.RESULT_OK))
        {
            Uri photoUri = data.getData();
    	    Intent paintIntent = new Intent(this, PaintActivity.class);
    	    
    	    paintIntent.setData(photoUri);
    	    paintIntent.putExtra("cameraStart", false);
    	    paintIntent.putExtra("canvasStart", false);
    	    startActivityForResult(paintIntent, ACTIVITY_PAINTRETURN);
        }

        if ((requestCode == ACTIVITY_CAMERARETURN) && (data != null) && (resultCode == Activity.RESULT_OK))
        {
        	// This is where you are getting the image that the user has saved.

        	Intent paintIntent = new Intent(this, PaintActivity.class);
        	
    		// Request garbage collection
    		System.gc();
    		// Cleared so that the camera button later starts a fresh shot instead of reusing an
    		// earlier paint Uri.
    		paintPassBackUri = null;
    		
			// The image Uri is in the intent data
			Uri photoUri = data.getData();
        	Bundle extras = data.getExtras();
        	
            if (extras != null)
            { 	
            	// getBoolean and getDouble without defaults give false and 0.0 when the camera
            	// omits a key, so a missing location is passed on as 0.0, 0.0.
            	Boolean fxButton = extras.getBoolean("fxButton");
            	if (fxButton == true)
            	{
            		paintIntent.putExtra("fxButton", true);
            	}
            	else
            	{
            		paintIntent.putExtra("fxButton", false);
            	}
            	double longitude = extras.getDouble("longitude");
            	double latitude = extras.getDouble("latitude");
            	
            	paintIntent.putExtra("longitude", longitude);
            	paintIntent.putExtra("latitude", latitude);
            }
            else
            {
            	// Without extras the location keys are not set at all; only fxButton is set, to
            	// false.
            	paintIntent.putExtra("fxButton", false);
            }
            
            paintIntent.setData(photoUri);
            paintIntent.putExtra("cameraStart", true);
            paintIntent.putExtra("canvasStart", false);
            startActivityForResult(paintIntent, ACTIVITY_PAINTRETURN);
        }
        
        // A cancelled camera closes this activity only when it was launched to open the camera
        // directly; the next block still rebuilds the layout in either case.
        if ((requestCode == ACTIVITY_CAMERARETURN) && (resultCode == RESULT_CANCELED))
        {
        	if (camerabuttonStart == true)
        	{
        		System.gc();
        		finish();
         	}
        }
        
        if ((requestCode == ACTIVITY_CAMERARETURN) && (resultCode == RESULT_CANCELED))
        {
    	    setContentView(R.layout.tagscreen);
    	    StartupHelper.startAll(this);
    	    setupButtons();
        }
        // A successful camera result without data has no image to paint, so the button screen is
        // shown instead.
        if ((requestCode == ACTIVITY_CAMERARETURN) && 
           (resultCode == RESULT_OK) && (data == null)) {
    	    setContentView(R.layout.tagscreen);
    	    StartupHelper.startAll(this);
    	    setupButtons();
        }
    }
    
    // If data comes from another Shared Activity, this will handle that data stream
    private void sharedStartup(Uri input) {
		Intent paintIntent = new Intent(this, PaintActivity.class);

		// Request garbage collection
		System.gc();
		// Finish camera activity
		finishActivity(ACTIVITY_CAMERARETURN);

		// finishActivity above closes a camera activity started under request code 0 in onCreate,
		// so the shared image goes directly to painting.
		paintIntent.setData(input);
		paintIntent.putExtra("cameraStart", false);
		paintIntent.putExtra("canvasStart", false);
		startActivityForResult(paintIntent, ACTIVITY_PAINTRETURN);
    }
    
    /**
     * Maps 1231 to true and every other value, 1237 included, to false; checkHandler runs both
     * message arguments through it.
     */
    private Boolean translateHash(int hashValue)
    {
    	Boolean ret = false;
    	
    	if (hashValue == 1231)
    	{
    		ret = true;
    	}
    	if (hashValue == 1237)
    	{
    		ret = false;
    	}
    	
    	return ret;
    }
    
    /**
     * Created on the UI thread, so checkWire's messages are handled there. For what 999 it
     * advances the stored shown count while the stored version is not current, writes the
     * translated arg1 and arg2 as currentVersion and killVersion where they differ, and commits
     * all edits together.
     */
    private Handler checkHandler = new Handler() {
		int timesShownUpdate = 0;
		public void handleMessage(Message msg) {
			if (msg.what == 999)
			{
				// Fetch the preferences value from the class
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PicPaint.this);
	
				SharedPreferences.Editor editor = sharedPref.edit();

	        	timesShownUpdate = sharedPref.getInt("shownUpdate", 0);
				
				if (sharedPref.getBoolean("currentVersion", true) == true)
				{
					// Only the local counter resets here; nothing is written for the count in this
					// branch.
					timesShownUpdate = 0;
				} else {
					timesShownUpdate++;
					editor.putInt("shownUpdate", timesShownUpdate);
				}

				// Compares against the value stored before this commit, so the count update above
				// used the old currentVersion, not the one written here.
				if (sharedPref.getBoolean("currentVersion", true) != translateHash(msg.arg1))
				{
					editor.putBoolean("currentVersion", translateHash(msg.arg1));
				}
				if (sharedPref.getBoolean("killVersion", false) != translateHash(msg.arg2))
				{
					editor.putBoolean("killVersion", translateHash(msg.arg2));
				}
				// Commit all of these changes
				editor.commit();
			}
		}
	};
    
}
