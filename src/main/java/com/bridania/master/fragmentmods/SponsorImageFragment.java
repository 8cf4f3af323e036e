/*
 * Shows a sponsor image cached in a local file, then refreshes it from the network. onViewCreated
 * displays the stored bitmap, makes the image open the sponsor web page when the active app
 * preferences hold a URL, and then starts SponsorImageUpdateTask. The task downloads from
 * getImageUpdateUrl, writes the image to getImageFilePath (the same path the fragment reads), and
 * displays it. Both names come from getImageDirectory, so overriding it changes the remote and the
 * local name together.
 */
package com.bridania.master.fragmentmods;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.FileUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import java.io.InputStream;

public class SponsorImageFragment extends Fragment {
	protected FestImageView mSponsorImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sponsor_image_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSponsorImageView = view.findViewById(R.id.sponsor_fragment_image);

		// Show the locally stored sponsor image, if there is one
		if (this.getBaseUrl() != null && !this.getBaseUrl().isEmpty()) {
		    Bitmap bitmap = FileUtils.readBitmapFromFile(getActivity(), this.getImageFilePath());

		    if (bitmap != null) {
		        mSponsorImageView.setImageBitmap(bitmap);
		    }
		}

		// Set sponsor image link if there is one for this app
		final String link = PreferencesFactory.getActiveAppPreferences().getSponsorWebUrl();

		// The click handler is set only for a non-null, non-empty link; it logs a home-sponsor
		// click event and then opens the link in WebActivity.
		if (link != null && !link.equals("")) {
		    mSponsorImageView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            Bundle params = new Bundle();
		            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_home_sponsor));
		            String label = getString(R.string.analytics_event_click);
		            AnalyticsManagerVersion4.trackEvent(getContext(), label, params);
		            startActivity(WebActivity.createIntent(getActivity(), link, ""));
		        }
		    });
		}

		// Download the latest sponsor image and store it locally
		SponsorImageUpdateTask sponsorImageUpdateTask = new SponsorImageUpdateTask(this.getImageUpdateUrl(), this.getImageFilePath(), mSponsorImageView);
		Utils.executeSafely(sponsorImageUpdateTask);
	}

	/**
	 * Uses the active app id unless it equals NO_APP_ID, in which case it uses the master app id;
	 * an active id of 42 gives a base ending in "/42".
	 */
	public String getBaseUrl() {
		// With no active app id the URL uses the master app id instead.
		return PreferencesFactory.getGlobalPreferences().getActiveAppId() == GlobalPreferences.NO_APP_ID ? "https://assets.festival-app.example/festapp/" + PreferencesFactory.getGlobalPreferences().getMasterAppId() : "https://assets.festival-app.example/festapp/" + PreferencesFactory.getGlobalPreferences().getActiveAppId();
	}

	/**
	 * With the default directory, this gives the base URL plus "/sponsor_image.png", while the
	 * local file is "sponsor_image.png".
	 */
	public String getImageUpdateUrl() {
	    return this.getBaseUrl() + "/" + this.getImageDirectory() + ".png";
	}

    public String getImageFilePath() {
        return this.getImageDirectory() + ".png";
    }

    public String getImageDirectory() {
        return "sponsor_image";
    }

    /**
     * A non-static inner class, so doInBackground can call the enclosing fragment's
     * getImageFilePath.
     */
    public class SponsorImageUpdateTask extends AsyncTask<Object, Object, Bitmap> {

        private ImageView imageView;
        private String imageUrl;
        private String filePath;
        private Context context;

        public SponsorImageUpdateTask(String imageUrl, String filePath, ImageView view) {
            this.imageUrl = imageUrl;
            this.filePath = filePath;
            this.imageView = view;
            // The context is taken from the image view at construction, and doInBackground uses it
            // for the file write and the network check.
            this.context = imageView.getContext();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // A successful download replaces the cached file; a failure while the network is up
            // deletes the cached file under the app files directory, so later views show no image,
            // while a failure with no network keeps the cache.
            Bitmap bitmap = this.downloadImage(imageUrl);

            if (bitmap != null) {
                FileUtils.writeBitmapToFile(context, filePath, bitmap);
            } else if (Utils.hasNetwork(context)) {
                FileUtils.deleteFile(ContextHelper.getApplicationContext().getFilesDir() + "/" + getImageFilePath());
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only a downloaded bitmap replaces the image, so after a failure the cached bitmap
            // set in onViewCreated stays visible.
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }

        /**
         * Returns null for a null or empty URL; the stream is closed in finally even if decoding
         * throws.
         */
        public Bitmap downloadImage(String imageUrl) {
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
                InputStream inputStream = Utils.download(imageUrl);

                try {
                    return Utils.decodeStream(inputStream);
                } finally {
                    Utils.closeStream(inputStream);
                }
            }

            return null;
        }
    }
}
