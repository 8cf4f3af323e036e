package com.bridania.master.landing.lyft;

import com.bridania.master.base.BaseActivity;

/**
 * The Lyft landing screen that a "lyft" deep link opens; it shows its title only.
 */
public class LyftLandingActivity extends BaseActivity {
}
