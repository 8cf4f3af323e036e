package com.bridania.master.livestory;

import com.bridania.master.base.BaseActivity;

/**
 * Live Story (its title so far).
 */
public class LiveStoryActivity extends BaseActivity {
}
