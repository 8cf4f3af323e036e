/*
 * Runs the onboarding flow as a ViewPager of pages supplied by OnboardingManager, with a row of
 * numbered header views, one per page, that highlights the current page. Each page move (next,
 * previous, back, goToPager) records the old page in mPreviousPage, moves the pager, then calls
 * updatePositionHeader to restyle the two numbers and log a screen view. Reaching the end, or
 * having no pages, calls onOnboardingFinish, which starts the activity named by a string resource,
 * marks onboarding completed and closes this one. Spotify login results are forwarded to any
 * attached SpotifyOnboardingFragment.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;

import java.util.List;

public class OnboardingActivity extends PagerActivity implements OnboardingListener {

    public static final String TAG = OnboardingActivity.class.getSimpleName();

    // Number of pages kept alive on each side of the current one
    private static final int ONBOARDING_PAGER_LIMIT = 4;
    // Request code of the Spotify login result
    private static final int SPOTIFY_REQUEST_CODE = 1138;

    protected ViewPager mPager;
    protected LinearLayout mHeaderLayout;
    public SimpleFragmentPagerAdapter mAdapter;
    protected int mPreviousPage = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate layout
        this.setContentView(R.layout.base_onboarding_activity);

        this.setDrawerAllEnabled(false);

        // Clears all push tag subscriptions of the master app every time this activity is created,
        // which includes re-creation after a configuration change.
        ModelQueries.unsubscribeFromAllTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());

        // set the header layout to display the number of the current fragment
        mHeaderLayout = findViewById(R.id.onboarding_position_header);

        mPager = findViewById(R.id.onboarding_view_pager);

        mPager.setOffscreenPageLimit(ONBOARDING_PAGER_LIMIT);

        List<SimpleFragmentPagerAdapter.FragmentParams> fragments = getFragments();

        // With no pages there is nothing to show, so onboarding is completed at once; the return
        // skips the pager and header setup.
        if (fragments.size() == 0) {
            onOnboardingFinish();
            finish();
            return;
        }

        mAdapter = new SimpleFragmentPagerAdapter(this, fragments);

        setPagerAdapter(mAdapter);

        int size = mAdapter.getCount();

        // Header children are added in page order, so child index i-1 carries label i and matches
        // pager position i-1, which updatePositionHeader relies on.
        for (int i = 1; i <= size; i++) {
            LinearLayout positionLayout =
                    (LinearLayout) this.getLayoutInflater().inflate(R.layout.onboarding_position_value, null);

            TextView positionText = positionLayout.findViewById(R.id.onboarding_position_number);
            positionText.setText(String.valueOf(i));

            mHeaderLayout.addView(positionLayout);
        }

        mPager.setAdapter(mAdapter);

        // On re-creation the saved page comes back into mPreviousPage, and the call below
        // highlights it as the current position while styling the pager's current item as the
        // previous one. On a fresh start both arguments are 0.
        if (savedInstanceState != null) {
            mPreviousPage = savedInstanceState.getInt("current_position");
        }

        updatePositionHeader(mPreviousPage, mPager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_position", mPager.getCurrentItem());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onBackPressed() {
        // On the first page back leaves the activity as usual; on any other page it steps one page
        // back instead.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPreviousPage = getCurrentPage();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
        }
    }

    public int getCurrentPage() {
        return mPager.getCurrentItem();
    }

    public void onClickPrevious() {
        if (mPager.getCurrentItem() == 0) {
            return;
        }

        mPreviousPage = getCurrentPage();
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
    }

    @Override
    public void onClickNext() {
        // On the last page Next ends onboarding, e.g. with 5 pages Next at index 4 calls
        // onOnboardingFinish rather than moving.
        if (mPager.getCurrentItem() == mAdapter.getCount()-1) {
            onOnboardingFinish();
            return;
        }

        mPreviousPage = getCurrentPage();
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);

        updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
    }

    public void goToPager(int position) {
        // Positions out of range are ignored, e.g. 5 or -1 with 5 pages.
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }

        mPreviousPage = getCurrentPage();
        mPager.setCurrentItem(position);
        updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    public SimpleFragmentPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Call to finish the onboarding flow and advance to the next activity
     * Marks the onboarding as completed
     */
    protected void onOnboardingFinish() {


        Intent i = new Intent();
        // ClassFinder resolves the class from the launch_onboarding_finish string; if it yields
        // null, startup stops with IllegalStateException.
        Class activityClass = ClassFinder.findClass(this, getString(R.string.launch_onboarding_finish));
        if (activityClass == null) {
            throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
        }

        i.setClass(this, activityClass);

        startActivity(i);

        // mark onboarding as completed
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);

        finish();
    }

    public List<SimpleFragmentPagerAdapter.FragmentParams> getFragments() {
        return new OnboardingManager().loadFragments(getApplicationContext());
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
    }

    /**
     * Restyles the previous number as unselected before styling the current one as selected, so
     * when both indexes are the same that number ends up selected. Any failure, such as an index
     * with no header child, is caught and printed rather than thrown. A screen view is logged only
     * for BaseFragment pages that have automatic tracking enabled.
     */
    protected void updatePositionHeader(int position, int previous) {
        try {
            LinearLayout previousLayout = (LinearLayout) mHeaderLayout.getChildAt(previous);
            LinearLayout currentLayout = (LinearLayout) mHeaderLayout.getChildAt(position);

            TextView previousNumberTextView = previousLayout.findViewById(R.id.onboarding_position_number);
            TextView currentNumberTextView = currentLayout.findViewById(R.id.onboarding_position_number);

            previousNumberTextView.setTextColor(getResources().getColor(R.color.onboarding_unselected_text_color));
            previousNumberTextView.setBackgroundResource(R.drawable.white_circle_outline);

            currentNumberTextView.setTextColor(getResources().getColor(R.color.onboarding_selected_text_color));
            currentNumberTextView.setBackgroundResource(R.drawable.white_circle_filled);

            Fragment fragment = getAdapter().getItem(position);

            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).isAutomaticTrackingEnabled()) {
                    AnalyticsManagerVersion4.trackScreenView(this, fragment.getClass());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the Spotify login result is handled here; other results go only to super.
        if(requestCode == SPOTIFY_REQUEST_CODE) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, intent, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onError(int resultCode) {
                    // Only a 403 error shows the failed-login message; other error codes show
                    // nothing.
                    if(resultCode == 403) {
                        Toast.makeText(getBaseContext(), getString(R.string.spotify_login_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFinished() {
                    // Passes true to updateLoginButtons on every SpotifyOnboardingFragment found
                    // among the fragment manager's attached fragments.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    for(Fragment fragment : fragments) {
                        if(fragment instanceof SpotifyOnboardingFragment) {
                            ((SpotifyOnboardingFragment) fragment).updateLoginButtons(true);
                        }
                    }
                }
            });

        }
    }
}
