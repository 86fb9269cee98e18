/*
 * Changes the logged-in user's password. The menu icon checks connectivity, validates the three
 * fields with checkPasd, then posts MD5 hashes of the old and repeated new password. The reply
 * reaches the handler created in setContentView. On success it stores the new hash on the
 * application user, saves it through IUserEngine, copies it into Apps.userConfig under "pw" and
 * closes the screen.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.MD5Utils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * <p>
 * 修改用户密码
 * </p>
 */
@NavigationBar(resId = R.drawable.choose, title = R.string.password)
public class ChangeUserPwdActivity extends BaseActivity {
	/**
	 * What code tagging the update reply, checked in the handler.
	 */
	private static final int UPDATE_TAG = 10;

	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mRepeatPwd;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_user_password);
		ViewHelper.init(this);

		// Built in setContentView so it exists before any click can send a request.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (UPDATE_TAG == msg.what) {
					if (!JsonUtils.isSuccess(String.valueOf(msg.obj))) {
						ToastUtils
								.showToast(
										getApplicationContext(),
										JsonUtils
												.getErrorInfo(
														getApplicationContext(),
														String.valueOf(msg.obj)));
					} else {
						// The hash comes from the repeat field, which checkPasd required to match
						// the new field, so it equals the new_pw value that was sent.
						application.user
								.setPassword(MD5Utils.getMD5(mRepeatPwd
										.getText().toString().trim()));
						HzPlatform.getBeanFactory()
								.getBean(IUserEngine.class)
								.addOrUpdateUser(application.user);
						// Keeps the stored hash in userConfig in step with the saved user.
						Apps.userConfig.put("pw", application.user.getPassword());
						ToastUtils.showToast(getApplicationContext(),
								R.string.update_pwd_success);
						finish();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void findIDs() {
		mOldPwd = (EditText) findViewById(R.id.et_now_pasd);
		mNewPwd = (EditText) findViewById(R.id.et_new_pasd);
		mRepeatPwd = (EditText) findViewById(R.id.et_repeat_pasd);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			// 请求网络
			if (NetWorkManager.checkNetWork(this)) {
				if (checkPasd()) {
					Map<String, String> params = new HashMap<String, String>();
					// Only MD5 hashes of the passwords are sent, never the typed text.
					params.put("old_pw",
							MD5Utils.getMD5(mOldPwd.getText().toString().trim()));
					params.put("new_pw",
							MD5Utils.getMD5(mRepeatPwd.getText().toString()
									.trim()));
					new NetWorkManager(getApplicationContext(),
							NetWorkConfig.USER_PASSWORD_UPDATE, mHandler, UPDATE_TAG,
							params, NetWorkManager.POST_REQUEST, true, null) {
					}.execute();
				}
			} else {
				ToastUtils
						.showToast(getApplicationContext(), R.string.no_netwrok);
			}
			break;
		}
	}

	private boolean checkPasd() {
		// Requires a non-blank new password and a non-empty repeat field; otherwise the "empty"
		// toast is shown.
		if (!TextUtils.isEmpty(mNewPwd.getText().toString().trim())
				&& !TextUtils.isEmpty(mRepeatPwd.getText().toString())) {
			// The new value is trimmed but the repeat value is not, so trailing spaces in the
			// repeat field fail this check.
			if (!mNewPwd.getText().toString().trim()
					.equals(mRepeatPwd.getText().toString())) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.pasd_not_same);
			} else if (mOldPwd.getText().toString()
					.equals(mNewPwd.getText().toString())) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.pasd_is_same);
			} else if (mNewPwd.getText().toString().trim().length() < 2
					|| mRepeatPwd.getText().toString().trim().length() < 2) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.user_pasd_error_info3);
			} else {
				return true;
			}
		} else {
			ToastUtils
					.showToast(getApplicationContext(), R.string.pasd_isempty);
		}
		// Every path that shows a toast ends here, so no request is sent.
		return false;
	}

	private Handler mHandler;

}
