/*
 * Activity that only sets the main layout on top of BaseView's own setup.
 */
package org.bravovan.mobilecommon.ui;

import android.os.Bundle;

import org.bravovan.mobilecommon.R;

public class MainView extends BaseView {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainview);
	};

}
