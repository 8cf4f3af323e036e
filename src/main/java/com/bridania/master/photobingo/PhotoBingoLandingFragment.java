/*
 * Shows the photo bingo start screen and passes the player's card choice on to the host activity.
 * onAttach casts the activity to Callback, so the host must implement it. onCreate starts a photo
 * bingo retrieval through PhotoBingoClient, and onViewCreated tags the prize and rules buttons
 * with link strings and registers the card buttons for clicks. onClick then maps the clicked
 * button's id to the matching callback method.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

public class PhotoBingoLandingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used by onClick without a null check.
     */
    private Callback callback;

    public static PhotoBingoLandingFragment newInstance() {
        return new PhotoBingoLandingFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FestButton) view.findViewById(R.id.btn_photobingo_prizes)).setTag(getString(R.string.AP_PRIZES_SHORTLINK));
        ((FestButton) view.findViewById(R.id.btn_photobingo_official_rules)).setTag(getString(R.string.AP_RULES_SHORTLINK));
        FestButton btn = view.findViewById(R.id.btn_photobingo_use_generated_card);
        // When app preferences hide the generated-card button it is never registered, so onClick
        // can only reach the generated case while the button is shown.
        if (PreferencesFactory.getActiveAppPreferences().hidePhotobingoRandomBtn()) {
            btn.setVisibility(View.GONE);
        } else {
            registerForClickListener(R.id.btn_photobingo_use_generated_card);
        }
        // The official-card button is registered in every case.
        registerForClickListener(R.id.btn_photobingo_use_offical_card);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retrieval starts each time the fragment is created, before its view exists.
        PhotoBingoClient.retrievePhotoBingo(getActivity());
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // Ids other than the two card buttons match no case and trigger no callback.
        switch (v.getId()) {
            case R.id.btn_photobingo_use_offical_card:
                callback.onClickUseOfficial(v);
                break;
            case R.id.btn_photobingo_use_generated_card:
                callback.onClickUseGenerated(v);
                break;
        }
    }

    public interface Callback {
        void onClickUseOfficial(View view);

        void onClickUseGenerated(View view);
    }
}
