package com.bridania.master.lineup.lineup;

import com.bridania.master.base.BaseActivity;

/**
 * The tour lineup, which ClassFinder.Findable.TourCoreLineupActivity finds (its title so far).
 */
public class TourCoreLineupActivity extends BaseActivity {
}
