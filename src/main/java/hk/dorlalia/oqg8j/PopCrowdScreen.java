/*
 * Shows a full-screen logo that closes itself after two seconds, or as soon as the user touches
 * the screen or presses a key.
 */
package hk.dorlalia.oqg8j;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class PopCrowdScreen extends Activity {

    //Screen Tap Handling Code
    @Override
    public void onUserInteraction() {
    	finish();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.popcrowdscreen);
		
	    Handler h = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			finish();
    		}
        };
        
        Message m = h.obtainMessage();
        // The handler finishes on any message, so an empty message delayed 2000 ms is enough; a
        // tap ends the screen earlier through onUserInteraction.
        h.sendMessageDelayed(m, 2000);
        
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

}
