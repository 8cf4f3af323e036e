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

/**
 * Renders the board to a FULL_SIDE square image off the main thread, saves it to the media store,
 * then offers exit, new board or share.
 */
final class PhotoBingoFragmentSaveTask extends AsyncTask<Object,Void,Uri> {

	/**
	 * Holds the fragment for the whole task, so its views, cards and mSaving flag are read and
	 * written from here.
	 */
	final PhotoBingoFragment outer;

	PhotoBingoFragmentSaveTask(PhotoBingoFragment photoBingoFragment) {
		super();
		outer = photoBingoFragment;
	}

	@Override
	protected final Uri doInBackground( Object... params ) {
		return renderCard();
	}

	@Override
	protected final void onPostExecute( Uri result ) {
		super.onPostExecute(result);
		// The fragment may have left its activity (rotation, leaving the screen) during the save.
		if( !outer.isAdded() ) {
			return;
		}
		final Uri uri = result;
		// A null Uri means rendering or saving failed, including out-of-memory.
		if( result != null ) {

			AnalyticsManagerVersion4.trackScreenView(outer.getActivity(),outer.getString(R.string.analytics_screen_photo_bingo_complete));

			LayoutInflater inflator = LayoutInflater.from(outer.getActivity());
			View view = inflator.inflate(R.layout.photo_bingo_card_saved_dialog, null);

			// set exit button
			view.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View view ) {
					outer.dismissDialog();
					// leave the board
					if( outer.mCallback != null ) {
						outer.mCallback.onExitBoard();
					}
				}
			});

			// set make new button
			view.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View view ) {
					outer.dismissDialog();
					// start a new board
					if( outer.mCallback != null ) {
						outer.mCallback.onNewBoard();
					}
				}
			});

			// set share button
			try {
				view.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick( View view ) {
						outer.shareBingo(uri);
					}
				});
			} catch( NoSuchFieldError e ) {
				e.printStackTrace();
			}
			outer.showDialog(view);

		} else {
			System.gc();
			AlertDialog.Builder builder = new AlertDialog.Builder(outer.getActivity());
			AlertDialog ad = builder.setTitle("Save Error")
					.setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
					.setNeutralButton("OK", null)
					.create();
			ad.show();
		}
		// Cleared on both success and failure so the user can save again.
		outer.mSaving = false;
		outer.getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Set on the main thread before doInBackground, closing the window for a second save.
		outer.mSaving = true;
		outer.getActivity().supportInvalidateOptionsMenu();
	}

	// draws the background and every tile that has a photo, then saves the result
	private Uri renderCard(){
		try {
			final Bitmap bg = Bitmap.createBitmap(PhotoBingoFragment.FULL_SIDE, PhotoBingoFragment.FULL_SIDE, Utils.getBitmapConfigBasedOnResourceStarvedMode());
			final Canvas canvas = new Canvas(bg);
			final Bitmap img = outer.loadBG();
			canvas.drawBitmap(img, null, new Rect(0,0,PhotoBingoFragment.FULL_SIDE, PhotoBingoFragment.FULL_SIDE), null);
			for( int i = 0; i < outer.mPhotoBingoCards.length; i++ ){
				// Only tiles with a photo path are drawn; untouched tiles keep the background
				// image. A null bitmap with a path would throw and fail the whole save.
				if( outer.mPhotoBingoCards[i] != null && outer.mPhotoBingoCards[i].path != null &&
						!outer.mPhotoBingoCards[i].bitmap.isRecycled() ){
					canvas.drawBitmap(outer.mPhotoBingoCards[i].bitmap, null, PhotoBingoFragment.pos_rect_regs[i], null);
				}
			}
			final Uri uri = outer.savePhoto(bg);
			bg.recycle();
			return uri;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
