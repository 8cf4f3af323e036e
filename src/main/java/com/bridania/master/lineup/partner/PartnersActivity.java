package com.bridania.master.lineup.partner;

import com.bridania.master.base.BaseActivity;

/**
 * The partners list, which ClassFinder.Findable.PartnersActivity finds (its title so far).
 */
public class PartnersActivity extends BaseActivity {
}
