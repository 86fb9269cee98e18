/*
 * Runs the user settings screen: onResume fills the name, e-mail and phone rows from
 * application.user, each row opens its own edit screen, and the switch stores the Wi-Fi download
 * preference. Logout asks for confirmation, then tells the server, clears the local user, closes
 * the socket, stops syncing, shuts the application down and goes to HomeActivity.
 */
package com.lanvenix.midetec;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewClick;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MySwitchImageView;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lanvenix.midetec.util.UserUtils;

import org.geometerplus.android.fbreader.Apps;

/**
 * <p>用户设置</p>
 * Opens the name, e-mail, phone and password screens, about and feedback; keeps the Wi-Fi-only
 * download switch (userConfig "wifi_download") and logs out.
 */
@NavigationBar(title = R.string.userinfo_title)
@ViewClick(ids = { R.id.rl_set_user_name, R.id.rl_set_user_email, R.id.rl_set_user_phone,
		R.id.rl_set_user_password, R.id.rl_userset_more_about, R.id.rl_feed_back, R.id.rl_userset_more_exit })
public class UserInfoActivity extends BaseActivity implements MySwitchImageView.MySwitchListener {

	private TextView userName, userEmail, userPhone;
	private MySwitchImageView wifiSwitch;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_userinfo);
		// Called only after the layout is set, so the views exist when it reads this activity's
		// annotations.
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		userName = (TextView) findViewById(R.id.tv_username);
		userEmail = (TextView) findViewById(R.id.tv_email);
		userPhone = (TextView) findViewById(R.id.tv_phone);
		wifiSwitch = (MySwitchImageView) findViewById(R.id.switch_wifi);
	}

	@Override
	public void initData() {
		// Starts from the stored value under the same key that onSwitch writes.
		wifiSwitch.setSwitchStatus(Apps.userConfig.getBoolean("wifi_download"));
	}

	@Override
	public void setListener() {
		wifiSwitch.setMySwitchListener(this);
	}

	/** The child screens change the user, so the rows are filled again on every return. */
	@Override
	protected void onResume() {
		super.onResume();
		userName.setText(application.user.getName());
		userEmail.setText(application.user.getEmail());
		userPhone.setText(application.user.getPhone());
	}

	@Override
	public void onSwitch(boolean status) {
		// Stored on every toggle, so nothing is left to save when the screen closes.
		Apps.userConfig.put("wifi_download", status);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		case R.id.rl_set_user_name:
			toActivity(this, ChangeUserNameActivity.class);
			break;
		case R.id.rl_set_user_email:
			toActivity(this, ChangeUserEmailActivity.class);
			break;
		case R.id.rl_set_user_phone:
			toActivity(this, ChangeUserPhoneActivity.class);
			break;
		case R.id.rl_set_user_password:
			toActivity(this, ChangeUserPwdActivity.class);
			break;
		case R.id.rl_userset_more_about:
			toActivity(this, AboutActivity.class);
			break;
		case R.id.rl_feed_back:
			toActivity(this, FeedBackActivity.class);
			break;
		case R.id.rl_userset_more_exit:
			// Logout runs only from the dialog's confirming listener.
			PromptManager.showDialog(this, R.string.is_login_out, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginOut();
				}
			});
			break;
		}
	}

	/**
	 * 退出登录：通知服务器，清除本地登录信息，关闭socket，回到首页
	 */
	private void loginOut() {
		// The request's result is not checked here; local sign-out goes ahead whatever the server
		// answers.
		new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_LOGOUT, null, 0, null, NetWorkManager.POST_REQUEST).execute();
		UserUtils.removeCurrentUserInfo();
		// The base class may hold no socket, hence the null check.
		if (socket != null) {
			socket.destroy();
		}
		// Syncing is stopped before the application is shut down and the home screen opens.
		SyncDataUtils.stopSyncService(this);
		application.onTerminate();
		toActivity(this, HomeActivity.class);
	}
}
