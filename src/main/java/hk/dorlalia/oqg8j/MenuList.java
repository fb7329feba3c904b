/*
 * Shows a full-screen list whose labels and icons come from two string-array resources, named by
 * the text and icon extras and paired by index. Tapping a row finishes with RESULT_OK and the row
 * position under BLAH. If building the list fails, it finishes at once with result code 1.
 */
package hk.dorlalia.oqg8j;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import au.spnb.FraiAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuList extends ListActivity {

	private static final String LABEL = "LABEL";
	private static final String ICON = "ICON";
	private static final String TAG = "ExampleDev";
	/**
	 * Static, so a launch without extras keeps the names from the previous launch.
	 */
	private static String text, icon;
	private static Boolean iconSize;
	private static String[] TEXT = new String[20];
	private static String[] DRAW = new String[20];
	static String ACTIVITY_PASSSELECTION = "BLAH";
	private final Context context = this;
	private static Boolean error = false;

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		System.gc();
		System.runFinalization();
		System.gc();
		// The position is the row index, which callers map to their own choices by the order of
		// the label array.
		setResult(RESULT_OK, (new Intent().putExtra(ACTIVITY_PASSSELECTION,
				position)));
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			text = extras.getString("text");
			icon = extras.getString("icon");
			iconSize = extras.getBoolean("iconsize");
		}

		// Each row fades in over 50 ms while sliding down from two of its own heights above; the
		// controller delays each next row by half the animation's duration.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		getListView().setLayoutAnimation(controller);

		// error is static, and a launch that fails finishes here before onResume or onPause can
		// reset it.
		error = false;
		try {
			List<Map<String, Object>> drawables = buildListForSimpleAdapter();
			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
					drawables, R.layout.menulist_large_icon_text, new String[] {
							LABEL, ICON }, new int[] { R.id.text1, R.id.icon });
			setListAdapter(adapter);
		} catch (OutOfMemoryError e) {
			FraiAgent.onError("outOfMemory",
					"setListAdapter MenutList " + e.getMessage(), "MenuList");
			error = true;
		}

		catch (NullPointerException e) {
			FraiAgent.onError("nullPointerException",
					"setListAdapter MenuList " + e.getMessage(), "MenuList");
			error = true;
		}
		if (error) {
			setResult(1, (new Intent().putExtra(ACTIVITY_PASSSELECTION, 0)));
			finish();
		}
	}

	private List<Map<String, Object>> buildListForSimpleAdapter() {

		// getIdentifier looks up an array resource by the name passed in, such as clipart from
		// ClipArtGallery.
		TEXT = context.getResources().getStringArray(
				context.getResources().getIdentifier(text, "array",
						context.getPackageName()));

		DRAW = context.getResources().getStringArray(
				context.getResources().getIdentifier(icon, "array",
						context.getPackageName()));

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(
				TEXT.length);
		int i = 0;
		try {
			// DRAW is walked in step with TEXT through i, so the icon array needs at least as many
			// entries as the label array; each name is resolved to a drawable id, which is 0 if no
			// such drawable exists.
			for (String text : TEXT) {

				int drawID = context.getResources().getIdentifier(DRAW[i],
						"drawable", context.getPackageName());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(LABEL, text);
				map.put(ICON, drawID);
				list.add(map);
				i++;
			}
		} catch (OutOfMemoryError e) {
			FraiAgent.onError("outOfMemory", "buildAdapter MenuList Icons ",
					"MenuList");
			error = true;
		}
		return list;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// error is static, so it is reset here as well as in onCreate.
		error = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		error = false;
		super.onPause();
	}

}
