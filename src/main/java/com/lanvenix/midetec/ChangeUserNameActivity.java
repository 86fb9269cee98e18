/*
 * Lets the signed-in user rename themselves on the server. Save trims the input. An unchanged name
 * just closes, a blank one shows one error, a one-character name shows another, and anything else
 * is posted as name to USER_UPDATE. mHandler receives the reply under UPDATE_TAG. On success it
 * stores the trimmed text in application.user, persists it through the user engine, toasts and
 * finishes; otherwise it shows the server's error text.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

@NavigationBar(resId = R.drawable.choose, title = R.string.uname)
public class ChangeUserNameActivity extends BaseActivity {
	private EditText uUserName;
	private final int UPDATE_TAG = 10;
	private Handler mHandler;	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_user_name);
		ViewHelper.init(this);
		// Built in setContentView so the handler exists before any save click can start a request.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TAG:
					if (JsonUtils.isSuccess(String.valueOf(msg.obj))) {
						// The local user changes only after the server reports success, using the
						// edit text as it reads at reply time.
						application.user.setName(uUserName.getText().toString().trim());
						HzPlatform.getBeanFactory().getBean(IUserEngine.class).addOrUpdateUser(application.user);
						ToastUtils.showToast(getApplicationContext(), R.string.change_name_success);
						finish();
					}else{
						ToastUtils.showToast(getApplicationContext(), JsonUtils.getErrorInfo(getApplicationContext(),String.valueOf(msg.obj)));
					}
					break;
				}
				// Returning false lets Handler also run its default handleMessage.
				return false;
			}
		});
	}

	private void toChangeUserName() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", uUserName.getText().toString().trim());
		new NetWorkManager(getApplicationContext(), NetWorkConfig.USER_UPDATE,
				mHandler, UPDATE_TAG, params, NetWorkManager.POST_REQUEST, true, null).execute();
	}

	@Override
	public void findIDs() {
		uUserName = (EditText) findViewById(R.id.et_user_name);
	}

	@Override
	public void initData() {
		uUserName.setText(application.user.getName());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			String newName = uUserName.getText().toString().trim();
			// The comparison is exact and case-sensitive, so "bob" against a stored "Bob" counts
			// as a change.
			if(newName.equals(application.user.getName())){
				finish();
			}else{
				if(StringUtils.isNotEmptyWithTrim(newName)){
					// Length is counted after trimming: "A" shows error info3, while "Al" is sent.
					if(newName.length() < 2){
						ToastUtils.showToast(getApplication(), R.string.user_name_error_info3);
					}else{					
						toChangeUserName();
					}
				}else{
					ToastUtils.showToast(getApplication(), R.string.user_name_error_info1);
				}
			}
			break;
		}
	}

	@Override
	public void setListener() {

	}
}
