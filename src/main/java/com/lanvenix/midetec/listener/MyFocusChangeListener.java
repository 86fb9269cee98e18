/*
 * Hides the soft keyboard for the given EditText when the watched view loses focus. A null
 * EditText turns this off.
 */
package com.lanvenix.midetec.listener;

import android.view.View;
import android.widget.EditText;

import com.lanvenix.midetec.util.InputMethodUtils;

public class MyFocusChangeListener implements View.OnFocusChangeListener {

	private EditText edit;

	public MyFocusChangeListener(EditText edit) {
		this.edit = edit;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus && edit != null) {
			// Uses the context of the view that lost focus, not that of the EditText.
			InputMethodUtils.hideSoftInput(v.getContext(), edit);
		}
	}

}
