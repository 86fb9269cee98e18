/*
 * An ImageView that acts as an on/off switch. Each click flips the state, swaps the background
 * between the open and closed selectors, moves the handle image to the end or the start by scale
 * type, and then tells the listener. setSwitchStatus changes only the look and does not notify the
 * listener.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanvenix.midetec.R;

public class MySwitchImageView extends ImageView implements View.OnClickListener {
	private boolean mStatus;
	private MySwitchListener mListener;

	public MySwitchImageView(Context context) {
		this(context, null);
	}

	public MySwitchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MySwitchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		setOnClickListener(this);
		setImageResource(R.drawable.switch_handler);
		setBackgroundResource(R.drawable.switch_btn_selector_close);
		setScaleType(ScaleType.FIT_START);
	}

	@Override
	public void onClick(View v) {
		// The listener gets the new state after the background and the handle position have been
		// updated.
		mStatus = !mStatus;

		setSwitchStatus(mStatus);

		if (null != mListener) {
			mListener.onSwitch(mStatus);
		}
	}

	public void setMySwitchListener(MySwitchListener l) {
		mListener = l;
	}

	public void setSwitchStatus(boolean flag) {
		mStatus = flag;
		// The defaults describe the closed state, which initView also sets up to match mStatus
		// starting false.
		int switchRes = R.drawable.switch_btn_selector_close;
		ScaleType scaleType = ScaleType.FIT_START;
		if (mStatus) {
			switchRes = R.drawable.switch_btn_selector_open;
			scaleType = ScaleType.FIT_END;
		}
		setBackgroundResource(switchRes);
		setScaleType(scaleType);

	}

	public interface MySwitchListener {
		void onSwitch(boolean status);
	}
}
