/*
 * Activity with no layout or behavior beyond the base onCreate.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.os.Bundle;

public class LiaobaBrowseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

}
