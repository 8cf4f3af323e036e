/*
 * Renders the finished board into a FULL_SIDE square bitmap in the background, saves it, and
 * reports back on the main thread. onPreExecute sets the fragment's mSaving and refreshes the
 * options menu. doInBackground draws the background asset, then each photographed tile into its
 * pos_rect_regs rectangle, and stores the result with savePhoto. onPostExecute shows either the
 * saved dialog with exit, new-board and share buttons, or an error alert, and clears mSaving.
 */
package com.bridania.master.photobingo;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.Utils;

final class PhotoBingoFragmentSaveTask extends AsyncTask<Object,Void,Uri> {

	/**
	 * The fragment whose cards are drawn and whose dialogs and flags are updated; it is held for
	 * the task's whole life.
	 */
	final PhotoBingoFragment fragment;

	PhotoBingoFragmentSaveTask(PhotoBingoFragment photoBingoFragment) {
		super();
		fragment = photoBingoFragment;
	}

	@Override
	protected final Uri doInBackground( Object... params ) {
		return renderCard();
	}

	@Override
	protected final void onPostExecute( Uri result ) {
		super.onPostExecute(result);
		// The fragment may have left its activity (rotation, leaving the screen) during the save.
		if( !fragment.isAdded() ) {
			return;
		}
		// A null Uri means rendering or saving failed, and leads to the error alert.
		if( result != null ) {

			AnalyticsManagerVersion4.trackScreenView(fragment.getActivity(),fragment.getString(R.string.analytics_screen_photo_bingo_complete));

			LayoutInflater inflator = LayoutInflater.from(fragment.getActivity());
			View view = inflator.inflate(R.layout.photo_bingo_card_saved_dialog, null);

			// set exit button
			view.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View view ) {
					fragment.dismissDialog();
					// leave the board
					if( fragment.mCallback != null ) {
						fragment.mCallback.onExitBoard();
					}
				}
			});

			// set make new button
			view.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View view ) {
					fragment.dismissDialog();
					// start a new board
					if( fragment.mCallback != null ) {
						fragment.mCallback.onNewBoard();
					}
				}
			});

			// set share button
			try {
				view.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick( View view ) {
						// Shares the Uri produced by this save.
						fragment.shareBingo(result);
					}
				});
			} catch( NoSuchFieldError e ) {
				e.printStackTrace();
			}
			// showDialog replaces any dialog that is still open.
			fragment.showDialog(view);

		} else {
			System.gc();
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			AlertDialog ad = builder.setTitle("Save Error")
					.setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
					.setNeutralButton("OK", null)
					.create();
			ad.show();
		}
		// Reached on both success and failure; the early return above skips it.
		fragment.mSaving = false;
		fragment.getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Set before the background work starts, so repeat taps on complete are ignored.
		fragment.mSaving = true;
		fragment.getActivity().supportInvalidateOptionsMenu();
	}

	// draws the background and every tile that has a photo, then saves the result
	private Uri renderCard(){
		try {
			final Bitmap bg = Bitmap.createBitmap(PhotoBingoFragment.FULL_SIDE, PhotoBingoFragment.FULL_SIDE, Utils.getBitmapConfigBasedOnResourceStarvedMode());
			final Canvas canvas = new Canvas(bg);
			final Bitmap img = fragment.loadBG();
			// A null source rectangle scales the whole asset to fill the card.
			canvas.drawBitmap(img, null, new Rect(0,0,PhotoBingoFragment.FULL_SIDE, PhotoBingoFragment.FULL_SIDE), null);
			for( int i = 0; i < fragment.mPhotoBingoCards.length; i++ ){
				// Only tiles with a photo path are drawn; placeholder tiles leave the background
				// showing.
				if( fragment.mPhotoBingoCards[i] != null && fragment.mPhotoBingoCards[i].path != null &&
						!fragment.mPhotoBingoCards[i].bitmap.isRecycled() ){
					canvas.drawBitmap(fragment.mPhotoBingoCards[i].bitmap, null, PhotoBingoFragment.pos_rect_regs[i], null);
				}
			}
			final Uri uri = fragment.savePhoto(bg);
			// The rendered bitmap is freed once it has been stored.
			bg.recycle();
			return uri;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
