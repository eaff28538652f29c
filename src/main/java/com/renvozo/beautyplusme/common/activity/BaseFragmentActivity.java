package com.renvozo.beautyplusme.common.activity;

/**
 * Base of the full-screen fragment activities: the activity stack, toast and event tracking of
 * BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
