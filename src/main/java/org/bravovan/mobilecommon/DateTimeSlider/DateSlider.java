package org.bravovan.mobilecommon.DateTimeSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.bravovan.mobilecommon.R;

/**
 * A dialog that picks a date: the scroller's buttons move it a day back or on, the title shows
 * it, and OK hands it to the listener.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final Calendar mTime = Calendar.getInstance();
	protected final OnDateSetListener onDateSetListener;
	private final int mLayoutId;
	private TextView mTitleText;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener, Calendar initialTime) {
		super(context);
		mLayoutId = layoutId;
		onDateSetListener = listener;
		mTime.setTimeInMillis(initialTime.getTimeInMillis());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		LinearLayout main = (LinearLayout) findViewById(R.id.dateSliderMainLayout);
		View scroller = getLayoutInflater().inflate(R.layout.scroller, main, false);
		main.addView(scroller, 0);
		scroller.findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { moveDays(-1); }
		});
		scroller.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { moveDays(1); }
		});
		((Button) findViewById(R.id.dateSliderOkButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		((Button) findViewById(R.id.dateSliderCancelButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { dismiss(); }
		});
		setTitle();
	}

	public Calendar getTime() {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(mTime.getTimeInMillis());
		return time;
	}

	private void moveDays(int days) {
		mTime.add(Calendar.DAY_OF_MONTH, days);
		setTitle();
	}

	protected void setTitle() {
		if (mTitleText != null)
			mTitleText.setText(String.format("%tA, %<tB %<te, %<tY", mTime));
	}
}
