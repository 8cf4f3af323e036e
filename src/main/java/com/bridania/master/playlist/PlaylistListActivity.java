package com.bridania.master.playlist;

import com.bridania.master.base.BaseActivity;

/**
 * The playlists of the extra file_name (its title so far).
 */
public class PlaylistListActivity extends BaseActivity {
}
