/*
 * Edits or unbinds the signed-in user's email on the server. Saving posts the trimmed address to
 * USER_BIND. Unbinding posts type=1 to USER_UNBIND after a confirmation dialog. Both requests go
 * through NetWorkManager with mHandler and a tag, and the reply string arrives in msg.obj. The
 * handler shows the server's error text on failure; otherwise it updates application.user,
 * persists it through the user engine and finishes. The handler is built in setContentView so it
 * exists before any click can send.
 */
package com.lanvenix.midetec;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

@NavigationBar(resId = R.drawable.choose, title = R.string.email)
public class ChangeUserEmailActivity extends BaseActivity {
	private EditText mEmail;
	private View mTV_do_unbind;
	private Handler mHandler;
	/**
	 * Tags returned as msg.what so the shared handler can tell the unbind reply from the bind
	 * reply.
	 */
	private final int UNBIND_BACK = 0;
	private final int UPDATE_TAG = 10;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_user_email);
		ViewHelper.init(this);
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg){
				// String.valueOf turns a null obj into "null" instead of throwing, and the success
				// check runs before the tag is inspected.
				String ret = String.valueOf(msg.obj);
				if (!JsonUtils.isSuccess(ret)) {
					ToastUtils.showToast(getApplicationContext(), JsonUtils.getErrorInfo(getApplicationContext(), ret));
				} else {
					switch (msg.what) {
					case UNBIND_BACK:
						// Unbinding clears the local email to an empty string before the user
						// record is saved.
						application.user.setEmail("");
						HzPlatform.getBeanFactory().getBean(IUserEngine.class).addOrUpdateUser(application.user);
						ToastUtils.showToast(getApplicationContext(), R.string.unbind_success);
						finish();
						break;
					case UPDATE_TAG:
						// The address is read from the edit text when the reply arrives, and
						// email_vs is reset to 0; the save button treats a value of 1 differently.
						application.user.setEmail(mEmail.getText().toString().trim());
						application.user.setEmail_vs(0);
						HzPlatform.getBeanFactory().getBean(IUserEngine.class).addOrUpdateUser(application.user);
						finish();
						break;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void findIDs() {
		mEmail = (EditText) findViewById(R.id.et_user_email);
		mTV_do_unbind = findViewById(R.id.tv_do_unbind);
	}

	@Override
	public void initData() {
		// The unbind link appears only when the stored email is non-blank.
		if(StringUtils.isNotEmptyWithTrim(application.user.getEmail())){
			mEmail.setText(application.user.getEmail());
			mTV_do_unbind.setVisibility(View.VISIBLE);
		}else{
			mTV_do_unbind.setVisibility(View.GONE);
		}
	}

	private void toChangeUserEmail(){
		Map<String, String> params = new HashMap<String,String>();
		params.put("email", mEmail.getText().toString().trim());
		new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_BIND, mHandler, 
				UPDATE_TAG, params, NetWorkManager.POST_REQUEST, true,null).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_do_unbind:
			// Connectivity is checked before the dialog, so an offline user gets a toast and no
			// dialog.
			if(NetWorkManager.checkNetWork(this)){
				toUnbindEmail();
			}else{
				ToastUtils.showToast(getApplicationContext(), R.string.no_netwrok);
			}
			break;
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			String email = mEmail.getText().toString().trim();
			if(email.equals(application.user.getEmail())) {
				if(application.user.getEmail_vs() != 1){
					if(StringUtils.isEmail(email)){
						toChangeUserEmail();
					}else{
						ToastUtils.showToast(getApplicationContext(), R.string.user_email_eeror_info2);
					}
				}else{
					finish();
				}
			}else{
				if(StringUtils.isEmail(email)){
					toChangeUserEmail();
				}else{
					ToastUtils.showToast(getApplicationContext(), R.string.user_email_eeror_info2);
				}

			}
			break;
		}
	}
	
	@Override
	public void setListener() {
		mTV_do_unbind.setOnClickListener(this);
	}
	
	private void toUnbindEmail(){
		PromptManager.showDialog(this, getUnbindWarnMessage(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// params is an inherited field, reassigned on each confirmation.
				params = new HashMap<String,String>();
				params.put("type", "1");
				new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_UNBIND, mHandler, 
						UNBIND_BACK, params, NetWorkManager.POST_REQUEST, true,null).execute();			
			}
		});
	}
	
	private String getUnbindWarnMessage(){
		StringBuilder sb = new StringBuilder();
		// The warning line is prepended only when the user has no phone number; the standard
		// prompt always follows after a newline.
		if(StringUtils.isEmptyWithTrim(application.user.getPhone())){
			sb.append(getResources().getString(R.string.warn_unbind_email_without_qq)).append("\n");
		}
		sb.append(getResources().getString(R.string.unbind_email_prompt));
		return sb.toString();
	}

}
