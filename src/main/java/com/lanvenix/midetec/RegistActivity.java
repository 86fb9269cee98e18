/*
 * Runs a registration screen: ViewHelper.init binds the @ID fields, then text watchers and a
 * consent checkbox listener are attached. When the network check passes, tapping register hands
 * the trimmed name, the MD5 of the trimmed password and the trimmed email to
 * UserUtils.checkRegistInfo, along with this activity's Handler and the USER_REGIST code. Replies
 * arrive in handleMessage through that Handler. A successful USER_REGIST reply stores the user,
 * saves it, updates its sync time and opens the desktop; any other reply shows an error. The
 * SMS_CHECK_WORD branch forwards the same field values to ActivatedActivity.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.listener.SimpleTextWatcher;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.ResponseCode;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.MD5Utils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import org.geometerplus.android.fbreader.Apps;

public class RegistActivity extends Activity implements View.OnClickListener,
		Handler.Callback {

	/**
	 * Each checked-state change of this box enables or disables regist, so it gates the register
	 * button.
	 */
	@ID(resId = R.id.tv_service_link)
	private CheckBox serviceLink = null;
	@ID(resId = R.id.et_name_editor)
	private EditText name = null;
	@ID(resId = R.id.et_email_editor)
	private EditText email = null;
	@ID(resId = R.id.et_pasd_editor)
	private EditText pasd = null;
	@ID(resId = R.id.iv_name_delete)
	private ImageView nameDelete = null;
	@ID(resId = R.id.iv_email_delete)
	private ImageView emailDelete = null;
	@ID(resId = R.id.iv_pasd_delete)
	private ImageView pasdDelete = null;
	@ID(resId = R.id.tv_error_info)
	private TextView errorInfo = null;
	/**
	 * onClick handles tv_agrin_service and tv_regist, the two fields marked click = true.
	 */
	@ID(resId = R.id.tv_agrin_service, click = true)
	private TextView service = null;
	@ID(resId = R.id.tv_regist, click = true)
	private View regist = null;
	private Handler handler = null;
	/**
	 * USER_REGIST is passed to checkRegistInfo and later matched against msg.what; SMS_CHECK_WORD
	 * is matched the same way.
	 */
	public final static int USER_REGIST = 1;
	public final static int SMS_CHECK_WORD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Binding must follow setContentView and come before initData and setListener, because
		// those calls use the annotated fields, which stay null until bound.
		ViewHelper.init(this);
		initData();
		setListener();
	}

	private void setListener() {
		serviceLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				regist.setEnabled(isChecked);
				// Checking the box clears any error text; unchecking it shows the agree_service
				// prompt.
				if (isChecked == true) {
					errorInfo.setText(null);
				} else {
					errorInfo.setText(R.string.agree_service);
				}

			}
		});
	}

	private void initData() {
		// The Handler is created in onCreate on the main thread, so replies are delivered to
		// handleMessage on that thread.
		handler = new Handler(this);
		setServiceLink();
		initDeleteItem();
	}

	private void initDeleteItem() {
		name.addTextChangedListener(new SimpleTextWatcher(name, nameDelete));
		email.addTextChangedListener(new SimpleTextWatcher(email, emailDelete));
		pasd.addTextChangedListener(new SimpleTextWatcher(pasd, pasdDelete));
	}

	private void setServiceLink() {
		SpannableStringBuilder span = new SpannableStringBuilder(
				getString(R.string.read_service_item));
		// Underlines from index 4 up to, but not including, the last character: a 12-character
		// string gets indices 4 to 10 underlined. A string shorter than 5 characters gives end <
		// start, and setSpan throws.
		span.setSpan(new UnderlineSpan(), 4,
				getString(R.string.read_service_item).length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		service.setText(span);

	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.tv_regist:// 注册
			errorInfo.setText(null);
			// Without a network nothing is sent and only the no_netwrok text is shown.
			if (NetWorkManager.checkNetWork(this)) {
				// handleMessage later re-reads these fields instead of the values sent here, so
				// the saved info reflects the fields as they stand when the reply arrives.
				UserUtils.checkRegistInfo(getApplicationContext(), handler,
						USER_REGIST, errorInfo, name.getText().toString()
								.trim(),
						MD5Utils.getMD5(pasd.getText().toString().trim()),
						email.getText().toString().trim());
			} else {
				errorInfo.setText(R.string.no_netwrok);
			}

			break;
		case R.id.tv_service_link:// 协议与服务链接
			// Toggling the box here also fires the checked-change listener, which updates regist
			// and errorInfo.
			serviceLink.setChecked(!serviceLink.isChecked());
			break;
		case R.id.tv_agrin_service:
			it = new Intent(this, WebActivity.class);
			it.putExtra(BundleParamName.WEB_OPEN_TYPE, WebActivity.SERVICE_ITEM);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case USER_REGIST:
			if (JsonUtils.isSuccess(Apps.getAppContext(), String.valueOf(msg.obj)))
			{
				// The parsed user is placed on Apps first, because saveUserToDB and
				// setUserSyncTime both read it from there.
				Apps.getApps().user= JsonUtils.getObject(String
						.valueOf(msg.obj), User.class);
				ToastUtils.showToast(Apps.getAppContext(), R.string.regist_success);    
				// 保存登陆信息，以备下次读取
				UserUtils.saveInfo(email.getText().toString().trim(), name
						.getText().toString().trim(),
						MD5Utils.getMD5(pasd.getText().toString().trim()));

				// 保存当前用户到数据库，以便获取同步时间
				UserUtils.saveUserToDB(Apps.getApps().user);

				// 更新该用户的同步时间
				HzPlatform.getBeanFactory()
						.getBean(ISyncTimeEngine.class)
						.setUserSyncTime(Apps.getApps().user);

				// IS_LOGIN_OUT and AUTO_OPEN are set true for the desktop; finish drops
				// registration from the back stack.
				Intent intent = new Intent(Apps.getAppContext(), DesktopActivity.class);
				intent.putExtra(BundleParamName.IS_LOGIN_OUT, true);
				intent.putExtra(BundleParamName.AUTO_OPEN, true);
				startActivity(intent);
				finish();
			}
			else
			{
				// A reply without a usable error_code shows the generic server error.
				errorInfo.setText(JsonUtils.getErrorInfo(getApplicationContext(),
						String.valueOf(msg.obj)));
			}
			break;
		case SMS_CHECK_WORD:
			if (JsonUtils.isSuccess(String.valueOf(msg.obj))) {
				Intent intent = new Intent(getApplicationContext(),
						ActivatedActivity.class);
				intent.putExtra("name", name.getText().toString()
						.trim());
				intent.putExtra("phone", email.getText().toString()
						.trim());
				intent.putExtra("pasd", MD5Utils.getMD5(pasd.getText()
						.toString().trim()));
				startActivity(intent);
				finish();
			} else {
				// A null error code leaves the screen unchanged, and a non-numeric code falls
				// through to the phone_error toast.
				String error_code = JsonUtils.getErrorCode(String
						.valueOf(msg.obj));
				if (error_code != null) {
					try {
						int code = Integer.valueOf(error_code);
						ResponseCode responseCode = ResponseCode
								.getResponseCode(Apps.getAppContext());
						String error = responseCode.getValue(code); // 根据错误码是输出相应错误信息
						ToastUtils.showToast(Apps.getAppContext(), error);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtils.showToast(Apps.getAppContext(),
								R.string.phone_error);
					}
				}

			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity; HomeActivity is then started
		// explicitly.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
