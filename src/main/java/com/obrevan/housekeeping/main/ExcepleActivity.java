/*
 * An empty activity that adds no members to BaseActivity.
 */
package com.obrevan.housekeeping.main;

import com.lanrefen.healson.base.BaseActivity;

public class ExcepleActivity extends BaseActivity {
}
