/*
 * Password-reset screen. The send button, bound through ViewClick, checks for a network, then for
 * empty input, then for a valid email, and writes an error line for the first check that fails.
 * Otherwise it POSTs the email to USER_LOST_PASSWORD through NetWorkManager. The reply comes back
 * as SEND_EMAIL to the handler built in initData, which clears the error line and shows a success
 * or failure toast based on JsonUtils.isSuccess.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.ViewClick;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * 找回密码
 */
@ViewClick(ids = R.id.tv_send_email)
public class FindPasdActivity extends BaseActivity implements View.OnClickListener {
	@ID(resId = R.id.et_email_editor)
	private EditText editor = null;
	@ID(resId = R.id.tv_find_error_info)
	private TextView errorInfo = null;
	/**
	 * Message code given to NetWorkManager so that its reply reaches the handler below.
	 */
	private static final int SEND_EMAIL = 1;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_find_pasd);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {

	}

	@Override
	public void initData() {
		editor.setFocusable(true);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_EMAIL:
					errorInfo.setText(null);
					// msg.obj goes through String.valueOf, so a null reply becomes the text "null"
					// before isSuccess judges it.
					if (JsonUtils.isSuccess(String.valueOf(msg.obj))) {
						Toast.makeText(FindPasdActivity.this,R.string.email_send_success,Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPasdActivity.this,R.string.email_send_fail,Toast.LENGTH_SHORT).show();
					}
					break;
				}
			};
		};
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		if (R.id.tv_send_email == v.getId()) {
			if (NetWorkManager.checkNetWork(this)) {
				// The same untrimmed editor text is checked and then sent as the "email"
				// parameter.
				if (TextUtils.isEmpty(editor.getText().toString())) {
					errorInfo.setText(R.string.email_is_empty);
				} else {
					if(UserUtils.checkUserEmail(editor.getText().toString())){
						Map<String, String>params=new HashMap<String, String>();
						params.put("email",editor.getText().toString() );
						new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_LOST_PASSWORD, handler,SEND_EMAIL,params,NetWorkManager.POST_REQUEST,true,getString(R.string.user_load_send_email)).execute();
					}else{
						errorInfo.setText(R.string.user_find_pasd_error_info);
					}
				}
			} else {
				errorInfo.setText(R.string.no_netwrok);
			}
		}

	}

	@Override
	public void netWorkChange(int netWorkState) {
		super.netWorkChange(netWorkState);
	}
	
}
