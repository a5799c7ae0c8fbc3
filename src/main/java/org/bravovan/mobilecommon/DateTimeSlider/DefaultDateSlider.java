package org.bravovan.mobilecommon.DateTimeSlider;

import android.content.Context;

import java.util.Calendar;

import org.bravovan.mobilecommon.R;

/**
 * The date slider on the dateslider layout.
 */
public class DefaultDateSlider extends DateSlider {
	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, R.layout.dateslider, listener, initialTime);
	}
}
