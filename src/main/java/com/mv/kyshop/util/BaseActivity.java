/*
 * Adds nothing to Activity; a subclass gets only the platform behaviour.
 */
package com.mv.kyshop.util;

import android.app.Activity;

public class BaseActivity extends Activity {
}
