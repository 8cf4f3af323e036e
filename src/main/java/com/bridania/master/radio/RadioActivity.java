package com.bridania.master.radio;

import com.bridania.master.base.BaseActivity;

/**
 * The live radio screen that ActivityLaunchHelper.launchRadio opens (its title so far).
 */
public class RadioActivity extends BaseActivity {
}
