package com.bridania.master.lineup.stage;

import com.bridania.master.base.BaseActivity;

/**
 * A stage (its title so far), opened with the extra StageId.
 */
public class StageActivity extends BaseActivity {
}
