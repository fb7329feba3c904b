/*
 * Lets the user pick a clip-art image and an opacity, and returns both to the activity that
 * started it. On creation it first opens MenuList to choose a category. The position MenuList
 * returns picks one of five drawable arrays, and only then is the layout built: a Gallery strip
 * fed by ImageAdapter and an ImageSwitcher showing the selected image. positionShown is the shared
 * cursor: selection moves it, slide direction is chosen by comparing against it, and the confirm
 * button returns the drawable at it.
 */
package hk.dorlalia.oqg8j;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import au.spnb.FraiAgent;

public class ClipArtGallery extends Activity implements AdapterView.OnItemSelectedListener,
		ViewSwitcher.ViewFactory {

	private ImageSwitcher mSwitcher;
	private Gallery galleryView;

	/**
	 * Extra keys for the result: the drawable resource id goes under ACTIVITY_PASSCLIPNAME and the
	 * opacity under ACTIVITY_PASSALPHAVALUE, so the caller must read these same strings.
	 */
	static String ACTIVITY_PASSCLIPNAME = "Blah";
	static String ACTIVITY_PASSALPHAVALUE = "casey";
	static Integer ACTIVITY_TOOLRETURN = 1;
	/**
	 * Must equal MenuList.ACTIVITY_PASSSELECTION, the key under which MenuList stores the tapped
	 * row.
	 */
	static String ACTIVITY_PASSSELECTION = "BLAH";

	/**
	 * Opacity from 0 to 255 sent back on confirm; it starts fully opaque to match the seek bar,
	 * which is set to 100.
	 */
	private int alphaValue = 255;
	private TextView alphaText;

	final private int DIALOG_CATEGORY = 0;
	private int mClipCategory = 0;
	/**
	 * Index of the image now in the switcher; it starts at 0.
	 */
	private Integer positionShown = 0;
	/**
	 * Once a category is chosen, both point at the same category array, so each thumbnail and its
	 * full image share one drawable id; both are null until then.
	 */
	private Integer[] mImageIds;
	private Integer[] mThumbIds;

	/**
	 * Shared by makeView and ImageAdapter.getView, so it holds whichever view was built last;
	 * onDestroy clears its drawing cache.
	 */
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FraiAgent.onEvent("PaintActivity_StartClip");

		// The gallery layout is not set here; it waits for the category picked in MenuList, which
		// onActivityResult handles.
		Intent menuIntent = new Intent(getApplicationContext(), MenuList.class);
		menuIntent.putExtra("text", "clipart");
		menuIntent.putExtra("icon", "clipart_icons");
		startActivityForResult(menuIntent, ACTIVITY_TOOLRETURN);
	}

	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// A higher position uses the push_left pair and a lower one the push_right pair.
		// Reselecting the same position keeps whatever pair was set last; for example, moving from
		// 2 to 5 uses push_left_in and push_left_out.
		if (position > positionShown) {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_left_in));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_left_out));
		}
		if (position < positionShown) {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_in));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_out));
		}
		// Only selection changes the shown image and positionShown; the click listeners below just
		// set animations.
		mSwitcher.setImageResource(mImageIds[position]);
		positionShown = position;
	}

	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Factory for the switcher's child views, called by the ImageSwitcher once setFactory is set;
	 * each view fills the switcher and scales its image to fit inside it.
	 */
	public View makeView() {
		try {
			imageView = new ImageView(getApplicationContext());
			imageView.setBackgroundColor(Color.argb(255, 47, 79, 79));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		catch (OutOfMemoryError e) {
			FraiAgent.onError("outOfMemory", "makeView() " + e.getMessage(),
					"ClipArtGallery");
			System.gc();
		}
		return imageView;
	}

	@Override
	protected void onDestroy() {
		mAnimalImageIds = null;
		mSignImageIds = null;
		mAnimeImageIds = null;
		mEmotionImageIds = null;
		mThingImageIds = null;
		mThumbIds = null;
		mImageIds = null;
		// mSwitcher is set only after a category comes back from MenuList, so this skips view
		// cleanup when the activity finishes before its layout is built.
		if (mSwitcher != null) {
			mSwitcher.destroyDrawingCache();
			mSwitcher.removeAllViews();
			imageView.destroyDrawingCache();
			galleryView.destroyDrawingCache();
			imageView = null;
			galleryView = null;
			mSwitcher = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Starts a FraiAgent session keyed by the app_ID string; onStop ends it, so the two calls
		// pair up for each visible period.
		FraiAgent
				.onStartSession(
						this,
						this.getApplicationContext().getResources()
								.getString(R.string.app_ID));

		super.onStart();
	}

	@Override
	protected void onStop() {
		FraiAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back always ends the gallery with RESULT_CANCELED and returns no clip; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Feeds the Gallery one thumbnail per entry of mThumbIds, which must be set before the adapter
	 * is attached; an item and its id are just its position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				imageView = new ImageView(mContext);
				imageView.setImageResource(mThumbIds[position]);
			} catch (OutOfMemoryError e) {
				FraiAgent.onError("outOfMemory",
						"getView() " + e.getMessage(), "ClipArtGallery");
				System.gc();
			}
			imageView.setAdjustViewBounds(true);
			imageView
					.setLayoutParams(new Gallery.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return imageView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_TOOLRETURN) {
			if (resultCode == RESULT_OK) {

				// The case numbers must follow the row order of the clipart list that MenuList
				// shows: 0 animals, 1 anime, 2 emotions, 3 things, 4 signs.
				switch (data.getIntExtra(ACTIVITY_PASSSELECTION, 0)) {

				case 0:
					FraiAgent.onEvent("PaintActivity_ClipAnimals");
					mThumbIds = mAnimalImageIds;
					mImageIds = mAnimalImageIds;
					break;
				case 1:
					FraiAgent.onEvent("PaintActivity_ClipAnime");
					mThumbIds = mAnimeImageIds;
					mImageIds = mAnimeImageIds;
					break;
				case 2:
					FraiAgent.onEvent("PaintActivity_ClipEmotions");
					mThumbIds = mEmotionImageIds;
					mImageIds = mEmotionImageIds;
					break;
				case 3:
					FraiAgent.onEvent("PaintActivity_ClipThings");
					mThumbIds = mThingImageIds;
					mImageIds = mThingImageIds;
					break;
				case 4:
					FraiAgent.onEvent("PaintActivity_ClipSigns");
					mThumbIds = mSignImageIds;
					mImageIds = mSignImageIds;
					break;
				}

				// The layout is inflated only now, so every view lookup below depends on a
				// category having been chosen.
				setContentView(R.layout.clipart_switcher);

				ImageButton confirmbutton = (ImageButton) findViewById(R.id.confirmbutton);
				confirmbutton.setOnClickListener(confirmButtonListener);
				ImageButton confirmnobutton = (ImageButton) findViewById(R.id.confirmnobutton);
				confirmnobutton.setOnClickListener(confirmButtonListener);

				SeekBar alphaBar = (SeekBar) findViewById(R.id.alphaBar);
				alphaBar.setThumbOffset(0);
				// Progress 100 is set before the listener is attached, so no callback runs and the
				// label shows the starting alphaValue of 255.
				alphaBar.setProgress(100);
				alphaBar.setOnSeekBarChangeListener(seekBarListener);
				alphaText = (TextView) findViewById(R.id.alphaText);
				alphaText.setText(R.string.colorpick_alpha);
				alphaText.setText(alphaText.getText() + "  "
						+ Integer.toString(alphaValue));
				mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
				// setFactory makes the switcher call makeView for its child views, so it must come
				// before any image is set.
				mSwitcher.setFactory(this);
				mSwitcher
						.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.push_left_out));
				galleryView = (Gallery) findViewById(R.id.gallery);
				galleryView.setAdapter(new ImageAdapter(getApplicationContext()));
				galleryView.setOnItemSelectedListener(this);
				galleryView.setOnItemClickListener(selectGalleryListener);
				galleryView.setOnItemLongClickListener(longGalleryListener);
			} else {
				finish();
			}

			// MenuList returns result code 1 when it cannot build its list. RESULT_OK is -1, so
			// the two never overlap. Any result but RESULT_OK has closed the gallery above.
			if (resultCode == 1) {
				FraiAgent.onError("outOfMemory", "menuListReturn 666",
						"ClipArtGallery");
				Toast.makeText(getApplicationContext(),
						R.string.memorywarning, Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * A tap sets the slide direction against positionShown but neither changes the image nor moves
	 * positionShown; that is left to onItemSelected.
	 */
	private OnItemClickListener selectGalleryListener = new OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			if (position > positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out));
			}
			if (position < positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out));
			}
		}
	};
	/**
	 * Chooses the direction the same way a tap does; returning true consumes the long press, so no
	 * further handling follows.
	 */
	private OnItemLongClickListener longGalleryListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView parent, View v,
				int position, long id) {

			if (position > positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out));
			}
			if (position < positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out));
			}
			return true;
		}
	};
	private OnClickListener confirmButtonListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmbutton:
				// Returns the drawable resource id at positionShown, not a name, plus the current
				// opacity.
				Intent intent = new Intent();
				intent.putExtra(ACTIVITY_PASSCLIPNAME,
						mImageIds[positionShown]);
				intent.putExtra(ACTIVITY_PASSALPHAVALUE, alphaValue);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.confirmnobutton:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};
	/**
	 * Maps progress from 0 to 100 onto opacity. Progress is floored at 1, then scaled with integer
	 * division, so 0 and 1 give 2, 50 gives 127 and 100 gives 255.
	 */
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (progress < 1) {
				progress = 1;
			}
			alphaValue = progress * 255 / 100;
			// The label is reset to the base string before appending, so the number does not pile
			// up on each change.
			alphaText.setText(R.string.colorpick_alpha);
			alphaText.setText(alphaText.getText() + "  "
					+ Integer.toString(alphaValue));
			alphaText.invalidate();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	/**
	 * Each category array serves as both the thumbnail and the full-image source; their lengths
	 * differ, from 3 anime entries to 15 animals.
	 */
	private Integer[] mAnimalImageIds = { R.drawable.animal_bronto,
			R.drawable.animal_bunny, R.drawable.animal_giraffe_head,
			R.drawable.animal_hippo, R.drawable.animal_llama,
			R.drawable.animal_monkey, R.drawable.animal_pig,
			R.drawable.animal_teddy_bear, R.drawable.animal_elephant,
			R.drawable.animal_bear, R.drawable.animal_cat,
			R.drawable.animal_worm, R.drawable.animal_superchicken,
			R.drawable.animal_trex, R.drawable.animal_tritop };
	private Integer[] mSignImageIds = { R.drawable.aiga_immg,
			R.drawable.aiga_smoking, R.drawable.aiga_warning,
			R.drawable.aiga_park, R.drawable.aiga_restaurant,
			R.drawable.aiga_air, R.drawable.aiga_info, R.drawable.aiga_phone,
			R.drawable.aiga_toilets };
	private Integer[] mAnimeImageIds = { R.drawable.anime_girlhead,
			R.drawable.anime_manga_kid_head, R.drawable.anime_schoolgirl };

	private Integer[] mEmotionImageIds = { R.drawable.emotions_smiley_heart,
			R.drawable.emotion_glossy_heart, R.drawable.emotions_scared,
			R.drawable.emotions_heart, R.drawable.emotions_flower,
			R.drawable.emotions_daisy, R.drawable.emotions_yellow_flower };
	private Integer[] mThingImageIds = { R.drawable.thing_apple,
			R.drawable.thing_bananas, R.drawable.thing_cake,
			R.drawable.thing_gift, R.drawable.thing_aucguitar,
			R.drawable.thing_elecguitar, R.drawable.thing_clef,
			R.drawable.thing_note, R.drawable.thing_balloons };
}
