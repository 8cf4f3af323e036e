package com.bridania.master.playlist;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The playlists of the asset file named by the extra file_name: hosts a {@link PlaylistListFragment}.
 */
public class PlaylistListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, and adding it again would
        // stack a second one. A missing extra passes a null file name.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    PlaylistListFragment.newInstance(getIntent().getStringExtra("file_name")),
                    PlaylistListFragment.PLAYLIST_LIST_FRAGMENT_TAG).commit();
        }
    }
}
