/*
 * Collects a feedback title and body and posts them as "title" and "content" once the network
 * check passes and both trimmed fields are non-empty. The reply comes back through the Handler
 * made in findIDs, which must exist before the send button is clicked. A reply carrying an "id"
 * shows the success toast and schedules a LEVEL_FEED message that finishes the activity 500 ms
 * later.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * 意见反馈
 * 
 */
@NavigationBar(title = R.string.feedback)
public class FeedBackActivity extends BaseActivity implements Handler.Callback {
	
	private EditText title, content;

	/**
	 * Codes for the Handler: the request reply, then the delayed close.
	 */
	private static final int FEED_BACK_FINISH = 1;
	private static final int LEVEL_FEED = 2;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
		ViewHelper.init(this);		
	}

	@Override
	public void findIDs() {
		handler = new Handler(this);
		title = (EditText) findViewById(R.id.et_feedback_name);
		content = (EditText) findViewById(R.id.et_feedback_content);
	}

	@Override
	public void initData() {}

	@Override
	public void setListener() {
		findViewById(R.id.tv_send_feed).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_send_feed:
			if (NetWorkManager.checkNetWork(this)) {
				// Fields are checked in order, so when both are empty only the title toast
				// appears.
				if (TextUtils.isEmpty(title.getText().toString().trim())) {
					Toast.makeText(this, R.string.feed_title_empty, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(content.getText().toString().trim())) {
					Toast.makeText(this, R.string.feed_content_empty, Toast.LENGTH_SHORT).show();
				} else {
					params = new HashMap<String, String>();
					params.put("title", title.getText().toString().trim());
					params.put("content", content.getText().toString().trim());
					new NetWorkManager(Apps.getAppContext(), NetWorkConfig.FEED_BACK, handler, FEED_BACK_FINISH, params, NetWorkManager.POST_REQUEST, true,
							getString(R.string.feedback_uploading)).execute();
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.no_netwrok);
			}
			break;
		case R.id.navigation_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Map<String, Object> map = null;
		switch (msg.what) {
		case FEED_BACK_FINISH:
			map = JsonUtils.getMapFromJson(String.valueOf(msg.obj));
			// Success is judged only by a non-null "id" in the parsed reply; a reply that does not
			// parse into a map counts as failure.
			if(null != map && null != map.get("id")){
				PromptManager.showSuccessToast(this, getString(R.string.feedback_success));
				handler.sendEmptyMessageDelayed(LEVEL_FEED, 500);
			} else {
				PromptManager.showSuccessToast(this, getString(R.string.feedback_fail));
			}
			break;
		case LEVEL_FEED:
			// LEVEL_FEED is only sent by the delayed message above.
			finish();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
