/*
 * Shows the about layout without a title bar.
 */
package com.brinolix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** 关于：软件名称、版本与介绍 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; Android refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}
}
