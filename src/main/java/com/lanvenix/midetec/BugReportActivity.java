/*
 * Shows a fixed bug-report message from string resources and closes when the send button is
 * tapped. onCreate inflates the layout, finds the text view, then fills it and wires the click
 * listener in that order.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.geometerplus.android.fbreader.Apps;
import org.geometerplus.zlibrary.ui.android.error.ErrorKeys;

public class BugReportActivity extends Activity implements ErrorKeys, View.OnClickListener {
	private static final String TAG = "BugReportActivity";
	private StringBuilder reportText;
	private TextView reportTextView;
	private String versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bug_report_view);
		reportTextView = (TextView) findViewById(R.id.report_text);
		initData();
		setListener();
	}

	public void initData() {
		// The text is read through the app-wide context from Apps rather than this activity.
		reportTextView.setText(Apps.getAppContext().getResources().getString(R.string.bug_report));
	}

	public void setListener() {
		findViewById(R.id.send_report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_report) {
			finish();
		}
	}
}
