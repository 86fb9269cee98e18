/*
 * Entry screen that skips straight to the desktop when a stored login is still valid, and
 * otherwise offers register, password login and QQ login. On creation it first starts a background
 * upload of saved error logs, then tries the local login in HzPlatform.doLoginUser. QQ login uses
 * the Tencent SDK, either by app sign-in or by a web flow whose result comes back through
 * onActivityResult. Both paths end in doThirdLogin, which posts the stored token and open id to
 * the server. The reply reaches handleMessage as THIRD_LOGIN, where a valid user is written into
 * the Apps state and saved before the desktop opens.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.thirdshare.MySinaOauth;
import com.lanvenix.midetec.thirdshare.MyTencentOauth;
import com.lanvenix.midetec.util.IOUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.android.fbreader.Apps;
import org.json.JSONObject;

/**
 * <p>功能说明：首页</p>
 */
public class HomeActivity extends Activity implements Handler.Callback,View.OnClickListener{
	
	/**
	 * 腾讯qq登陆对象
	 */
	private Tencent mTencent = null;
	/**
	 * 新浪登陆对象
	 */
	private SsoHandler mSsoHandler;
	/**
	 * 腾讯qq登陆请求码
	 */
	private static final int REQUEST_CODE_QQ_LOGIN = 5;
	
	/**
	 * 三方登录码
	 */
	private static final int THIRD_LOGIN = 7;
	
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The handler must exist before any login path runs, because doThirdLogin passes it to
		// NetWorkManager so the login reply comes back to handleMessage.
		handler = new Handler(this);

		sendErrorLog();
		initData();
		setListener();
	}

	public void initData(){
		// When a stored account or a stored third-party token is found, the desktop opens with
		// AUTO_OPEN and IS_LOGIN set and this activity finishes, so the buttons are never shown.
		if (HzPlatform.doLoginUser((Apps)getApplication())) {
			Intent intent = new Intent(getApplicationContext(),DesktopActivity.class);
			intent.putExtra(BundleParamName.AUTO_OPEN, true);
			intent.putExtra(BundleParamName.IS_LOGIN, true);
			startActivity(intent);
			finish();
		}
	}
	
	public void setListener() {
		findViewById(R.id.tv_home_regist).setOnClickListener(this);
		findViewById(R.id.tv_home_login).setOnClickListener(this);
		findViewById(R.id.tv_home_qq_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//处理注册
		case R.id.tv_home_regist:
			Intent intent = new Intent(getApplicationContext(), RegistActivity.class);
			startActivity(intent);
			finish();
			break;
		//处理普通登录
		case R.id.tv_home_login:
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_home_qq_login:
			//腾讯qq登陆
			doTencentLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 新浪微博登陆
	 */
	private void doSinaWeiboLogin() {
		WeiboAuth mWeiboAuth = new WeiboAuth(getApplicationContext(), getApplicationContext().getString(R.string.sina_weibo_app_id),
				"http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new MySinaOauth(getApplicationContext()) {
			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				doThirdLogin();
			}
		});
	}
	
	private void doTencentLogin() {
		mTencent = Tencent.createInstance(getApplicationContext().getResources().getString(R.string.tencent_app_id), getApplicationContext());
		// When the QQ app can sign in, a TencentBaseGetUserInfo is built whose onSuccess calls
		// doThirdLogin. Otherwise the web OAuth is started for a result under
		// REQUEST_CODE_QQ_LOGIN, which onActivityResult handles.
		if (mTencent.isSupportSSOLogin(this)) {
			new MyTencentOauth.TencentBaseGetUserInfo(this, mTencent) {
				@Override
				public void onSuccess(JSONObject json) throws Exception {
					super.onSuccess(json);
					doThirdLogin();
				}
			};
		} else {
			UserUtils.doTencentOauthWithWeb(this, true, REQUEST_CODE_QQ_LOGIN);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//处理三方登录
		case THIRD_LOGIN:
			// Only a success reply whose parsed User has a non-blank id logs in. A success reply
			// without an id does nothing but close the dialog, and any other reply shows the
			// server's error text.
			if (msg.obj != null && JsonUtils.isSuccess(msg.obj.toString())) {
				User user = JsonUtils.getObject(msg.obj.toString(), User.class);
				if (user != null&&StringUtils.isNotEmptyWithTrim(user.getId())) {
					((Apps)getApplication()).user = user;
					((Apps)getApplication()).isLogin = true;
					((Apps)getApplication()).isThird = true;
					saveThirdInfo(user);
					ToastUtils.showToast(this, R.string.third_login_success);
					Intent intent = new Intent(getApplicationContext(), DesktopActivity.class);
					intent.putExtra(BundleParamName.VALID_SUCCESS, user);
					intent.putExtra(BundleParamName.AUTO_OPEN, true);
					startActivity(intent);
					finish();
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), JsonUtils.getErrorInfo(getApplicationContext(), String.valueOf(msg.obj)));
			}
			PromptManager.closeProgressDialog();
			break;
		}
		return false;
	}
	
	private void saveThirdInfo(User user) {
		if (user != null) {
			// uid and third_cover are the keys the third-party branch of HzPlatform.doLoginUser
			// reads back on the next launch, so saving them lets later starts skip this screen.
			Apps.userConfig.put("uid", user.getId());
			Apps.userConfig.put("third_cover", user.getCover());
			((Apps)getApplication()).setCurrentUserId(user.getId());
			HzPlatform.getBeanFactory().getBean(IUserEngine.class).addOrUpdateUser(user);
			HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class).setUserSyncTime(user);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDKs get the result first, so they finish their own sign-in handling before the QQ
		// request code is checked.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case REQUEST_CODE_QQ_LOGIN:
			// This runs for the request code whatever the resultCode is; doThirdLogin itself sends
			// nothing unless a token and an open id are stored.
			doThirdLogin();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PromptManager.closeAllProgressDialog();
	}
	
	/**
	 * 三方登陆网络请求
	 */
	private void doThirdLogin() {
		String token = Apps.userConfig.getString("token");
		String openId =  Apps.userConfig.getString("third_uid_value");
		// Both the token and the open id must be non-blank, or no request is sent and
		// handleMessage never sees THIRD_LOGIN. The request's key names for them are read from
		// userConfig under third_token and third_uid.
		if (StringUtils.isNotEmptyWithTrim(token)&&StringUtils.isNotEmptyWithTrim(openId)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("name",  Apps.userConfig.getString("un"));
			params.put("icon_url",  Apps.userConfig.getString("user_image_url"));
			params.put(Apps.userConfig.getString("third_token"), token);
			params.put(Apps.userConfig.getString("third_uid"), openId);
			new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_LOGIN, handler, THIRD_LOGIN, params, NetWorkManager.POST_REQUEST, true, null).execute();
		}
	}
	
	/**
	 * 错误日志上传到服务器
	 */
	private void sendErrorLog() {
		// Logs are sent only when a network is available; otherwise the files stay on disk for a
		// later start.
		if (NetWorkManager.checkNetWork(getApplicationContext())) {
			// A new single-thread executor is made on each call; it reads and sends both files off
			// the UI thread, and its thread ends after that task.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					sendlog(new File(FileCache.logFile,"bugs.txt"));
					sendlog(new File(FileCache.logFile, "jsonerr"));
				}
			});
			executor.shutdown();
			
		}
	}

	/**
	 * 发送日志文件
	 * @param file 要发送的日志文件
	 */
	private void sendlog(File file){
		if (file != null&&file.exists()) {
			Map<String, String> params = new HashMap<String, String>();
			// The report carries type "1" and the whole file text as error. No handler is given,
			// so no reply is routed back here, and the file is deleted right after the request is
			// issued.
			params.put("type", String.valueOf(1));
			params.put("error", IOUtils.getFileContent(file));
			new NetWorkManager(Apps.getAppContext(), NetWorkConfig.BUG_REPORT,
					null, -1, params, NetWorkManager.POST_REQUEST).execute();
			file.delete();
		}
		
	}
}
