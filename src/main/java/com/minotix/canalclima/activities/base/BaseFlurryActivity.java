/*
 * An Activity base class whose onCreate only passes the saved state on to the platform Activity.
 */
package com.minotix.canalclima.activities.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseFlurryActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
