/*
 * Lets the user bind a new phone number, or unbind the current one, in two steps. On the phone
 * step, Next checks the number and posts it to the bind endpoint. A good reply triggers
 * showVerfiyContainer, which switches to the code step, starts a 90-second resend countdown and
 * reveals the navigation menu icon. That icon submits the code and phone to the verify endpoint;
 * on success the number is stored on the application user, saved through IUserEngine and the
 * screen closes. Unbinding asks for confirmation first and clears the stored phone on success.
 * Every network reply arrives in handleMessage, told apart by the what codes 10, 20 and 30.
 */
package com.lanvenix.midetec;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.TextFontUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * <p>
 * 修改或绑定用户手机
 * </p>
 * 
 */
@NavigationBar(resId = R.drawable.choose, title = R.string.phone)
public class ChangeUserPhoneActivity extends BaseActivity implements Handler.Callback {
	private EditText mPhone;
	private TextView mBtnNext;
	private TextView mPhoneTips;
	private EditText mVerifyCode;
	private TextView mBtn_Resend;
	private View mContainer_phone;
	private View mContainer_verifyCode;
	private TextView mTv_doUnbind;

	// 网络请求返回的消息标识
	private final int SEND_NEW_PHONE_BACK = 10;
	private final int VERIFY_CODE_BACK = 20;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_change_user_phone);
		ViewHelper.init(this);
		// The handler uses this activity as its callback, so replies reach handleMessage; it is
		// built here, before any click can start a request.
		handler = new Handler(this);

	}

	/**
	 * Bound through ViewHelper.init and used as the submit control for the verification code; it
	 * stays hidden until a code has been sent.
	 */
	@ID(click = true, resId = R.id.iv_navigation_menu)
	private ImageView choose;

	@Override
	public void findIDs() {
		mContainer_phone = findViewById(R.id.ll_container_phone);
		mContainer_verifyCode = findViewById(R.id.ll_container_verify_code);
		mPhone = (EditText) findViewById(R.id.et_user_phone);
		mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		mBtnNext = (TextView) findViewById(R.id.bt_next);
		mPhoneTips = (TextView) findViewById(R.id.tv_phone_tips);
		mBtn_Resend = (TextView) findViewById(R.id.bt_resend);
		mTv_doUnbind = (TextView) findViewById(R.id.tv_do_unbind);
	}

	@Override
	public void initData() {
		// Hidden on the phone step so the code cannot be submitted before a code request has
		// succeeded.
		choose.setVisibility(View.GONE);
		// Pre-fill the current number and offer unbinding only when a non-blank phone is already
		// bound.
		if (StringUtils.isNotEmptyWithTrim(application.user.getPhone())) {
			mPhone.setText(application.user.getPhone());
			mTv_doUnbind.setVisibility(View.VISIBLE);
		} else {
			mTv_doUnbind.setVisibility(View.GONE);
		}
	}

	// 修改用户的手机号码
	private void toChangeUserPhone() {
		String code = mVerifyCode.getText().toString().trim();
		if (StringUtils.isEmptyWithTrim(code)) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.verify_code_empty);
			return;
		}
		// The trimmed code must be exactly 6 characters; for example "12345" is rejected here and
		// no request is made.
		if (code.length() != 6) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.verify_code_length_error);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_vn", code);
		// The phone field is hidden on the code step but still holds the number the code was sent
		// to.
		params.put("phone", mPhone.getText().toString().trim());
		new NetWorkManager(getApplicationContext(),
				NetWorkConfig.USER_PHONE_VERIFY, handler, VERIFY_CODE_BACK, params, NetWorkManager.POST_REQUEST) {
		}.execute();

	}

	@Override
	public void setListener() {
		mBtnNext.setOnClickListener(this);
		mBtn_Resend.setOnClickListener(this);
		mTv_doUnbind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_do_unbind:
			toUnbindPhone();
			break;
		case R.id.bt_next:
			// Only Next checks connectivity first; Resend calls toGetVerifyCode directly.
			if (NetWorkManager.checkNetWork(getApplicationContext())) {
				toGetVerifyCode();
			} else {
				ToastUtils.showToast(getApplicationContext(),
						R.string.no_netwrok);
			}
			break;
		case R.id.bt_resend:
			toGetVerifyCode();
			break;
		case R.id.navigation_back:
			finish();
			break;
		case R.id.iv_navigation_menu:
			toChangeUserPhone();
			break;
		}

	}

	// 获取验证码
	private void toGetVerifyCode() {
		String phone = mPhone.getText().toString().trim();
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.phone_error);
			return;
		}
		// Exact match after trimming against the bound number; rebinding the same number is
		// refused before any request.
		if (phone.equals(application.user.getPhone())) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.phone_is_same);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		new NetWorkManager(Apps.getAppContext(),
				NetWorkConfig.USER_BIND, handler, SEND_NEW_PHONE_BACK, params, NetWorkManager.POST_REQUEST, true,
				null) {
		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// String.valueOf turns a null obj into the text "null" instead of throwing.
		String text = String.valueOf(msg.obj);
		switch (msg.what) {
		case SEND_NEW_PHONE_BACK:
			showVerfiyContainer(text);
			break;
		case VERIFY_CODE_BACK:
			if (JsonUtils.isSuccess(text)) {
				// The local user changes only after the server accepts the code, so a wrong code
				// leaves the bound number untouched.
				application.user.setPhone(mPhone.getText().toString().trim());
				HzPlatform.getBeanFactory().getBean(IUserEngine.class)
						.addOrUpdateUser(application.user);
				finish();
			} else {

				ToastUtils.showToast(getApplicationContext(),
						R.string.verify_code_match_error);
			}
			break;
		case UNBIND_PHONE_BACK:
			if (JsonUtils.isSuccess(text)) {
				// An empty string means no bound phone, which is what initData tests to hide the
				// unbind option.
				application.user.setPhone("");
				HzPlatform.getBeanFactory().getBean(IUserEngine.class)
						.addOrUpdateUser(application.user);
				mTv_doUnbind.setVisibility(View.GONE);
				mPhone.setText(null);
				ToastUtils.showToast(getApplicationContext(),
						R.string.unbind_success);
				finish();
			} else {
				ToastUtils.showToast(getApplicationContext(),
						JsonUtils.getErrorInfo(getApplicationContext(), text));
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	private void showVerfiyContainer(String text) {
		// On failure the screen stays on the phone step and shows the server's error text.
		if (!JsonUtils.isSuccess(text)) {
			ToastUtils.showToast(getApplicationContext(),
					JsonUtils.getErrorInfo(getApplicationContext(), text));
			return;
		}

		String txtMessageTips = application.getResources().getString(R.string.send_verify_code_tips);
		final String btnMessage = application.getResources().getString(R.string.repeat_get_verify_code);
		mPhoneTips.setText(String.format(txtMessageTips, mPhone.getText()));
		// Colours characters from index 5 to 5 plus the phone length; for an 11-digit number that
		// is 5 to 16. This highlights the number only if the tips text places it at index 5.
		TextFontUtils.setWordColor(mPhoneTips, 5, mPhone.length() + 5, 0xFF1FAAB7);
		mBtn_Resend.setEnabled(false);
		// Resend stays disabled for 90 seconds, and the label updates once per second.
		new CountDownTimer(90 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division of the remaining milliseconds, so 89500 ms shows as "(89)".
				mBtn_Resend.setText(btnMessage.concat("(" + millisUntilFinished
						/ 1000 + ")"));
			}

			@Override
			public void onFinish() {
				mBtn_Resend.setEnabled(true);
				mBtn_Resend.setText(btnMessage);
			}
		}.start();
		// Swap the containers, focus the code field and show the submit icon for the code step.
		mContainer_phone.setVisibility(View.GONE);
		mContainer_verifyCode.setVisibility(View.VISIBLE);
		mVerifyCode.requestFocus();
		choose.setVisibility(View.VISIBLE);

	}
	/**
	 * Reply code for unbinding, the third value routed by handleMessage.
	 */
	private final int UNBIND_PHONE_BACK = 30;

	/**
	 * 解绑之前给出对应的警告
	 */
	private void toUnbindPhone() {
		// The request is sent only from the listener passed to the dialog, so nothing happens
		// until the user confirms.
		PromptManager.showDialog(this, getUnbindWarnMessage(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						params = new HashMap<String, String>();
						params.put("type", "2");
						new NetWorkManager(getApplicationContext(),
								NetWorkConfig.USER_UNBIND, handler, UNBIND_PHONE_BACK,
								params, NetWorkManager.POST_REQUEST, true, null).execute();
					}
				});

	}

	private String getUnbindWarnMessage() {
		StringBuilder sb = new StringBuilder();
		// When no email is on file, an extra warning line is placed above the confirmation text.
		if (StringUtils.isEmptyWithTrim(application.user.getEmail())) {
			sb.append(getResources().getString(
					R.string.warn_unbind_phone_without_email)).append("\n");
		}
		sb.append(getResources().getString(R.string.prompt_confrim_unbind_phone));
		return sb.toString();
	}
}
