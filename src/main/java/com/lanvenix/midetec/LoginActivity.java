/*
 * Runs the login screen with an online and an offline path. With a network,
 * UserUtils.checkLoginInfo gets this activity's Handler and the USER_LOGIN code, and handleMessage
 * reads msg.obj for that code as the server's JSON reply. Without a network, the login is checked
 * on the spot against users read from IUserEngine. Both paths put the user on the Apps application
 * object, open DesktopActivity with IS_LOGIN_OUT and AUTO_OPEN set, and finish. The same cached
 * user list feeds a drop-down PopupWindow whose rows fill the account field.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.ViewClick;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.listener.SimpleTextWatcher;
import com.lanvenix.midetec.listitem.adapter.UserAdapter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.InputMethodUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.MD5Utils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UnitUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.List;

import org.geometerplus.android.fbreader.Apps;

/**
 * onClick switches on exactly these four ids; an id added here needs a matching case there, or its
 * clicks fall through the switch with no effect.
 */
@ViewClick(ids = { R.id.tv_login, R.id.iv_user_list, R.id.tv_forget_pasd,
		R.id.tv_regist })
public class LoginActivity extends Activity implements View.OnClickListener,
		Handler.Callback {
	@ID(resId = R.id.et_email_editor)
	private EditText loginMail = null;
	@ID(resId = R.id.et_pasd_editor)
	private EditText loginPasd = null;
	@ID(resId = R.id.iv_email_delete)
	private ImageView emailDelete = null;
	@ID(resId = R.id.iv_pasd_delete)
	private ImageView pasdDelete = null;
	@ID(resId = R.id.tv_error_info)
	private TextView errorInfo = null;
	@ID(resId = R.id.line)
	private View dropLine = null;

	// popupWindow and listView are built together in initMenu, with listView as the popup's
	// content, so both are null until initData has run.
	private PopupWindow popupWindow = null;
	private ListView listView = null;
	private Handler handler = null;

	// The cached users are shared by the drop-down, the row click and the offline login check;
	// null or empty means no drop-down and no offline login.
	private List<User> users = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// This must run before initData and setListener, which dereference the @ID fields that
		// this class never assigns itself.
		ViewHelper.init(this);
		findIDs();
		initData();
		setListener();
	}

	public void findIDs() {
	}

	public void initData() {
		handler = new Handler(this);
		// initMenu must come first, because initUserList calls setAdapter on the listView that
		// initMenu creates.
		initMenu();
		initUserList();
	}

	private void initUserList() {
		users = HzPlatform.getBeanFactory().getBean(IUserEngine.class)
				.getAllUser();
		// With no cached users the list gets no adapter, and the user-list button never opens the
		// popup because it checks the same condition.
		if (users != null && users.size() > 0) {
			listView.setAdapter(new UserAdapter(getApplicationContext(), users));
		}
	}

	private void initMenu() {
		listView = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.user_offline_login)));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDividerHeight(UnitUtils.dip2px(this, 1));
		listView.setLayoutParams(params);
		listView.setBackgroundResource(R.drawable.list_selector);
		// The width is the display width less dip2px(20) and the height a fixed dip2px(200); the
		// last argument makes the popup focusable.
		popupWindow = new PopupWindow(
				listView,
				getWindowManager().getDefaultDisplay().getWidth()
						- UnitUtils.dip2px(getApplicationContext(),
								20),
				UnitUtils.dip2px(getApplicationContext(), 200), true);
		// A background drawable, here fully transparent, is set together with outside-touchable so
		// that a touch outside the popup dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map one to one onto users, so position indexes users directly. The account
				// field prefers the email and uses the phone only when the email is empty; if both
				// are empty the field is left unchanged.
				listView.setItemChecked(position, true);
				if (popupWindow != null) {
					popupWindow.dismiss();
					User user = users.get(position);
					if (!TextUtils.isEmpty(user.getEmail())) {
						userId = user.getEmail();
						loginMail.setText(user.getEmail());
					} else {
						if (!TextUtils.isEmpty(user.getPhone())) {
							userId = user.getPhone();
							loginMail.setText(user.getPhone());
						}
					}
				}
			}
		});
		loginMail.addTextChangedListener(new SimpleTextWatcher(loginMail,
				emailDelete));
		loginPasd.addTextChangedListener(new SimpleTextWatcher(loginPasd,
				pasdDelete));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// Clears the last error before either path writes a new one.
			errorInfo.setText(null);
			// Without a network, the login is decided here against the local users instead of the
			// server.
			if (NetWorkManager.checkNetWork(getApplicationContext())) {
				UserUtils.checkLoginInfo(getApplicationContext(), handler,
						USER_LOGIN, errorInfo, loginMail.getText().toString()
								.trim(), loginPasd.getText().toString().trim());
			} else {
				// checkInfo receives errorInfo and the trimmed input; when it returns false, this
				// branch sets no message of its own.
				if (UserUtils.checkInfo(errorInfo, loginMail.getText()
						.toString().trim(), loginPasd.getText().toString()
						.trim())) {
					if (users != null && users.size() > 0) {
						// Finds the cached user through User.equals against a User built from the
						// typed account text.
						int index = users.indexOf(new User(loginMail.getText()
								.toString().trim()));
						if (index != -1) {
							// Stored passwords are MD5 hashes, since handleMessage saves them that
							// way, so the typed password is hashed before comparing; an empty
							// password never matches.
							if (!TextUtils.isEmpty(loginPasd.getText()
									.toString().trim())
									&& MD5Utils
											.getMD5(
													loginPasd.getText()
															.toString().trim())
											.equals(users.get(index)
													.getPassword())) {
								((Apps) getApplication()).user = users
										.get(index);
								((Apps) getApplication())
										.setCurrentUserId(users.get(index)
												.getId());
								// Records the id under "uid" in the shared userConfig as well as
								// on the Apps instance.
								Apps.userConfig.put("uid",
										((Apps) getApplication()).user.getId());
								UserUtils.saveInfo(((Apps) getApplication()).user
										.getEmail(), ((Apps) getApplication()).user
										.getName(), ((Apps) getApplication()).user
										.getPassword());
								ToastUtils.showToast(
										getApplicationContext(),
										R.string.no_network_login_success);
								Intent intent = new Intent(
										getApplicationContext(),
										DesktopActivity.class);
								intent.putExtra(BundleParamName.IS_LOGIN_OUT, true);
								intent.putExtra(BundleParamName.AUTO_OPEN, true);
								startActivity(intent);
								finish();
							} else {
								errorInfo.setText(R.string.user_password_error);
							}
						} else {
							// Reached when the typed account has no entry in the users list read
							// at startup.
							errorInfo.setText(R.string.no_netwrok);
						}
					} else {
						// There are no cached users at all, so offline login cannot succeed and
						// this message is shown instead.
						errorInfo.setText(R.string.no_network_login);
					}
				}
			}
			break;
		case R.id.iv_user_list:
			// The soft keyboard is asked to hide first, and the toggle is posted 50 ms later on
			// the same handler, so it runs after that request.
			InputMethodUtils.hideSoftInput(this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (users != null && users.size() > 0) {
						// The same button toggles the popup: a second tap dismisses it.
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							popupWindow.showAsDropDown(dropLine);
						}
					}
				}
			}, 50);
			break;
		case R.id.tv_forget_pasd:
			Intent intent = new Intent(getApplicationContext(),
					FindPasdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_regist:
			Intent intent2 = new Intent(getApplicationContext(),
					RegistActivity.class);
			startActivity(intent2);
			// Unlike the forgot-password case, opening registration also finishes this activity,
			// removing it from the back stack.
			finish();
			break;
		}
	}

	// A drop-down row pick sets this to the chosen email or phone.
	private String userId;

	// The what code passed to UserUtils.checkLoginInfo and matched in handleMessage.
	public static final int USER_LOGIN = 1;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case USER_LOGIN:
			// msg.obj goes through String.valueOf, so a null obj becomes the text "null" and is
			// judged by JsonUtils like any other reply.
			if (JsonUtils.isSuccess(Apps.getAppContext(),
					String.valueOf(msg.obj))) {
				ToastUtils.showToast(Apps.getAppContext(), R.string.login_success);
				Apps.getApps().user = JsonUtils.getObject(
						String.valueOf(msg.obj), User.class);
				// The user from the reply gets the MD5 of the typed password, the form that the
				// offline branch of onClick compares against.
				Apps.getApps().user.setPassword(MD5Utils
						.getMD5(loginPasd.getText().toString().trim()));
				UserUtils.saveInfo(Apps.getApps().user.getEmail(),
						Apps.getApps().user.getPassword());
				UserUtils.saveUserToDB(Apps.getApps().user);

				HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class)
						.setUserSyncTime(Apps.getApps().user);
				Intent intent = new Intent(Apps.getAppContext(),
						DesktopActivity.class);
				intent.putExtra(BundleParamName.IS_LOGIN_OUT, true);
				intent.putExtra(BundleParamName.AUTO_OPEN, true);
				// RECONNTECT_SOCKET is added only after an earlier logout set loginOut; the flag
				// is then cleared so a later login does not add it again.
				if (Apps.getApps().loginOut) {
					intent.putExtra(BundleParamName.RECONNTECT_SOCKET, true);
				}
				Apps.getApps().loginOut = false;
				startActivity(intent);
				finish();
			} else {
				// A reply without a usable error_code shows the generic server error.
				errorInfo.setText(JsonUtils.getErrorInfo(getApplicationContext(),
						String.valueOf(msg.obj)));
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage for this message.
		return false;
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, HomeActivity is started and this activity is finished.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
