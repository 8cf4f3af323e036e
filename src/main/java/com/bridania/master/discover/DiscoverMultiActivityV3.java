package com.bridania.master.discover;

import com.bridania.master.base.BaseActivity;

/**
 * The Discover landing screen (its title so far).
 */
public class DiscoverMultiActivityV3 extends BaseActivity {
}
