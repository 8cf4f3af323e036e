package com.bridania.master.map;

import com.bridania.master.base.BaseActivity;

/**
 * The festival map of the extra map_id (its title so far).
 */
public class MapActivity extends BaseActivity {
}
