/*
 * Hosts ArtistDetailFragment for one artist and, optionally, one of its events. It is started
 * through the static create*Intent factories. onCreate reads the artist id, event id and
 * event-type filter from the intent extras, keeps the filter in an EventTypeFilteringManager and
 * hands all four values to the fragment. The Callback methods turn each click in the fragment into
 * an Intent for another screen, and most links open in WebActivity under the "webview_url" extra.
 * Only the stage and participants screens receive the current filter. Writing a review first
 * compares the current time with the event's start.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.Callback {
    private static final String TAG = ArtistDetailActivity.class.getSimpleName();
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    /**
     * Default passed to BundleChecker.getExtra for the artist and event ids when their extras are
     * read in onCreate.
     */
    public static final long NO_ID = -1l;

    private EventTypeFilteringManager filteringManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // extras is used directly on the next lines, so the launching intent must carry extras.
        // Each factory below puts at least the artist id.
        Bundle extras = getIntent().getExtras();
        long artistId = BundleChecker.getExtra(EXTRA_OPEN_ARTIST_REQUEST, NO_ID, extras);
        long eventId = BundleChecker.getExtra(EXTRA_SPECIFIC_EVENT_REQUEST, NO_ID, extras);
        // These literal keys must match the ones written by the factories and by onClickStage.
        // Both values are null when the activity was started through one of the shorter factories.
        long[] eventTypeIds = extras.getLongArray("event_type_filter_ids");
        String eventFilterType = extras.getString("event_filter_type");

        // Built once here, so the click handlers forward this filter instead of reading the extras
        // again.
        this.filteringManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(artistId, eventId, eventTypeIds, eventFilterType);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so if a fragment is already in content_frame when this runs,
        // the new one swaps it out instead of stacking on top of it.
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    public static Intent createArtistIntent(Context c, long artistId){
        // The target class comes from LaunchManager.getArtistDetailClass rather than being fixed
        // to this class. This intent sets only the artist id.
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        return intent;
    }

    public static Intent createArtistIntent(Context c, long artistId, long[] eventTypeIds, String eventFilterType){
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra("event_type_filter_ids", eventTypeIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    /**
     * Adds the id of the event to show. Like the artist-only factory, it carries no filter extras.
     */
    public static Intent createEventIntent(Context c, long artistId, long eventId){
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        return intent;
    }

    public static Intent createEventIntent(Context c, long artistId, long eventId, long[] eventTypeIds, String eventFilterType){
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    @Override
    public void onClickStage(long aStageId) {
        Intent stageIntent = new Intent(this, StageActivity.class);
        // The stage screen receives the same filter ids and filter type, so its listing is
        // filtered the same way as this one.
        stageIntent.putExtra("StageId", aStageId);
        stageIntent.putExtra("event_type_filter_ids", this.filteringManager.getEventTypeIds());
        stageIntent.putExtra("event_filter_type", this.filteringManager.getEventFilterType());
        startActivity(stageIntent);
    }

    @Override
    public void onClickParticipants(long eventId) {
        startActivity(ParticipantsActivity.createParticipantsIntent(this, eventId, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType()));
    }

    @Override
    public void onClickReviews(long eventId) {
        Intent intent=new Intent(this, EventReviewActivity.class);
        // Only the event id is passed, and no filter goes along.
        intent.putExtra("event_id", eventId);

        startActivity(intent);
    }

    @Override
    public void onClickSoundCloud(String aTrackId) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        Bundle extras = new Bundle();
        // type 1 marks the "data" track id as SoundCloud, as opposed to 0 in onClickSpotify. Both
        // open the same player activity.
        extras.putInt("type", 1);
        extras.putString("data", aTrackId);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onClickSpotify(String aTrackId) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("type", 0);
        extras.putString("data", aTrackId);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onClickInstagram(String url) {
        // Instagram links get no special handling and open in WebActivity through onClickWebsite.
        onClickWebsite(url);
    }

    @Override
    public void onClickVideo(String url) {
        // Starts false, so any failure in the lookup, or an app that is installed but disabled,
        // sends the video to WebActivity.
        boolean youtubeEnabled = false;
        try{
            // Check if YouTube is installed on phone
            if(Utils.isAppInstalled(this, getString(R.string.youtube_package_name))){
                youtubeEnabled = getPackageManager().getApplicationInfo(getString(R.string.youtube_package_name), 0).enabled;
           }
        } catch (Exception e){
            e.printStackTrace();
        }

        if (youtubeEnabled){
            // The intent names no package, so the system chooses which installed app handles the
            // URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            // Open video in a Web Activity
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("webview_url", url);
            startActivity(i);
        }
    }

    @Override
    public void onClickWebsite(String url) {
        Intent websiteIntent = new Intent(this, WebActivity.class);
        websiteIntent.putExtra("webview_url", url);
        startActivity(websiteIntent);
    }

    @Override
    public void onClickFacebook(String url) {
        onClickWebsite(url);
    }

    @Override
    public void onClickRegister(String aUrl) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", aUrl);
        // Unlike the plain website links, this screen is given a title from a string resource.
        intent.putExtra("title_string", getString(R.string.onboarding_register));
        startActivity(intent);
    }

    @Override
    public void onClickCommonButton(String url, String buttonName, String eventName) {
        // Log Common Button Clicked
        Bundle analyticsBundle = new Bundle();
        // The click is logged under analytics_event_commonbutton with the category, event name,
        // button name and URL before the URL opens. The button name is then reused as the web
        // screen's title.
        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
        analyticsBundle.putString(getString(R.string.analytics_param_value_event_name), eventName);
        analyticsBundle.putString(getString(R.string.analytics_param_value_button_name), buttonName);
        analyticsBundle.putString(getString(R.string.analytics_param_value_button_url), url);
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_commonbutton), analyticsBundle);

        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", url);
        i.putExtra("title_string", buttonName);
        startActivity(i);
    }

    @Override
    public void onClickWriteReview(long eventId) {
        Event event;

        try {
            // If the model lookup throws, the stack trace is printed and the method returns
            // without showing anything.
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        //reviews are only accepted once the event has started
        if(TimeUtils.getCurrentUserTime() < event.getUTCStart()){
            // Example: with a current time of 100 and a start of 150 this dialog appears. At
            // exactly 150 the comparison is false, so the review dialog opens. Both values must
            // use the same unit for the check to hold.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else{
            // The dialog fragment is shown with a null tag.
            ReviewDialogFragment.newEventInstance(event).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClickTickets(String aUrl) {
        Intent ticketsIntent = new Intent(this, WebActivity.class);
        ticketsIntent.putExtra("webview_url", aUrl);
        startActivity(ticketsIntent);
    }

    @Override
    public void onClickTwitter(String twitterHandle) {
        String url = "https://www.twitter.com/" + twitterHandle;

        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", url);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's home/up button behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClickEventType(long eventTypeId) {
        // Only the event-type id is passed, so the current filter is not carried over.
        startActivity(EventTypeListActivity.createIntent(this, eventTypeId));
    }

    @Override
    public void onClickEvent(long eventId, long artistId) {
        // Reopens this activity for another event. The filter ids are null and the filter type is
        // "include", so the current filter is not forwarded either.
        startActivity(createEventIntent(this, artistId, eventId, null, "include"));
    }
}
