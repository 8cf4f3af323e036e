package com.bridania.master.lineup.lineup;

import com.bridania.master.base.BaseActivity;

/**
 * The artists list (its title so far).
 */
public class LineupActivity extends BaseActivity {
}
