package com.bridania.master.retail.poi;

import com.bridania.master.base.BaseActivity;

/**
 * The detail of the POI of the extra poi_id (its title so far).
 */
public class POIDetailActivity extends BaseActivity {
}
