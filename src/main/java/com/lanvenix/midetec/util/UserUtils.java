/*
 * Validates sign-up and login input, starts the matching network requests, and keeps the signed-in
 * user's data in Apps.userConfig and the Apps flags. Validators are joined by && in a fixed order,
 * and each one writes one message into the errorInfo TextView, so the chain stops at the first
 * failure. Request results reach the caller's Handler under the given tag. The QQ web sign-in is
 * split in two: doTencentOauthWithWeb records login-or-bind mode in HzPlatform.sThirdLoginOrBind,
 * and handleTencentOauthBackUrl reads that mode when the callback address comes back.
 */
package com.lanvenix.midetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.RegistActivity;
import com.lanvenix.midetec.WebActivity;
import com.lanvenix.midetec.domain.ErrorInfo;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.IUserEngine;
import com.lanvenix.midetec.network.HttpManager;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.thirdshare.MyTencentOauth;
import com.lanvenix.midetec.thirdshare.ThirdPlat;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

public class UserUtils {

	/**
	 * registMail may be an email or a number. For a phone value, only the code request to
	 * RegistActivity.SMS_CHECK_WORD is sent here, and registUser is not called, so the code has to
	 * be passed to it as vc afterwards. Email values register at once with no vc.
	 */
	public static void checkRegistInfo(Context context, Handler handler, int FINISH_TAG, TextView errorInfo, String registName, String registPasd,
			String registMail) {
		// The blank check must come first because the length check calls length() on the strings.
		// With &&, only the message from the first failing check stays in errorInfo.
		if (UserUtils.infoIsBlank(errorInfo, registName, registPasd, registMail) && UserUtils.checkInfoLength(errorInfo, registName, registPasd)
				&& UserUtils.checkInfoFormat(errorInfo, registName, registPasd, registMail)) {

			boolean result = true;

			if (result) {
				if (StringUtils.isPhone(registMail)) {// Phone
					// 如果是手机注册，需要使用短信验证,注册的时候提交验证码
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", registMail);
					NetWorkManager netWorkManager = new NetWorkManager(Apps.getAppContext(), NetWorkConfig.CHECK_WORD, handler, RegistActivity.SMS_CHECK_WORD, params, false);
					netWorkManager.execute();
				} else {
					registUser(context, handler, FINISH_TAG, registName, registPasd, registMail, null);
				}
			}
		}
	}

	public static void registUser(Context context, Handler handler, int FINISH_TAG, String registName, String registPasd, String registMail, String vc) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", registName);
		params.put("email", registMail);
		params.put("password", registPasd);
		// vc is sent only when non-empty, so email sign-ups, which pass null, send no vc field.
		if (!TextUtils.isEmpty(vc)) {
			params.put("vc", vc);
		}
		NetWorkManager netWorkManager = new NetWorkManager(context, NetWorkConfig.USER_REGISTER, handler, FINISH_TAG, params, NetWorkManager.POST_REQUEST, true,
				context.getString(R.string.user_load_register), true);
		netWorkManager.execute();
	}

	public static void checkLoginInfo(Context context, Handler handler, int FINISH_TAG, TextView errorInfo, String loginName, String loginPasd) {
		if (checkInfo(errorInfo, loginName, loginPasd)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", loginName);
			// The password is sent as its MD5Utils.getMD5 value. The login name goes out under the
			// email key because it may be an email or a number.
			params.put("password", MD5Utils.getMD5(loginPasd));
			NetWorkManager netWorkManager = new NetWorkManager(context, NetWorkConfig.USER_LOGIN, handler, FINISH_TAG, params, NetWorkManager.POST_REQUEST, true,
					context.getString(R.string.user_load_login), true);
			netWorkManager.execute();
		}
	}

	/**
	 * Runs the three-argument checks in order, and loginName is tested as an email-or-number
	 * value. For example, abc passes the length check but fails the format check with
	 * user_name_error_info2.
	 */
	public static boolean checkInfo(TextView errorInfo, String loginName, String loginPasd) {
		boolean result = false;
		if (UserUtils.infoIsBlank(errorInfo, loginName, loginPasd) && UserUtils.checkInfoLength(errorInfo, loginName, loginPasd) && UserUtils.checkInfoFormat(errorInfo, loginName, loginPasd)) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断用户输入信息是否为空
	 * 
	 * @param errorInfo
	 * @param userName
	 * @param userPasd
	 * @param userEmail
	 * @return
	 */
	private static boolean infoIsBlank(TextView errorInfo, String userName, String userPasd, String userEmail) {
		boolean result = false;
		// Email is checked before name and password, so when all three are empty only the email
		// message shows.
		if (TextUtils.isEmpty(userEmail)) {
			errorInfo.setText(R.string.user_email_eeror_info1);
		} else if (TextUtils.isEmpty(userName)) {
			errorInfo.setText(R.string.user_name_error_info1);
		} else if (TextUtils.isEmpty(userPasd)) {
			errorInfo.setText(R.string.user_pasd_error_info1);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断用户名称，密码是否合格
	 * 
	 * @param errorInfo
	 * @param userName
	 * @param userPasd
	 * @return
	 */
	public static boolean checkInfoLength(TextView errorInfo, String userName, String userPasd) {
		boolean result = false;
		// Both limits are a minimum of 2 characters; one-character values fail, and there is no
		// upper bound here.
		if (userName.length() < 2) {
			errorInfo.setText(R.string.user_name_error_info3);
		} else if (userPasd.length() < 2) {
			errorInfo.setText(R.string.user_pasd_error_info3);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断用户输入是否合法
	 * 
	 * @param errorInfo
	 * @param userName
	 * @param userPasd
	 * @param userEmail
	 * @return
	 */
	private static boolean checkInfoFormat(TextView errorInfo, String userName, String userPasd, String userEmail) {
		boolean result = false;
		if (!checkUserEmail(userEmail) && !isNumber(userEmail)) {
			errorInfo.setText(R.string.user_name_error_info2);
		} else if (!userName.matches("\\w+")) {
			errorInfo.setText(R.string.user_name_error_info2);
		} else if (!userPasd.matches("\\w+")) {
			errorInfo.setText(R.string.user_pasd_error_info2);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断用户名和密码是否合法
	 * 
	 * @param errorInfo
	 * @param userEmail
	 * @param userPasd
	 * @return
	 */
	public static boolean checkInfoFormat(TextView errorInfo, String userEmail, String userPasd) {
		boolean result = false;
		if (!checkUserEmail(userEmail) && !isNumber(userEmail)) {
			errorInfo.setText(R.string.user_name_error_info2);
		} else if (!userPasd.matches("\\w+")) {
			errorInfo.setText(R.string.user_pasd_error_info2);
		} else {
			result = true;
		}
		return result;
	}

	public static boolean infoIsBlank(TextView errorInfo, String userName, String userPasd) {
		boolean result = false;
		if (TextUtils.isEmpty(userName)) {
			errorInfo.setText(R.string.user_name_error_info1);
		} else if (TextUtils.isEmpty(userPasd)) {
			errorInfo.setText(R.string.user_pasd_error_info1);
		} else {
			result = true;
		}
		return result;
	}

	public static boolean checkUserEmail(String email) {
		return email.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+");
	}

	/**
	 * 检查是否电话号码，不能是 email
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isNumber(String number) {
		// Spaces are removed first, then any run of plus signs may come before the digits. So '+86
		// 138 0000 0000' passes, while '138-0000' fails on the hyphen.
		return number.replace(" ", "").matches("\\+*\\d+");
	}

	/**
	 * 把用户信息存储到偏好设置中
	 * @param userMail
	 * @param userName
	 * @param userPasd
	 */
	public static void saveInfo(String userMail, String userName, String userPasd) {
		// saveUserToDB reads pw back from here, so this should run before it.
		Apps.userConfig.put("ue", userMail);
		Apps.userConfig.put("un", userName);
		Apps.userConfig.put("pw", userPasd);
	}

	/**
	 * Replaces only the email and password, leaving the stored un entry as it was.
	 */
	public static void saveInfo(String userMail, String userPasd) {
		Apps.userConfig.put("ue", userMail);
		Apps.userConfig.put("pw", userPasd);
	}

	/**
	 * save user to db;
	 * 
	 * @param user
	 */
	public static void saveUserToDB(User user) {
		// Set before the null check, so the login flag becomes true even when user is null.
		Apps.getApps().isLogin = true;
		if (user != null) {
			Apps.userConfig.put("uid", user.getId());
			Apps.getApps().setCurrentUserId(user.getId());
			// The password comes from the stored pw entry, not from the User object passed in.
			user.setPassword(Apps.userConfig.getString("pw"));
			HzPlatform.getBeanFactory().getBean(IUserEngine.class).addOrUpdateUser(user);
		}
	}
	
	/**
	 * 退出
	 */
	public static void removeCurrentUserInfo() {
		// Entries are cleared by writing null to each key. third_token and third_uid, written
		// during QQ login, are not reset here.
		Apps.userConfig.put("plat_name", null);
		Apps.userConfig.put("un", null);
		Apps.userConfig.put("token", null);
		Apps.userConfig.put("third_uid_value", null);
		Apps.userConfig.put("user_image_url", null);
		Apps.getApps().isLogin = false;
		Apps.getApps().loginOut = true;
		Apps.getApps().isThird = false;

		Apps.userConfig.put("ue",null);
		Apps.userConfig.put("pw",null);
		Apps.userConfig.put("uid",null);
	}
	
	public static void doTencentOauthWithWeb(Activity activity, boolean isLogin, int requestCode) {
		// handleTencentOauthBackUrl reads this flag when the callback arrives, to decide whether
		// to store the QQ credentials as the login identity.
		HzPlatform.sThirdLoginOrBind = isLogin;
		Bundle bundle = new Bundle();
		// response_type=token asks for the access token directly in the redirect to
		// NetWorkConfig.WEB_QQ_OAUTH_CALL_BACK, which handleTencentOauthBackUrl matches by prefix.
		String url="https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&client_id=YOUR_QQ_APP_ID&redirect_uri="+NetWorkConfig.WEB_QQ_OAUTH_CALL_BACK+"&scope=get_simple_userinfo";
		bundle.putString("url",url);
		
		Intent intent=new Intent(activity,WebActivity.class);
		intent.putExtra(BundleParamName.WEB_OPEN_TYPE,2);
		intent.putExtra("title","后退");
		intent.putExtra("url",url);
		intent.putExtra("requestCode",requestCode);
		// requestCode is passed both as an extra and to startActivityForResult, so the result
		// comes back to the calling activity under that code.
		activity.startActivityForResult(intent,requestCode);
	}
	
	/**
	 * 解析web回调的地址
	 * @param activity
	 * @param url
	 * @param listener
	 */
	public static void handleTencentOauthBackUrl(final Activity activity, String url,final MyTencentOauth.TencentWebOauthListener listener) {
		
		// Addresses that are empty or lack the callback prefix return without calling the
		// listener.
		if (StringUtils.isNotEmptyWithTrim(url) && url.startsWith(NetWorkConfig.WEB_QQ_OAUTH_CALL_BACK)) {

			// 回调的地址访问qq返回的token
			int startIndex=url.indexOf("access_token")+13;
			if(startIndex!=12){
				int endIndex=url.indexOf("&",startIndex);
				final String token=url.substring(startIndex,endIndex);
				
				// Only in login mode do these values replace the stored platform and token; in
				// bind mode the token is used only for the lookups below.
				if(HzPlatform.sThirdLoginOrBind){
					Apps.userConfig.put("third_token","qq_token");
					Apps.userConfig.put("third_uid","qq_uid");
					Apps.userConfig.put("plat_name",ThirdPlat.QQ.getValue());
					Apps.userConfig.put("token",token);
				}
				
				RequestParams params=new RequestParams();
				params.addQueryStringParameter("access_token",token);
				HttpManager.get(params,"https://graph.z.qq.com/moc2/me",new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The same offset rule applies: openid is 6 characters plus one, so a
						// missing key gives 6. openId is everything after openid= up to the end of
						// the response text.
						int index=responseInfo.result.indexOf("openid")+7;
						if(index!=6){
							String openId=responseInfo.result.substring(index);
							if(HzPlatform.sThirdLoginOrBind){
								Apps.userConfig.put("third_uid_value",openId);
							}
							// Success is reported to the listener only when this user-info request
							// calls onSuccessGetUerInfo.
							new MyTencentOauth.TencentGetUserInfoWithToken(activity, token, openId) {
								@Override
								public void onSuccessGetUerInfo(String username) {
									listener.onWebOauthSuccess(token,openId);
								}
							};
						}else{
							listener.onWebOauthFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.onWebOauthFailed();
					}
				});
			
			}
		}
	}
	
	/**
	 * 检查是否登录成功
	 * @param jsonStr
	 * @return
	 */
	public static boolean isLoginInBackOk(String jsonStr) {
		// Starts true, so empty input, unparsed JSON and any error code other than the four listed
		// all count as success.
		boolean isOk=true;
		if(StringUtils.isNotEmptyWithTrim(jsonStr)){
			ErrorInfo error=JsonUtils.getObject(jsonStr, ErrorInfo.class);
			if(error!=null && error.getError_code()!=null){
				String errorCode=error.getError_code();
				if(errorCode.equals("102")
						|| errorCode.equals("105")
						|| errorCode.equals("106")
						|| errorCode.equals("107")){
					isOk=false;
				}
			}
			// Parsed again as a User, separately from the error check. A non-empty id sets the
			// global login flag even when isOk is false.
			User user=JsonUtils.getObject(jsonStr, User.class);
			if(user!=null && !TextUtils.isEmpty(user.getId())){
				Apps.getApps().isLogin=true;
			}
		}
		return isOk;
	}
	
}
