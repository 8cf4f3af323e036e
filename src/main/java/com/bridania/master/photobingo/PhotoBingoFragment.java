/*
 * Runs a 3x3 photo bingo board. Once the board holder has a measured width, the board is either
 * built from PhotoBingoClient texts (official or random mode) and saved to preferences, or
 * restored from texts and photo paths saved earlier. Tapping a tile opens a dialog that starts
 * CameraActivity with request code 1–9. onActivityResult maps that code back to tile index code−1,
 * stores the returned path and redraws the tile. The complete button checks the storage write
 * permission and then runs PhotoBingoFragmentSaveTask, which reads mPhotoBingoCards and calls back
 * into showDialog, shareBingo and dismissDialog. mTileButtons, mPhotoBingoCards and mTileTexts
 * share tile indices 0–8.
 */
package com.bridania.master.photobingo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.PhotoBingoPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoBingoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Arguments key for the card mode. onViewCreated reads it and falls back to CARD_MODE_OFFICAL
	 * when it is absent.
	 */
	public static final String ARG_CARD_MODE = "Bingo_Card_Mode";
	/**
	 * Selects PhotoBingoClient's official-card methods; any other mode value uses the random-card
	 * methods.
	 */
	public static final int CARD_MODE_OFFICAL = 0;
	public static final int CARD_MODE_GENERATED = 1;
	/**
	 * Each tile has its own request code, and onActivityResult maps it back to a tile index by
	 * subtracting one, e.g. CARD_PHOTO_REQUEST5 goes to tile 4.
	 */
	public static final int CARD_PHOTO_REQUEST1 = 1;
	public static final int CARD_PHOTO_REQUEST2 = 2;
	public static final int CARD_PHOTO_REQUEST3 = 3;
	public static final int CARD_PHOTO_REQUEST4 = 4;
	public static final int CARD_PHOTO_REQUEST5 = 5;
	public static final int CARD_PHOTO_REQUEST6 = 6;
	public static final int CARD_PHOTO_REQUEST7 = 7;
	public static final int CARD_PHOTO_REQUEST8 = 8;
	public static final int CARD_PHOTO_REQUEST9 = 9;

	// First group is to check, determine, and retrieve whether the card has been saved
	public static final String PREF_CARD_SAVED = "BINGO_01";
	/**
	 * Tile n's caption is stored under PREF_CARD_TXT_n for tile index n−1; storeCardTxt writes
	 * these keys and restoreCards reads them back.
	 */
	public static final String PREF_CARD_TXT_1 = "BINGO_02";
	public static final String PREF_CARD_TXT_2 = "BINGO_03";
	public static final String PREF_CARD_TXT_3 = "BINGO_04";
	public static final String PREF_CARD_TXT_4 = "BINGO_05";
	public static final String PREF_CARD_TXT_5 = "BINGO_06";
	public static final String PREF_CARD_TXT_6 = "BINGO_07";
	public static final String PREF_CARD_TXT_7 = "BINGO_08";
	public static final String PREF_CARD_TXT_8 = "BINGO_09";
	public static final String PREF_CARD_TXT_9 = "BINGO_10";

	// Second group is to store the paths where the photos are stored
	public static final String PREF_CARD_PHT_1 = "BINGO_11";
	/**
	 * storeCardTxt resets these path keys to null on every new board; a null path makes onClick
	 * offer "take" instead of "retake".
	 */
	public static final String PREF_CARD_PHT_2 = "BINGO_12";
	public static final String PREF_CARD_PHT_3 = "BINGO_13";
	public static final String PREF_CARD_PHT_4 = "BINGO_14";
	public static final String PREF_CARD_PHT_5 = "BINGO_15";
	public static final String PREF_CARD_PHT_6 = "BINGO_16";
	public static final String PREF_CARD_PHT_7 = "BINGO_17";
	public static final String PREF_CARD_PHT_8 = "BINGO_18";
	public static final String PREF_CARD_PHT_9 = "BINGO_19";

	/**
	 * Set in onViewCreated from the arguments and read by generateBoard to choose between official
	 * and random client calls.
	 */
	protected int mCardMode;
	/**
	 * Pixel width of the board holder, captured once by the global layout listener; each tile is
	 * sized to a third of it, e.g. 1080 gives 360 px squares.
	 */
	private int layoutWidth;

	/**
	 * One card per tile, with the same index as mTileButtons. generateBoard and restoreCards
	 * replace the entries, and the save task reads them off the main thread.
	 */
	protected PhotoCard[] mPhotoBingoCards;
	/**
	 * Captions by tile index. Null until generateBoard or restoreCards runs; onClick uses it for
	 * the dialog prompt.
	 */
	protected String[] mTileTexts;

	/**
	 * Host activity taken in onAttach; the save task's dialog buttons check it for null before
	 * calling it.
	 */
	protected Callback mCallback;

	private static final String TAG = "PhotoBingoFragment";

	/**
	 * Background of the first tile, captured before any tile is updated.
	 */
	protected Drawable mDefaultButtonDrawable;

	/**
	 * The nine tile frames in grid order; updateTile finds their children by the tags "title" and
	 * "photo".
	 */
	protected FrameLayout[] mTileButtons;

	/**
	 * At most one dialog is open at a time, because showDialog dismisses the current one first.
	 */
	protected Dialog mDialog;
	/**
	 * True between the save task's onPreExecute and onPostExecute; onClickSaveCard returns early
	 * while it is set.
	 */
	protected boolean mSaving;

	/**
	 * No arguments are set, so the card mode defaults to official.
	 */
	public static PhotoBingoFragment newInstance() {
		return new PhotoBingoFragment();
	}

	/**
	 * @param cardMode determines the source of the cards( Offical / Generated )
	 */
	public static PhotoBingoFragment newInstance( int cardMode ) {
		// The mode goes into the arguments so it is still there when the fragment is re-created.
		PhotoBingoFragment fragment = new PhotoBingoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_CARD_MODE, cardMode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Callback comes from the host activity; the save dialog's exit and new-board buttons go
		// through it.
		mCallback = castActivity(Callback.class);
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Opts into options-menu callbacks; onOptionsItemSelected reports every item as handled.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
	}

	/**
	 * create initial photo board, and other variables.( On  board layout creation)
	 */
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		mCardMode = BundleChecker.getExtra(ARG_CARD_MODE, CARD_MODE_OFFICAL, getArguments());
		final LinearLayout holder = view.findViewById(R.id.ll_photobingo_holder);
		mTileButtons = new FrameLayout[]{ view.findViewById(R.id.photo_pos1),
										  view.findViewById(R.id.photo_pos2),
										  view.findViewById(R.id.photo_pos3),
										  view.findViewById(R.id.photo_pos4),
										  view.findViewById(R.id.photo_pos5),
										  view.findViewById(R.id.photo_pos6),
										  view.findViewById(R.id.photo_pos7),
										  view.findViewById(R.id.photo_pos8),
										  view.findViewById(R.id.photo_pos9)
		};
		// Captured before updateTile changes any tile's layout.
		mDefaultButtonDrawable = mTileButtons[ 0 ].getBackground();

		// Blank cards fill the array right away, so onDestroy and the save task find non-null
		// entries even if the board is never generated.
		mPhotoBingoCards = new PhotoCard[mTileButtons.length];
		for( int i = 0; i < mPhotoBingoCards.length; i++ ) {
			mPhotoBingoCards[ i ] = new PhotoCard();
		}

		// Only the complete button is registered here; the tiles get this fragment as their
		// listener in onResume.
		registerForClickListener(new int[]{R.id.complete_btn});

		// The holder's width is zero until layout. The listener waits for the first pass with a
		// positive width and removes itself, so the board is built once per view, and only then
		// calls generateBoard, which needs layoutWidth.
		holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				if( holder.getWidth() > 0 ) {
					holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					layoutWidth = holder.getWidth();
					generateBoard();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// initialize click listener
		for( FrameLayout button : mTileButtons ) {
			button.setOnClickListener(this);
		}
		// Logs the play screen on every resume.
		AnalyticsManagerVersion4.trackScreenView(getActivity(),getString(R.string.analytics_screen_photo_bingo_play_game));
	}

	@Override
	public void onDestroy() {
		// Frees each tile bitmap; cards with a null or already recycled bitmap are skipped.
		for( PhotoCard pc : mPhotoBingoCards ) {
			if( pc.bitmap != null && !pc.bitmap.isRecycled() ) {
				pc.bitmap.recycle();
				pc.bitmap = null;
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Reports every menu item as handled without acting on it.
		return true;

	}

	// on photo tile click
	@Override
	public void onClick( View view ) {
		// One handler serves both the nine tiles and the complete button, told apart by view id.
		int listenerId = view.getId();
		// the onclick that can start camera process
		int location = -1;
		int requestcode = -1;
		// Built before the tile is known and captured by the yes-button listener, which starts it
		// with the tile's request code.
		final Intent intent = new Intent(getActivity(), CameraActivity.class);
		intent.putExtra("start_for_result", true);
		intent.putExtra("AutoSave", true);

		// A non-null stored path means the tile already has a photo, which decides between the
		// retake and take dialogs.
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
		String path = null;

		// Maps the tile id to its stored path, index and request code, e.g. photo_pos3 gives path
		// key PREF_CARD_PHT_3, index 2 and code 3.
		if( listenerId == R.id.photo_pos1 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_1, null);
			location = 0;
			requestcode = CARD_PHOTO_REQUEST1;
		} else if( listenerId == R.id.photo_pos2 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_2, null);
			location = 1;
			requestcode = CARD_PHOTO_REQUEST2;
		} else if( listenerId == R.id.photo_pos3 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_3, null);
			location = 2;
			requestcode = CARD_PHOTO_REQUEST3;
		} else if( listenerId == R.id.photo_pos4 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_4, null);
			location = 3;
			requestcode = CARD_PHOTO_REQUEST4;
		} else if( listenerId == R.id.photo_pos5 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_5, null);
			location = 4;
			requestcode = CARD_PHOTO_REQUEST5;
		} else if( listenerId == R.id.photo_pos6 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_6, null);
			location = 5;
			requestcode = CARD_PHOTO_REQUEST6;
		} else if( listenerId == R.id.photo_pos7 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_7, null);
			location = 6;
			requestcode = CARD_PHOTO_REQUEST7;
		} else if( listenerId == R.id.photo_pos8 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_8, null);
			location = 7;
			requestcode = CARD_PHOTO_REQUEST8;
		} else if( listenerId == R.id.photo_pos9 ) {
			path = prefs.getBingoString(PREF_CARD_PHT_9, null);
			location = 8;
			requestcode = CARD_PHOTO_REQUEST9;
		}

		// Both values stay −1 for any other id, such as complete_btn, so no tile dialog is shown.
		if( location != -1 && requestcode != -1 ) {
			LayoutInflater inflator = LayoutInflater.from(getActivity());
			View dialogView = inflator.inflate(R.layout.photo_bingo_take_photo_dialog, null);
			((TextView)dialogView.findViewById(R.id.photo_bingo_prompt)).setText(mTileTexts[ location ]);

			// set yes/no buttons
			dialogView.findViewById(R.id.photo_bingo_retake_btn_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View v ) {
					dismissDialog();
				}
			});

			// Final copies so the anonymous yes-button listener can capture them.
			final int tileIndex = location;
			final int tileRequestCode = requestcode;

			dialogView.findViewById(R.id.photo_bingo_retake_btn_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View v ) {

					// Logged as the photo name; after a photo is taken the card's caption is "",
					// so a retake logs an empty name.
					String promptName = mPhotoBingoCards[tileIndex].caption;

					Bundle params = new Bundle();
					params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
					params.putString(getString(R.string.analytics_param_key_name), promptName);
					String requestEvent = getString(R.string.analytics_event_takephoto);
					AnalyticsManagerVersion4.trackEvent(ContextHelper.getApplicationContext(),requestEvent,params);

					dismissDialog();
					// The result returns to onActivityResult under this tile's request code.
					startActivityForResult(intent, tileRequestCode);
				}
			});

			// Check whether there is already an image there
			if( path != null ) {
				((Button)dialogView.findViewById(R.id.photo_bingo_retake_btn_yes)).setText(R.string.photo_bingo_retake_btn_retake);
				dialogView.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);
				((Button)dialogView.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_keep);
				// The retake dialog previews the tile's current bitmap via createDrawable.
				dialogView.findViewById(R.id.photo_bingo_retake_photo).setBackground(mPhotoBingoCards[ location ].createDrawable());
			} else {
				((Button)dialogView.findViewById(R.id.photo_bingo_retake_btn_yes)).setText(R.string.photo_bingo_retake_btn_take);
				((Button)dialogView.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_cancel);
				((TextView)dialogView.findViewById(R.id.photo_bingo_prompt)).setText(mPhotoBingoCards[ location ].caption);
				// With no photo yet, the preview area is hidden.
				dialogView.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
			}

			// showing the dialog with the photo, the button for apply photo, or the camera start.
			showDialog(dialogView);
		}

		// the save process for the card to display on camera roll
		if( listenerId == R.id.complete_btn ) {
			// Routed separately because complete_btn matches none of the tile ids above.
			onClickSaveCard();
		}
	}

	/**
	 * Clearing the field makes repeated calls no-ops.
	 */
	protected void dismissDialog() {
		if( mDialog != null ) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	// dialog showing the photo
	protected void showDialog( View view ) {
		// Closes any open dialog first, so the old one is not left on screen.
		dismissDialog();
		mDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Backgroundless);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		// Not cancelable, so only the dialog's own buttons close it.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	// get the permission to write file
	protected void onClickSaveCard() {

		// The completion event is logged on every tap, even while a save is running or before
		// permission is granted.
		Bundle params = new Bundle();
		params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
		String completeEvent = getString(R.string.analytics_event_complete);
		AnalyticsManagerVersion4.trackEvent(getContext(),completeEvent,params);

		if( mSaving ) {
			return;
		}
		if( PermissionsManager.isWriteExternalStoragePermissionGranted(getActivity()) ) {
			saveCard();
		} else {
			// The result arrives in onRequestPermissionsResult under code 134, which starts the
			// save when granted.
			requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 134);
		}
	}

	// renders and saves the card in the background
	private void saveCard() {
		// The task renders from mPhotoBingoCards in the background and reports back in
		// onPostExecute.
		Utils.executeSafely(new PhotoBingoFragmentSaveTask(this));
	}

	// intent to user preselected app for sharing functionality
	protected void shareBingo( Uri uri ) {
		Bundle params = new Bundle();
		params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
		String shareEvent = getString(R.string.analytics_event_share);
		AnalyticsManagerVersion4.trackEvent(getContext(),shareEvent,params);
		// Closes the saved-card dialog before the chooser opens.
		dismissDialog();
		final Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, getString(R.string.photo_bingo_share_card)));
	}

	protected Bitmap loadBG() throws IOException {
		// Full-card background image from assets; the save task scales it to a FULL_SIDE square.
		return Utils.decodeStream(getResources().getAssets().open("photo_card_placeholders.jpg"));
	}

	protected Bitmap loadBitmap( String path ) throws IOException {
		return BitmapFactory.decodeFile(path, Utils.getBitmapOptionsBasedOnResourceStarvedMode());
	}

	// add the rendered card to the media store
	protected Uri savePhoto( Bitmap bitmap ) throws IOException {
		// Quality 100 is passed to Utils.addToMediaStore; its string result becomes the Uri the
		// share button later sends.
		return Uri.parse(Utils.addToMediaStore(getActivity(), bitmap, 100));
	}

	// set photo paths to preference after taking photo in the camera page
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {

		//get path for taken photo.
		if( data == null || data.getData() == null || resultCode != Activity.RESULT_OK ) {
			return;
		}
		// Only the path part of the returned Uri is kept; photoResultHelper treats it as a file
		// path and ignores it if no file exists there.
		String imagePath = data.getData().getPath();
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();

		// The request code picks the key and tile, e.g. code 7 writes PREF_CARD_PHT_7 and updates
		// tile 6; any other code changes nothing.
		if( requestCode == CARD_PHOTO_REQUEST1 ) {
			prefs.putBingoString(PREF_CARD_PHT_1, imagePath);
			photoResultHelper(imagePath, 0);
		} else if( requestCode == CARD_PHOTO_REQUEST2 ) {
			prefs.putBingoString(PREF_CARD_PHT_2, imagePath);
			photoResultHelper(imagePath, 1);
		} else if( requestCode == CARD_PHOTO_REQUEST3 ) {
			prefs.putBingoString(PREF_CARD_PHT_3, imagePath);
			photoResultHelper(imagePath, 2);
		} else if( requestCode == CARD_PHOTO_REQUEST4 ) {
			prefs.putBingoString(PREF_CARD_PHT_4, imagePath);
			photoResultHelper(imagePath, 3);
		} else if( requestCode == CARD_PHOTO_REQUEST5 ) {
			prefs.putBingoString(PREF_CARD_PHT_5, imagePath);
			photoResultHelper(imagePath, 4);
		} else if( requestCode == CARD_PHOTO_REQUEST6 ) {
			prefs.putBingoString(PREF_CARD_PHT_6, imagePath);
			photoResultHelper(imagePath, 5);
		} else if( requestCode == CARD_PHOTO_REQUEST7 ) {
			prefs.putBingoString(PREF_CARD_PHT_7, imagePath);
			photoResultHelper(imagePath, 6);
		} else if( requestCode == CARD_PHOTO_REQUEST8 ) {
			prefs.putBingoString(PREF_CARD_PHT_8, imagePath);
			photoResultHelper(imagePath, 7);
		} else if( requestCode == CARD_PHOTO_REQUEST9 ) {
			prefs.putBingoString(PREF_CARD_PHT_9, imagePath);
			photoResultHelper(imagePath, 8);
		}
	}

	// update the card at index with the taken photo
	protected void photoResultHelper( String path, int index ) {

		// The path is already saved in preferences by this point, even when no file exists at it.
		final File file = new File(path);
		if( !file.exists() ) {
			return;
		}

		try {
			PhotoCard item = this.mPhotoBingoCards[ index ];
			// A photographed tile shows no caption; mTileTexts keeps the original text for the
			// dialog prompt.
			item.caption = "";
			try {
				item.path = path;
				// If decoding throws, the path stays set and the tile is still redrawn with
				// whatever bitmap the card holds.
				item.bitmap = loadBitmap(path);
			} catch( Exception e ) {
				e.printStackTrace();
			}
			updateTile(item, index);
		} catch( Exception e ) {
			// Any failure while updating the tile is silently dropped.
			return;
		}

	}

	// apply a card's caption and bitmap to its tile
	private void updateTile( final PhotoCard card, final int tileIndex ) {

		// The tile's caption and photo views are found by tag, so the layout must tag them "title"
		// and "photo".
		FrameLayout tile = this.mTileButtons[ tileIndex ];
		TextView text = tile.findViewWithTag("title");
		ImageView img = tile.findViewWithTag("photo");

		// gets text, set text
		text.setText(card.caption);

		// layout width adjustment
		ViewGroup.LayoutParams params = tile.getLayoutParams();
		// Square tiles a third of the holder width, using integer division, e.g. 1000 px gives 333
		// px.
		params.width = this.layoutWidth / 3;
		params.height = this.layoutWidth / 3;
		tile.setLayoutParams(params);

		// set image, create image, scale, set bitmap
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setAdjustViewBounds(true);

		try {
			// The card bitmap is set as the image view's background.
			BitmapDrawable drawable = new BitmapDrawable(getResources(), card.bitmap);
			img.setBackground(drawable);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	// first time generate board through two modes
	protected void generateBoard() {
		PhotoBingoPreferences prefer = PreferencesFactory.getActivePhotoBingoPreferences();
		// With no saved flag, a new board is generated; otherwise the stored texts and photos are
		// restored.
		if( !prefer.getBingoBoolean(PREF_CARD_SAVED, false) ) {
			boolean center = true;
			try {
				// determine center tile status
				if( mCardMode == CARD_MODE_OFFICAL ) {
					// A center card is used only when the client's center text is not the literal
					// string "null"; any exception turns it off.
					center = !PhotoBingoClient.getOfficialCenterCard().contentEquals("null");
				} else {
					center = !PhotoBingoClient.getRandomCenterCard().contentEquals("null");
				}
			} catch( Exception e ) {
				center = false;
			}

			// retrieve information
			mTileTexts = new String[mTileButtons.length];
			List<String> cardTxts = new ArrayList<String>();
			try {
				// get card texts for the tiles
				if( mCardMode == CARD_MODE_OFFICAL ) {
					// The loop below reads nine entries, so the list must hold nine after the
					// optional center card is inserted at index 4, the middle of the 3x3 grid.
					cardTxts = new ArrayList<String>(PhotoBingoClient.getOfficialCards(center));
				} else {
					cardTxts = new ArrayList<String>(PhotoBingoClient.getRandomCards(center));
				}
				if( center ) {
					String centerCard;
					if( mCardMode == CARD_MODE_OFFICAL ) {
						centerCard = PhotoBingoClient.getOfficialCenterCard();
					} else {
						centerCard = PhotoBingoClient.getRandomCenterCard();
					}
					cardTxts.add(4,centerCard);
				}

				// set token to grid
				for( int i = 0; i < mTileButtons.length; i++ ) {
					final PhotoCard card = new PhotoCard();
					card.caption = cardTxts.get(i);
					mTileTexts[ i ] = card.caption;
					// Every tile starts with its own decoded placeholder bitmap.
					card.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_bingo_placeholder);
					mPhotoBingoCards[ i ] = card;
					updateTile(card, i);
				}

				// Saves the texts and sets the saved flag, so the next layout restores this board
				// instead of generating a new one.
				storeCardTxt(cardTxts);
			} catch( NullPointerException e ) {
				// Only a NullPointerException is caught here. The saved flag is written last in
				// storeCardTxt, so on this path it stays unset and the next call generates again.
				e.printStackTrace();
			}

		} else {
			restoreCards();
		}
	}

	//store cards text to preference for next time resume, and reset the photo paths
	protected void storeCardTxt( List<String> list ) {
		// A null list stores nothing. Key n takes list index n−1, and each photo key is reset so
		// photos from an earlier board are not reused.
		if( list != null ) {
			PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();
			prefs.putBingoString(PREF_CARD_TXT_1, list.get(0));
			prefs.putBingoString(PREF_CARD_PHT_1, null);

			prefs.putBingoString(PREF_CARD_TXT_2, list.get(1));
			prefs.putBingoString(PREF_CARD_PHT_2, null);

			prefs.putBingoString(PREF_CARD_TXT_3, list.get(2));
			prefs.putBingoString(PREF_CARD_PHT_3, null);

			prefs.putBingoString(PREF_CARD_TXT_4, list.get(3));
			prefs.putBingoString(PREF_CARD_PHT_4, null);

			prefs.putBingoString(PREF_CARD_TXT_5, list.get(4));
			prefs.putBingoString(PREF_CARD_PHT_5, null);

			prefs.putBingoString(PREF_CARD_TXT_6, list.get(5));
			prefs.putBingoString(PREF_CARD_PHT_6, null);

			prefs.putBingoString(PREF_CARD_TXT_7, list.get(6));
			prefs.putBingoString(PREF_CARD_PHT_7, null);

			prefs.putBingoString(PREF_CARD_TXT_8, list.get(7));
			prefs.putBingoString(PREF_CARD_PHT_8, null);

			prefs.putBingoString(PREF_CARD_TXT_9, list.get(8));
			prefs.putBingoString(PREF_CARD_PHT_9, null);

			prefs.putBingoBoolean(PREF_CARD_SAVED, true);
		}
	}

	// if card previously been created, restore from preferences
	protected void restoreCards() {
		// Logs the play screen again, on top of the onResume log.
		AnalyticsManagerVersion4.trackScreenView(getActivity(),getString(R.string.analytics_screen_photo_bingo_play_game));
		String[] paths;
		PhotoBingoPreferences prefs = PreferencesFactory.getActivePhotoBingoPreferences();

		mTileTexts = new String[]{ prefs.getBingoString(PREF_CARD_TXT_1, ""),
								   prefs.getBingoString(PREF_CARD_TXT_2, ""),
								   prefs.getBingoString(PREF_CARD_TXT_3, ""),
								   prefs.getBingoString(PREF_CARD_TXT_4, ""),
								   prefs.getBingoString(PREF_CARD_TXT_5, ""),
								   prefs.getBingoString(PREF_CARD_TXT_6, ""),
								   prefs.getBingoString(PREF_CARD_TXT_7, ""),
								   prefs.getBingoString(PREF_CARD_TXT_8, ""),
								   prefs.getBingoString(PREF_CARD_TXT_9, "")
		};

		// A path with no file behind it falls back to the placeholder and the stored caption
		// below.
		paths = new String[]{ prefs.getBingoString(PREF_CARD_PHT_1, ""),
							  prefs.getBingoString(PREF_CARD_PHT_2, ""),
							  prefs.getBingoString(PREF_CARD_PHT_3, ""),
							  prefs.getBingoString(PREF_CARD_PHT_4, ""),
							  prefs.getBingoString(PREF_CARD_PHT_5, ""),
							  prefs.getBingoString(PREF_CARD_PHT_6, ""),
							  prefs.getBingoString(PREF_CARD_PHT_7, ""),
							  prefs.getBingoString(PREF_CARD_PHT_8, ""),
							  prefs.getBingoString(PREF_CARD_PHT_9, "") };

		for( int i = 0; i < mTileButtons.length; i++ ) {
			final String imagePath = paths[ i ];
			final PhotoCard item = new PhotoCard();
			try {
				// A tile with a photo gets a blank caption, the same as in photoResultHelper.
				if( new File(imagePath).exists() ) {
					item.bitmap = loadBitmap(paths[ i ]);
					item.path = imagePath;
					item.caption = "";
				} else {
					item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_bingo_placeholder);
					item.caption = mTileTexts[ i ];
				}
			} catch( Exception e ) {
				// If loading fails, the card is still placed with whatever fields were set before
				// the exception.
				e.printStackTrace();
			}
			mPhotoBingoCards[ i ] = item;
			updateTile(item, i);
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		switch( requestCode ) {
			// Matches the code used in onClickSaveCard.
			case 134:
				// An empty result array is treated as a denial.
				if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
					saveCard();
				} else {
					Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * path is non-null only once a photo file has been applied to the tile; the save task draws
	 * only those cards.
	 */
	static final class PhotoCard {
		String path;
		String caption;
		Bitmap bitmap;

		PhotoCard() {
		}

		/**
		 * Creates photo drawable
		 *
		 * @return Drawable created from photo
		 */
		public final Drawable createDrawable() {
			// Falls back to the placeholder drawable if building the bitmap drawable throws.
			try {
				return new BitmapDrawable(ContextHelper.getApplicationContext().getResources(), bitmap);
			} catch( Exception e ) {
				e.printStackTrace();
			}
			return ContextHelper.getApplicationContext().getResources().getDrawable(R.drawable.photo_bingo_placeholder);
		}
	}

	// list out all the tile's bounding rectangles
	public static final Rect[] pos_rect_regs = {

			new Rect(24, 25, 318, 319),
			new Rect(333, 25, 627, 319),
			new Rect(642, 25, 936, 319),
			new Rect(24, 333, 318, 627),
			new Rect(333, 333, 627, 627),
			new Rect(642, 333, 936, 627),
			new Rect(24, 642, 318, 936),
			new Rect(333, 642, 627, 936),
			new Rect(642, 642, 936, 936)

	};
	/**
	 * Side length in pixels of the square card the save task renders; pos_rect_regs are laid out
	 * within it.
	 */
	public static final int FULL_SIDE = 960;

	/**
	 * Implemented by the host activity; the save dialog's exit and new-board buttons call the
	 * first two methods.
	 */
	public interface Callback {
		void onExitBoard();

		void onNewBoard();

		void onDismissShare();
	}

}
