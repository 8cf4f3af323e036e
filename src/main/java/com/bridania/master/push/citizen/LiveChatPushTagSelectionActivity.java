package com.bridania.master.push.citizen;

import com.bridania.master.base.BaseActivity;

/**
 * The live chat push settings, opened from Settings (the push issue fills this screen).
 */
public class LiveChatPushTagSelectionActivity extends BaseActivity {
}
