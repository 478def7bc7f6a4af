package com.zalvira.music.Activity.Activity3;

import com.zalvira.music.Activity.BaseActivity;

/** The search entry. (Stands until the Sony screens' helper, which owns this class, is merged.) */
public class SearchHistoryActivity extends BaseActivity {
}
