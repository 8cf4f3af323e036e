package com.bridania.master.map.maplist;

import com.bridania.master.base.BaseActivity;

/**
 * The list of maps (its title so far).
 */
public class MapListActivity extends BaseActivity {
}
