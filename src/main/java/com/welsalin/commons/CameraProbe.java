package com.welsalin.commons;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import au.spnb.FraiAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads camera capabilities once from the flattened parameters and applies seekbar values back to
 * the camera.
 */
public final class CameraProbe
{

	/**
	 * The min and max fields are set only by the matching *Enabled method.
	 */
	public int conCur, shpCur, brtCur, expCur, satCur;
	public int conMin, shpMin, brtMin, expMin, satMin;
	public int conMax, shpMax, brtMax, expMax, satMax;
	public String previewRatio;
	public String screenRatio;

	private Camera pCamera;
	private Map<String, String[]> keyValue = new HashMap<String, String[]>();
	private String mPackage;
	private String TAG = "Acme Camera";

	// constructor
	public CameraProbe(Camera passCamera, String packageName) {
		if(passCamera != null) {
			pCamera = passCamera;
			// The map must be filled before getMeterValues and getIsoValues, which read it. Their
			// results are discarded here. When passCamera is null, pCamera and mPackage stay null,
			// and every method that uses them then needs a non-null camera.
			this.getKeyValues(); // this is the key value store that has nearly everything camera needs
			this.getMeterValues();
			this.getIsoValues();
			mPackage = packageName;
		}
	}

	public Camera.Parameters getParameters(){
		return pCamera.getParameters();
	}
	/**
	 * flatten all the key values from camera params into a map
	 * 
	 */
	public Map<String, String[]> getKeyValues()
	{
		// grab all device params from the flattened parameter string
		String[] parameters;
		try {
			// The flattened form is "key=value;key=value", and each value is later split on
			// commas. For example, "flash-mode-values=off,auto,on" is stored as
			// ["off","auto","on"], untrimmed.
			parameters = pCamera.getParameters().flatten().split(";");

			if(parameters == null) {
				FraiAgent.onError("nullPointer", "getKeyValues Params", Build.DEVICE);
				return null;
			}
		}
		catch(StringIndexOutOfBoundsException e) {
			FraiAgent.onError("StringIndexBounds", "getKeyValues Params",
					Build.DEVICE);
			return null;
		}

		// loop through and grab them and push into a map
		// store so can call later with KEY and get VALUE
		int len = parameters.length;
		for(int i = 0; i < len; i++)
		{
			// An entry with no "=" or an empty value yields a one-element array, because split
			// drops trailing empty strings. The index 1 below then throws and the key is skipped.
			// Only the text between the first and second "=" is kept.
			String[] mBrokenKeyValue = parameters[i].split("=");

			try{
				String[] mBrokenValues = mBrokenKeyValue[1].split(",");// break values

				// The map is only ever added to, so a second call overwrites repeated keys but
				// never removes old ones. Returns null rather than an empty map when nothing was
				// parsed.
				keyValue.put(mBrokenKeyValue[0], mBrokenValues);
			}
			catch(ArrayIndexOutOfBoundsException e){
				//there was no value for this key
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getKeyValues " + e.getMessage(),
						Build.DEVICE + " " + Build.MODEL);
			}
		}

		// return the map of values
		if(keyValue.isEmpty()) {
			FraiAgent.onError("keyValues", "getKeyValues is EMPTY ", Build.DEVICE
					+ " " + Build.MODEL);
			return null;
		}

		return keyValue;
	}

	/***************** TORCH ********************/

	/**
	 * is the camera params possible to be switch on and off
	 * 
	 * @return yes/no
	 */
	public Boolean flashEnabled()
	{
		// The device-name overrides win over the parameter checks. Otherwise flash needs more than
		// one mode plus a flash-mode or flash-value key.
		if(Build.DEVICE.contains("SGH-T959")){
			return false;
		}
		else if(Build.DEVICE.contains("SonyEricssonX10i") || Build.DEVICE.contains("SonyEricssonE10i")){
			return true;
		}
		else if(this.getSupportedFlashModes().size() > 1)// if there is more than one flash mode
		{
			if(keyValue.containsKey("flash-mode")) return true;
			if(keyValue.containsKey("flash-value")) return true;
		}
		return false;
	}

	/**
	 * a list of all the supported flash modes this device supports usually
	 * returns (e.g. [off,auto,torch,on] ) but can be anything
	 * 
	 * @return the list
	 */
	public ArrayList<String> getSupportedFlashModes()
	{
		String[] data;
		ArrayList<String> tmp = new ArrayList<String>();

		data = keyValue.get("flash-mode-values");
		tmp.clear();
		if(data != null)
		{
			int i = 0, stop = data.length;
			for(; i < stop; i++)
			{
				tmp.add(data[i].trim());
			}
		}
		return tmp;
	}

	/**
	 * does this device have a torch mode
	 * 
	 * @return yes/no
	 */
	public Boolean torchEnabled()
	{
		String[] data = keyValue.get("flash-mode-values");
		if(data != null)
		{
			for(String s : data)
			{
				// This is a substring match, so any mode containing "torch" counts.
				if(s.contains("torch")) return true;
			}
		}
		return false;
	}

	// *************** SAMSUNG
	// START**********************************
	/**
	 * does the camera use the samsung flash-value key
	 * 
	 * @return yes/no
	 */
	public Boolean samsungFlash()
	{
		if(keyValue.containsKey("flash-value"))
		{
			return (Boolean.valueOf(true));
		}
		return (Boolean.valueOf(false));
	}

	/**
	 * is this a samsung moment (SPH-M900) running 1.5
	 */
	public Boolean samsungMoment()
	{
		if(Build.DEVICE.contains("SPH-M900") && Build.VERSION.RELEASE.contains("1.5"))
		{
			return (Boolean.valueOf(true));
		}
		return (Boolean.valueOf(false));
	}

	/**
	 * samsung flash-value for a flash mode
	 * 
	 * @return the int converted into a string off=2 (0 on the SPH-M900),
	 *         on=1, auto=0, anything else 0
	 */
	public String samsungFlashValues(String flash)
	{
		// Unknown modes give "0", the same as auto.
		String result="0"; 
		if("off".equals(flash)){
			if(Build.DEVICE.contains("SPH-M900")){
				result = "0";
			}
			else{
				result = "2";
			}
					
		}
		else if("on".equals(flash))
		{	
			result = "1";
		}
		else if("auto".equals(flash))
		{
			result = "0";
		}
		return result;
	}

	/**
	 * is auto flash usable, false on the SPH-M900 and the sony ericsson
	 * X10i/E10i
	 * 
	 * @return yes/no
	 */
	public Boolean autoFlashEnabled()
	{
		if(Build.DEVICE.contains("SPH-M900")){
			return (Boolean.valueOf(false));
		}
		else if(Build.DEVICE.contains("SonyEricssonE10i")){
			return (Boolean.valueOf(false));
		}
		else if(Build.DEVICE.contains("SonyEricssonX10i")){
			return (Boolean.valueOf(false));
		}
		else{
			return (Boolean.valueOf(true));
		}
	}


	public Boolean x10FlashOn(Boolean state, Context c){
		Boolean result = false;
		if(Build.DEVICE.contains("SonyEricssonE10i") && Build.DEVICE.contains("SonyEricssonX10i")){
			Flashlight flashlight;
			flashlight = new Moto21LedFlashlight();
			
			if (! flashlight.isSupported(c)) {
	            flashlight = new HtcLedFlashlight();
	            if (! flashlight.isSupported(c)) {
	            	result = false;
	                return result;
	            }
			}
			if(flashlight == null)
			{
				result = false;
			}
			else{
				flashlight.setOn(state,c); //phones flashlight
				result = true;
			}
			
		}
		
		return result;
	}
	/**
	 * does the camera have the samsung AppShutterSound key
	 * 
	 * @return yes/no
	 */
	public Boolean samsungSoundEnabled()
	{
		if(keyValue.containsKey("AppShutterSound"))
		{
			return (Boolean.valueOf(true));
		}
		return (Boolean.valueOf(false));
	}
	// ************* SAMSUNG END******************************

	// /////////////////////////////////////////////////////////////////
	// METERING
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of metering for this device
	 * 
	 * @return yes/no
	 */
	public Boolean meterEnabled()
	{
		if(keyValue.containsKey("meter-mode"))
		{
			return (Boolean.valueOf(true));
		}
		return (Boolean.valueOf(false));
	}

	/**
	 * the metering modes of this device, a default set if the device lists
	 * none, or "none" when metering is not supported
	 */
	public String[] getMeterValues()
	{
		String[] tmp;
		if(meterEnabled())
		{
			// Defaults are used only when meter-mode exists but no list is given. "none" means
			// metering is off.
			tmp = keyValue.get("meter-mode-values");
			if(tmp != null)
			{
				return tmp;
			}
			try{
				tmp = new String[] {"meter-average", "meter-center", "meter-spot"};
				return tmp;
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getMeterValues "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getMeterValues "+e.getMessage(), Build.DEVICE);
			}
		}
		tmp = new String[] {"none"};
		return tmp;
	}

	// /////////////////////////////////////////////////////////////////
	// ISO
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of iso for this device
	 * 
	 * @return yes/no
	 */
	public Boolean isoEnabled()
	{
		if(keyValue.containsKey("iso"))
		{
			return (Boolean.valueOf(true));
		}
		return (Boolean.valueOf(false));
	}

	/**
	 * the iso values of this device, built from iso-min and iso-max if the
	 * device lists none, or "none" when iso is not supported
	 */
	public String[] getIsoValues()
	{
		String isoMin = "auto";
		String isoMax = "800";
		String[] tmp;
		if(isoEnabled())
		{
			tmp = keyValue.get("iso-values");
			if(tmp != null)
			{
				return tmp;
			}
			try{
				if(keyValue.containsKey("iso-max"))
				{
					isoMax = keyValue.get("iso-max")[0];
				}
				if(keyValue.containsKey("iso-min"))
				{
					isoMin = keyValue.get("iso-min")[0];
				}
				// For example, iso-max "1600" with no iso-min gives
				// ["auto","100","200","400","1600"]. Only the first value of each key is used.
				tmp = new String[] {isoMin, "100", "200", "400", isoMax};
				return tmp;
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getIsoValues "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getIsoValues "+e.getMessage(), Build.DEVICE);
			}
		}
		tmp = new String[] {"none"};
		return tmp;
	}

	// /////////////////////////////////////////////////////////////////
	// WHITE BALANCE
	// /////////////////////////////////////////////////////////////////
	/**
	 * is white balance present on this camera?
	 * 
	 * @return yes/no
	 */
	public Boolean whiteBalEnabled()
	{
		return (keyValue.containsKey("whitebalance"));
	}

	/**
	 * a list of the white balance values on this device
	 * 
	 * @return the values, with auto added first if missing; daylight, cloudy,
	 *         twilight, shade, whiteboard, blackboard and aqua values are
	 *         left out unless the package is piczoompro or propicpaint
	 */
	public ArrayList<String> getWhiteBalValues()
	{
		String[] data;
		ArrayList<String> tmp = new ArrayList<String>();

		data = keyValue.get("whitebalance-values");
		tmp.clear();
		if(data != null)
		{

			try{
				// Only the first entry is checked for auto. A value list made only of commas
				// splits to an empty array, so this throws and is reported, and the loop adds
				// nothing.
				if(!data[0].contains("auto")){
					tmp.add("auto");
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getWhiteBalV "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getWhiteBalV "+e.getMessage(), Build.DEVICE);
			}
			
			for (String s : data) {
				// Uses mPackage, so the instance must have been built with a non-null camera.
				// Matching is by substring, which is why the names are cut short.
				if(mPackage.contains("piczoompro") || mPackage.contains("propicpaint")){  
					tmp.add(s.trim());
				}
				else if(s.contains("dayligh") || s.contains("cloud") || s.contains("twiligh") || s.contains("shad") || s.contains("whiteboar") || s.contains("blackboar") || s.contains("aqu")){
					// left out for other packages
				}
				else{
					tmp.add(s.trim());
				}
			}
		}
		else
		{
			// This fallback list is used for every package, including the filtered names.
			if(whiteBalEnabled())
			{
				tmp.add("auto");
				tmp.add("incandescent");
				tmp.add("fluorescent");
				tmp.add("daylight");
				tmp.add("cloudy");
				tmp.add("shade");
			}
		}
		return tmp;
	}

	// /////////////////////////////////////////////////////////////////
	// EFFECTS
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of effects for this device
	 * 
	 * @return yes/no
	 */
	public Boolean effectEnabled()
	{
		return (keyValue.containsKey("effect"));
	}

	/**
	 * a list of all the effects this device has
	 * 
	 * @return the effects, with none added first if missing; pastel, mosaic,
	 *         resize, posterize, whiteboard, blackboard and aqua are left out
	 *         unless the package is piczoompro or propicpaint
	 */
	public ArrayList<String> getEffectValues()
	{
		String[] data;
		ArrayList<String> tmp = new ArrayList<String>();

		data = keyValue.get("effect-values");
		tmp.clear();
		if(data != null)
		{

			try{
				// Only the first entry is checked for none.
				if(!data[0].contains("none")){
					tmp.add("none");
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getEffectV "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getEffectV "+e.getMessage(), Build.DEVICE);
			}

			int i = 0, stop = data.length;
			for(; i < stop; i++)
			{
				if(mPackage.contains("piczoompro") || mPackage.contains("propicpaint")){  
					tmp.add(data[i].trim());
				}
				else if(data[i].contains("past") || data[i].contains("mosai") || data[i].contains("resiz") || data[i].contains("posteriz") || data[i].contains("whiteboar") || data[i].contains("blackboar") || data[i].contains("aqu")){
					// left out for other packages
				}
				else{
					tmp.add(data[i].trim());
				}
				
			}
		}
		else
		{
			if(effectEnabled())
			{
				tmp.add("none");
				tmp.add("mono");
				tmp.add("negative");
				tmp.add("solarize");
				tmp.add("sepia");
			}
		}
		return tmp;
	}

	// /////////////////////////////////////////////////////////////////
	// SCENE
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of scene for this device
	 * 
	 * @return yes/no
	 */
	public Boolean sceneEnabled()
	{
		return (keyValue.containsKey("scene-mode"));
	}

	/**
	 * a list of all the scene modes this device has
	 * 
	 * @return the scene modes, with auto added first if the first value is
	 *         neither auto nor none; theatre is left out
	 */
	public ArrayList<String> getSceneValues()
	{
		String[] data;
		ArrayList<String> tmp = new ArrayList<String>();

		data = keyValue.get("scene-mode-values");
		tmp.clear();
		if(data != null)
		{
			try{
				// auto is added only when the first entry is neither auto nor none.
				if(!data[0].contains("auto") && !data[0].contains("none")){
					tmp.add("auto");
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getSceneV "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getSceneV "+e.getMessage(), Build.DEVICE);
			}


			int i = 0, stop = data.length;
			for(; i < stop; i++)
			{
				// theatre is dropped for every package, unlike the filters in white balance and
				// effects.
				if(!data[i].contains("theatr")){
					tmp.add(data[i].trim());
				}
			}
		}
		else
		{
			if(sceneEnabled())
			{
				tmp.add("auto");
				tmp.add("action");
				tmp.add("portrait");
				tmp.add("landscape");
				tmp.add("night");
				tmp.add("night-portrait");
				tmp.add("beach");
				tmp.add("snow");
				tmp.add("sunset");
				tmp.add("steadyphoto");
			}
		}
		return tmp;
	}

	/**
	 * scene modes have an implied flash value
	 * 
	 * @return hash lookup of key (scene mode) to value (int of required flash
	 *         level)
	 */
	public HashMap<String, Integer> getSceneFlashValues()
	{
		// Scene names cover more than getSceneValues lists. The map is empty when scene-mode is
		// absent.
		HashMap<String, Integer> tmp = new HashMap<String, Integer>();

		tmp.clear();
		if(sceneEnabled())
		{
			tmp.put("auto", 1);
			tmp.put("action", 3); 
			tmp.put("portrait",0);
			tmp.put("landscape", 3);
			tmp.put("night", 3);
			tmp.put("night-portrait", 1);
			tmp.put("theatre", 3);
			tmp.put("beach", 0);
			tmp.put("snow", 0);
			tmp.put("sunset", 3);
			tmp.put("steadyphoto",0);
			tmp.put("none", 1);
			tmp.put("sports", 3);
			tmp.put("dust-down", 3);
			tmp.put("against-light", 0);
			tmp.put("text", 0);
			tmp.put("party",0);
			tmp.put("candlelight",3);
			tmp.put("fireworks",3);
		}//sceneEnabled
		return tmp;
	}

	/**
	 * is there any zoom support on this device
	 * 
	 * @return yes/no
	 */
	public Boolean zoomEnabled()
	{
			// Either of these keys alone counts as zoom support. Otherwise both zoom-supported and
			// zoom must exist, and the first zoom-supported value must contain "true".
			if(keyValue.containsKey("mot-max-picture-continuous-zoom")){
				return (true);
			}
			if(keyValue.containsKey("digi-zoom")){
				return(true);
			}
			
			String[] tmp = keyValue.get("zoom-supported");
			String[] tmp2 = keyValue.get("zoom");
			
			if(tmp == null || tmp2 == null)
			{
				return (false);
			}
			return(Boolean.valueOf(tmp[0].contains("true")));
	}
	
	/**
	 * true when mot-max-picture-continuous-zoom exists but zoomEnabled()
	 * reports no zoom
	 */
	public Boolean zoomOldDroidEnabled(){
		Boolean tmp = false;
		if(keyValue.containsKey("mot-max-picture-continuous-zoom")){
			if(!zoomEnabled()){
					tmp = true;
			}
		}
		return tmp;
	}
	

	/**
	 * the current zoom level from zoom, else digi-zoom, else 0
	 */
	public String getCurrentZoomLevel(){
		String[] tmp = keyValue.get("zoom");
		// The zoom value is used first, then digi-zoom, then "0".
		if(tmp == null){
			 
			tmp = keyValue.get("mot-zoom-to-level");
			tmp = keyValue.get("digi-zoom");
			if(tmp != null){
				return tmp[0];
			}
			else{
				return "0";
			}
		}
		return (tmp[0]);

	}
	
	
	
	// ************************ZOOM END***************************
	/**
	 * 13 zoom steps from the min zoom level to the max zoom level
	 */
	public String[] getZoomValueArray(Boolean HTCSense){
		String[] tmp = new String[13];
		double zoomLevel = 0;
		int MAX = 5;
		int MIN = 0;
		try{
			// If either parse fails, both bounds are reset together to 5 and 0.
			MAX = Integer.parseInt(this.getMaxZoomLevel(HTCSense));
			MIN = Integer.parseInt(this.getMinZoomLevel(HTCSense));
		}
		catch(Exception e){
			MAX = 5;
			MIN = 0;
		}
		// (MAX-MIN)/12 is integer division before the floor. For example, MAX 24 and MIN 0 give a
		// step of 2, so the array is ["0", "2.0", "4.0" … "22.0", "24"]. When the range is under
		// 12 the step is a twelfth of it, so MAX 5 gives 0.41… through 4.58… before the final
		// "5". Middle entries are double strings, so Integer.parseInt rejects them.
		double stepUp = Math.floor((MAX-MIN)/12);
        if(stepUp == 0){
               stepUp = (MAX-MIN)/12.0;
		}
		zoomLevel = MIN;

		
		int i = 0; int stop = 11;

		tmp[i] = String.valueOf(MIN);
        for(; i < stop; i++){
                zoomLevel = zoomLevel+stepUp;
                tmp[i+1] = String.valueOf(zoomLevel);
        }
		tmp[12] = String.valueOf(MAX);
		return tmp;

	}
	
	/**
	 * minimum value for the zoom slider
	 */
	public String getMinZoomLevel(Boolean HTCSenseDevice){
		String[] tmp = null;
		// The taking-picture key is read only when the flag is true. Without it, the lookup goes
		// straight to min-zoom.
		if(HTCSenseDevice){
			tmp =  keyValue.get("taking-picture-zoom-min");
		}
		if(tmp ==null){
			 tmp = keyValue.get("min-zoom");
		}
		if(tmp == null){
			tmp = keyValue.get("mot-min-picture-continuous-zoom");
			if(keyValue.containsKey("digi-zoom")){
				if(tmp == null){
					tmp = new String[1];
				}
				// tmp can be the array stored in keyValue, so this writes "1" into the map itself.
				// Later reads of mot-min-picture-continuous-zoom also see "1".
				tmp[0] = "1";
			}
		}
		if(tmp == null){
			return "0";
		}
		else{
			return (tmp[0]);
		}
	}
	
	/**
	 * the max zoom to display on the slider, max-zoom capped so that
	 * anything over 10 becomes 5
	 */
	public String getMaxDisplayedZoomLevel(){
		String[] tmp = keyValue.get("max-zoom");
		int MAX = 5;
		try{
			MAX = Integer.parseInt(tmp[0]);
		}
		catch(Exception e){
			MAX = 5;
		}
		
		// Values over 10 become 5, so 30 gives 5 while 8 stays 8.
		if(MAX>10){
			MAX=5;
		}

		return String.valueOf(MAX);
	}
	
	/**
	 * the max zoom value possible on this device
	 * 
	 * @return the string id for the max zoom level
	 */
	public String getMaxZoomLevel(Boolean HTCSenseDevice)
	{
		String max = "5";
		String[] tmp = null;
		// Returns "5" when zoom is off or no key is found. digi-zoom replaces any
		// mot-max-picture-continuous-zoom value with "5".
		if(zoomEnabled())
		{
			if(HTCSenseDevice){
				tmp =  keyValue.get("taking-picture-zoom-max");
			}
			if(tmp ==null){
				 tmp = keyValue.get("max-zoom");
			}

			if(tmp == null){
				tmp = keyValue.get("mot-max-picture-continuous-zoom");
				if(keyValue.containsKey("digi-zoom")){
					tmp = new String[10];                
					tmp[0] = "5";
				}
			}
			if(tmp == null){
				return "5";
			}
			else{
				max = (tmp[0]);
			}
		}
		return max;
	}

	// /////////////////////////////////////////////////////////////////
	// SATURATION
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of saturation for this device, also reads its range
	 * 
	 * @return yes/no
	 */
	public Boolean satEnabled() // saturation
	{
		if(keyValue.containsKey("saturation"))
		{
			int current = 2;
			try{
				// If any of the three reads fails, the range becomes current ±2. An unreadable
				// current stays 2, giving 0..4, and a current of 3 gives 1..5.
				current = Integer.parseInt(keyValue.get("saturation")[0]);
				satMin = Integer.parseInt(keyValue.get("saturation-min")[0]);
				satMax = Integer.parseInt(keyValue.get("saturation-max")[0]);
			}
			catch(NumberFormatException e)
			{
				satMin = current - 2;
				satMax = current + 2;
			}
			catch(Exception e)
			{
				satMin = current - 2;
				satMax = current + 2;
			}
		}
		// Recomputes the range from the map on every call. The map holds the values from
		// construction, not the live camera parameters.
		return (keyValue.containsKey("saturation"));
	}

	/**
	 * feed in seekBar progress value
	 * 
	 * @param Progress seekbar progress
	 */
	public void satIncrement(int Progress)
	{
		if(satEnabled())
		{
			try
			{
				// Reads and writes the full parameter set. A device that rejects the value throws
				// RuntimeException from setParameters, which is logged and dropped.
				Camera.Parameters tmp = pCamera.getParameters();
				int satValue = satInit(Progress);
				tmp.set("saturation", satValue);
				pCamera.setParameters(tmp);
			}
			catch(RuntimeException e)
			{
				Log.e(TAG, "Failed to Inc Saturation");
			}
		}
	}

	/**
	 * feed in seekBar initial value
	 * 
	 * @param Progress seekbar progress
	 */
	public int satInit(int Progress)
	{
		// Maps a seekbar progress of 0..10 linearly onto satMin..satMax, so satEnabled must have
		// run first to set the range. With min -2 and max 2, progress 5 gives 0 and progress 7
		// gives round(0.8) = 1. Progress above 10 lands past max.
		return(Math.round((float)Progress/10*(satMax-satMin)+satMin));
	}

	// /////////////////////////////////////////////////////////////////
	// CONTRAST SEEKBAR
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of contrast for this device
	 * 
	 * @return yes/no
	 */
	public Boolean conEnabled()
	{
		Boolean key = false;
		
		if(keyValue.containsKey("contrast"))
		{
			// Contrast is hidden for the two listed packages even when the device supports it.
			// This needs a non-null mPackage.
			if(!mPackage.contains("hk.dorlalia.oqg8j") && !mPackage.contains("com.welsalin.picpaint"))  
			{
				key = true;
				int current = 2;
				try
				{
					current = Integer.parseInt(keyValue.get("contrast")[0]);
					conMin = Integer.parseInt(keyValue.get("contrast-min")[0]);
					conMax = Integer.parseInt(keyValue.get("contrast-max")[0]);
				}
				catch(NumberFormatException e)
				{
					conMin = current - 2;
					conMax = current + 2;
				}
				catch(Exception e)
				{
					conMin = current - 2;
					conMax = current + 2;
				}
			}
		}
		return (key);
	}

	/**
	 * feed in seekBar progress value
	 * 
	 * @param Progress seekbar progress
	 */
	public void conIncrement(int Progress)
	{
		if(conEnabled())
		{
			try
			{
				Camera.Parameters tmp = pCamera.getParameters();
				int conValue = conInit(Progress);
				tmp.set("contrast", conValue);
				pCamera.setParameters(tmp);
			}
			catch(RuntimeException e)
			{
				Log.e(TAG, "Failed to Inc Contrast");
			}
		}
	}

	/**
	 * feed in seekBar initial value
	 * 
	 * @param Progress seekbar progress
	 */
	public int conInit(int Progress)
	{
		return(Math.round((float)Progress/10*(conMax-conMin)+conMin));
	}

	// /////////////////////////////////////////////////////////////////
	// SHARPNESS SEEKBAR
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of sharpness for this device
	 * 
	 * @return yes/no
	 */
	public Boolean shpEnabled()
	{
		if(keyValue.containsKey("sharpness"))
		{
			int current = 2;
			try
			{
				current = Integer.parseInt(keyValue.get("sharpness")[0]);
				shpMin = Integer.parseInt(keyValue.get("sharpness-min")[0]);
				shpMax = Integer.parseInt(keyValue.get("sharpness-max")[0]);
			}
			catch(NumberFormatException e)
			{
				shpMin = current - 2;
				shpMax = current + 2;
			}
			catch(Exception e)
			{
				shpMin = current - 2;
				shpMax = current + 2;
			}
		}
		return (keyValue.containsKey("sharpness"));
	}

	/**
	 * feed in seekBar progress value
	 * 
	 * @param Progress seekbar progress
	 */
	public void shpIncrement(int Progress)
	{
		if(shpEnabled())
		{
			try
			{
				Camera.Parameters tmp = pCamera.getParameters();
				int shpValue = shpInit(Progress);
				tmp.set("sharpness", shpValue);
				pCamera.setParameters(tmp);
			}
			catch(RuntimeException e)
			{
				Log.e(TAG, "Failed to Inc Sharp");
			}
		}
	}

	/**
	 * feed in seekBar initial value
	 * 
	 * @param Progress seekbar progress
	 */
	public int shpInit(int Progress)
	{
		return(Math.round((float)Progress/10*(shpMax-shpMin)+shpMin));
	}

	// /////////////////////////////////////////////////////////////////
	// BRIGHTNESS SEEKBAR
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of brightness for this device
	 * 
	 * @return yes/no
	 */
	public Boolean brtEnabled()
	{
		Boolean key = false;
		if(keyValue.containsKey("brightness"))
		{
			// Exposure takes priority, so brightness is offered only when exposure-compensation is
			// absent. expEnabled also sets expMin and expMax as a side effect.
			if(!expEnabled())
			{
				if(!mPackage.contains("hk.dorlalia.oqg8j") && !mPackage.contains("com.welsalin.picpaint"))
				{
					key = true;
					// The fallback range is current ±4, so a missing brightness gives 0..8.
					int current = 4;
					try
					{
						current = Integer.parseInt(keyValue.get("brightness")[0]);
						brtMin = Integer.parseInt(keyValue.get("brightness-min")[0]);
						brtMax = Integer.parseInt(keyValue.get("brightness-max")[0]);
					}
					catch(NumberFormatException e)
					{
						brtMin = current - 4;
						brtMax = current + 4;
					}
					catch(Exception e)
					{
						brtMin = current - 4;
						brtMax = current + 4;
					}
				}
			}
		}
		return (key);
	}

	/**
	 * feed in seekBar progress value
	 * 
	 * @param Progress seekbar progress
	 */
	public void brtIncrement(int Progress)
	{
		if(brtEnabled())
		{
			try
			{
				Camera.Parameters tmp = pCamera.getParameters();
				int brtValue = brtInit(Progress);
				tmp.set("brightness", brtValue);
				pCamera.setParameters(tmp);
			}
			catch(RuntimeException e)
			{
				Log.e(TAG, "Failed to Inc Bright");
			}
		}
	}

	/**
	 * feed in seekBar initial value
	 * 
	 * @param Progress seekbar progress
	 */
	public int brtInit(int Progress)
	{
		return(Math.round((float)Progress/10*(brtMax-brtMin)+brtMin));
	}

	// /////////////////////////////////////////////////////////////////
	// EXPOSURE SEEKBAR
	// /////////////////////////////////////////////////////////////////
	/**
	 * is there a concept of exposure for this device
	 * 
	 * @return yes/no
	 */
	public Boolean expEnabled()
	{
		Boolean tmp = false;
		if(keyValue.containsKey("exposure-compensation"))
		{
			tmp = true;
			// The fallback range is current ±4, so an unreadable current gives -4..4.
			int current = 00;
			try
			{
				current = Integer.parseInt(keyValue.get("exposure-compensation")[0]);
				expMin = Integer.parseInt(keyValue.get("min-exposure-compensation")[0]);
				expMax = Integer.parseInt(keyValue.get("max-exposure-compensation")[0]);
			}
			catch(NumberFormatException e)
			{
				expMin = current - 4;
				expMax = current + 4;
			}
			catch(Exception e)
			{
				expMin = current - 4;
				expMax = current + 4;
			}
		}

		return (tmp);
	}

	/**
	 * feed in seekBar progress value
	 * 
	 * @param Progress seekbar progress
	 */
	public void expIncrement(int Progress)
	{
		if(expEnabled())
		{
			try
			{
				Camera.Parameters tmp = pCamera.getParameters();
				int expValue = expInit(Progress);
				tmp.set("exposure-compensation", expValue);
				pCamera.setParameters(tmp);
			}
			catch(RuntimeException e)
			{
				Log.e(TAG, "Failed to Inc Exposure");
			}
		}
	}

	/**
	 * feed in seekBar initial value
	 * 
	 * @param Progress seekbar progress
	 */
	public int expInit(int Progress)
	{
		return(Math.round((float)Progress/10*(expMax-expMin)+expMin));
	}

	/**
	 * the largest picture resolution for this device
	 * 
	 * @return fixed sizes for sholes, inc and supersonic, else the larger end
	 *         of picture-size-values, else 2048x1536
	 */
	public Point getMaxPicRes()
	{
		// Device checks use contains, so any Build.DEVICE holding these letters takes the fixed
		// size.
		if(Build.DEVICE.contains("sholes"))
		{
			return (stringtoPoint("2592x1936"));
		}
		else if(Build.DEVICE.contains("inc") || Build.DEVICE.contains("supersonic"))
		{
			return (stringtoPoint("2592x1552"));
		}
		else if(keyValue.containsKey("picture-size-values"))
		{
			try{
				// a width of four or more digits first means the list starts with the largest
				if(keyValue.get("picture-size-values")[0].split("x")[0].length() > 3)
				{
					return (stringtoPoint(keyValue.get("picture-size-values")[0]));
				}
				else
				{
					// otherwise the largest is last
					return (stringtoPoint(keyValue.get("picture-size-values")[keyValue.get("picture-size-values").length - 1]));
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getMaxPic "+e.getMessage(), Build.DEVICE);
			}

			catch(Exception e) {
				FraiAgent.onError("Exception", "getMaxPic "+e.getMessage(), Build.DEVICE);
			}
		}
		return (stringtoPoint("2048x1536"));
	}

	/**
	 * @param dispSize the display size
	 * @return the camera preview size, else one picked by display width
	 */
	public Point getPreviewSize(Point dispSize)
	{
		try{
			if(keyValue.containsKey("preview-size"))
			{
				return (stringtoPoint(keyValue.get("preview-size")[0]));
			}
			else if(keyValue.containsKey("preview-size"))
			{
				return (stringtoPoint(keyValue.get("preview-size")[0]));
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			FraiAgent.onError("ArrayIndex", "getPrevSz "+e.getMessage(), Build.DEVICE);
		}

		catch(Exception e) {
			FraiAgent.onError("Exception", "getPrevSz "+e.getMessage(), Build.DEVICE);
		}

		// The table is picked by display width only, so a width of 420 gives 400x240.
		if(dispSize.x < 400)
		{
			return (stringtoPoint("320x240"));
		}
		else if(dispSize.x < 432)
		{
			return (stringtoPoint("400x240"));
		}
		else if(dispSize.x < 480)
		{
			return (stringtoPoint("432x240"));
		}
		else if(dispSize.x < 640)
		{
			return (stringtoPoint("480x320"));
		}
		else if(dispSize.x >= 640)
		{
			return (stringtoPoint("640x480"));
		}

		return (stringtoPoint("480x320")); // <-dead
	}

	/**
	 * @param dispSize the display size
	 * @return the max supported preview in 4x3 mode
	 */
	public Point getMaxPreview4x3Pt(Point dispSize)
	{
		if(Build.DEVICE.contains("morrison")) 
		{
			return (new Point(480, 320));
		}
		else if(keyValue.containsKey("preview-size-values"))
		{
			String[] tmp = keyValue.get("preview-size-values");
			Point maxPtSupport = new Point(320, 240);
			// Only the six listed sizes count, matched by substring. The largest width wins, and
			// the result is never below the 320x240 start value, even if that size is not listed.
			for(String s : tmp)
			{
				if(s.contains("320x240"))
				{
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
				if(s.contains("480x320"))
				{
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
				if(s.contains("512x384"))
				{ 
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
				if(s.contains("640x480"))
				{
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
				if(s.contains("800x600"))
				{
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
				if(s.contains("1024x768"))
				{
					if(maxPtSupport.x < stringtoPoint(s).x)
					{
						maxPtSupport = stringtoPoint(s);
					}
				}
			}
			return (maxPtSupport);
		}
		else
		{
			// use the camera preview size unless it is wider than the display
			try{
				if(keyValue.containsKey("preview-size"))
				{
					// Falls back to the display size when the camera preview is wider than the
					// display.
					if(stringtoPoint(keyValue.get("preview-size")[0]).x <= dispSize.x)
					{
						return (stringtoPoint(keyValue.get("preview-size")[0]));
					}
					else
					{
						return (dispSize);
					}
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getPrevSz43 "+e.getMessage(), Build.DEVICE);
			}
	
			catch(Exception e) {
				FraiAgent.onError("Exception", "getPrevSz43 "+e.getMessage(), Build.DEVICE);
			}
		}

		if(dispSize.x < 400)
		{
			return (stringtoPoint("320x240"));
		}
		else if(dispSize.x < 432)
		{
			return (stringtoPoint("400x240"));
		}
		else if(dispSize.x < 480)
		{
			return (stringtoPoint("432x240"));
		}
		else if(dispSize.x < 640)
		{
			return (stringtoPoint("480x320"));
		}
		else if(dispSize.x >= 640)
		{
			return (stringtoPoint("640x480"));
		}

		return (stringtoPoint("480x320")); // <-dead
	}
	
	public String getMaxPreview4x3(Point dispSize) // maximum preview possible by ratio 4:3 as "WIDTHxHEIGHT"
	{
		// The size is computed twice, once for each coordinate.
		return getMaxPreview4x3Pt(dispSize).x+"x"+getMaxPreview4x3Pt(dispSize).y;
	}

	public String getMaxPreview(Point dispSize) // preview-size-values;
	{
		if(keyValue.containsKey("preview-size-values"))
		{
			try{
				Point left = stringtoPoint(keyValue.get("preview-size-values")[0]);
				Point right = stringtoPoint(keyValue.get("preview-size-values")[keyValue.get("preview-size-values").length - 1]);
				// Only the two ends of the list are compared. Unparseable ends come back from
				// stringtoPoint as 0,0, giving "0x0" instead of falling through to the width
				// table.
				if(left.x > right.x)
				{
					return(left.x+"x"+left.y);
				}
				else
				{
					return(right.x+"x"+right.y);
				}
			}
			catch(ArrayIndexOutOfBoundsException e) {
				FraiAgent.onError("ArrayIndex", "getMaxPrev "+e.getMessage(), Build.DEVICE);
			}
	
			catch(Exception e) {
				FraiAgent.onError("Exception", "getMaxPrev "+e.getMessage(), Build.DEVICE);
			}
		}
		try{
			if(keyValue.containsKey("preview-size"))
			{
				return(keyValue.get("preview-size")[0]);
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			FraiAgent.onError("ArrayIndex", "getMaxPrev2 "+e.getMessage(), Build.DEVICE);
		}

		catch(Exception e) {
			FraiAgent.onError("Exception", "getMaxPrev2 "+e.getMessage(), Build.DEVICE);
		}

		if(dispSize.x < 400)
		{
			return("320x240");
		}
		else if(dispSize.x < 432)
		{
			return("400x240");
		}
		else if(dispSize.x < 480)
		{
			return("432x240");
		}
		else if(dispSize.x < 640)
		{
			return("480x320");
		}
		else if(dispSize.x >= 640)
		{
			return("640x480");
		}

		return("480x320"); // <-dead
	}

	/**
	 * simple helper method for string to point
	 * 
	 * @param input a size such as "640x480"
	 * @return p the point, or 0,0 if it can not be parsed
	 */
	public static Point stringtoPoint(String input)
	{
		Point p = null;
		// A null input throws here, before the try, so the 0,0 fallback does not cover it.
		// Integer.decode reads a leading zero as octal, so "0640" becomes 416. Parts after the
		// second are ignored, so "640x480x3" gives 640,480.
		String[] tmp = input.split("x");
		try
		{
			p = new Point(Integer.decode(tmp[0].trim()), Integer.decode(tmp[1].trim()));
		}
		catch(ArrayIndexOutOfBoundsException e) {
			FraiAgent.onError("ArrayIndex", "strToPt "+input+" "+e.getMessage(), Build.DEVICE);
			p = new Point(0, 0);
		}

		catch(Exception e) {
			FraiAgent.onError("Exception", "strToPt "+input+" "+e.getMessage(), Build.DEVICE);
			p = new Point(0, 0);
		}
		return p;
	}

	/**
	 * slice the string to what it should be
	 * 
	 * @param input
	 *            The string we need to fix
	 */
	public String stringChop(String input, int reallen)
	{
		// For example, "abcdef" with 3 gives "abc". A length at or above the input's returns it
		// unchanged, and a negative length throws.
		int len = input.length();
		if(len > reallen)
		{
			return(input.substring(0, reallen));
		}
		return(input);
	}
}
