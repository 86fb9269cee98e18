/*
 * Finishes sign-up by sending the SMS verification code the user types, together with the name,
 * phone and password passed in by the intent. A one-minute countdown keeps the resend link
 * disabled, and taskStart is true while it runs. The countdown runs on a single-thread scheduler
 * that posts a message each second. The scheduler, the resend request and the register request all
 * report to handleMessage. That method updates the countdown label, shows resend errors, or on a
 * good register reply stores the user and opens DesktopActivity. onDestroy stops a running
 * countdown.
 */
package com.lanvenix.midetec;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.ViewClick;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.engine.ISyncTimeEngine;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.ResponseCode;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.geometerplus.android.fbreader.Apps;

/**
 * 激活
 *
 */
@ViewClick(ids={R.id.tv_regist})
public class ActivatedActivity extends BaseActivity implements Handler.Callback {

    @ID(resId = R.id.et_sms_editor)
    private EditText editor = null;
    @ID(resId=R.id.tv_repeat_word)
    private TextView repeatWrod = null;
    // Sign-up values are read from the intent extras in initData; a missing extra leaves the field
    // null.
    private String name;
    private String phone;
    private String pasd;
    private ScheduledExecutorService executorService = null;
    private int currentSecond;
    /**
     * true表示当前正在倒计时，不可以重新获取验证码
     *
     */
    private boolean taskStart;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_activated);
        ViewHelper.init(this);
    }

    @Override
    public void findIDs() {
    }

    @Override
    public void initData() {
        // The handler is built with this activity as its callback, so scheduler ticks and network
        // replies end in handleMessage on the thread that created it.
        handler = new Handler(this);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        pasd = getIntent().getStringExtra("pasd");
        // The countdown starts as soon as the screen opens, so the first resend is possible only
        // after it ends.
        startTask();
    }

    private void startTask() {
        taskStart = true;
        currentSecond = 60;
        // A fresh scheduler is made each time; handleMessage shuts it down and clears the field
        // once the count passes zero.
        executorService = Executors.newScheduledThreadPool(1);
        // The first tick fires at once (delay 0), then one per second. From 60, the first tick
        // shows 59, and the 61st makes currentSecond -1, which ends the countdown after about a
        // minute.
        executorService.scheduleAtFixedRate(new Runnable() {  
            @Override
            public void run() {
                handler.sendEmptyMessage(UPDATE_INFO);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void setListener() {
        repeatWrod.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repeat_word: {
                // Taps during a countdown are ignored. startTask runs before the request, so a
                // second quick tap is already blocked.
                if (!taskStart) {
                    startTask();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", phone);
                    NetWorkManager netWorkManager = new NetWorkManager(Apps.getAppContext(),
                            NetWorkConfig.CHECK_WORD, handler, SMS_CHECK_WORD, params, false);
                    netWorkManager.execute();
                }
                break;
            }
            case R.id.tv_regist:
                    // An empty or blank code shows a toast instead of sending a request.
                    if (!StringUtils.isEmptyWithTrim(editor.getText().toString())) {
                    // The phone goes under the "email" key and the trimmed code under "vc"; the
                    // reply comes back as USER_REGIST.
                    params=new HashMap<String, String>();
                    params.put("name", name);
                    params.put("email", phone);
                    params.put("password", pasd);
                    params.put("vc", editor.getText().toString().trim());
                    NetWorkManager netWorkManager = new NetWorkManager(getApplicationContext(),
                            NetWorkConfig.USER_REGISTER, handler, USER_REGIST, params,
                            NetWorkManager.POST_REQUEST, true, getString(R.string.user_load_register));
                            netWorkManager.execute();
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.verify_code_empty);
                }
                break;
        }
        super.onClick(v);
    }

    private static final int UPDATE_INFO = 1;
    private static final int SMS_CHECK_WORD = 2;
    private static final int USER_REGIST = 3;


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_INFO:
                // replaceAll treats "second" as a pattern and swaps each match for the new count;
                // because of the pre-decrement, 60 is never shown.
                repeatWrod.setText(getString(R.string.repeat_word).replaceAll("second", String.valueOf(--currentSecond)));
                // Below zero the link is re-enabled, its text becomes check_fail, and the
                // scheduler is stopped and dropped, so onDestroy has nothing left to stop.
                if (currentSecond < 0) {
                    taskStart = false;
                    repeatWrod.setText(R.string.check_fail);
                    if (executorService != null) {
                        executorService.shutdown();
                        executorService = null;
                    }
                }
                break;
            case SMS_CHECK_WORD:
            	
            	// Only an error_code in the reply is acted on, and its text from ResponseCode is
            	// toasted when non-empty. A reply with no error_code shows nothing, and one that
            	// does not parse shows server_error_code_0.
            	HashMap<String, Object> jsonToMap = JsonUtils.fromJson(String.valueOf(msg.obj));
                if (jsonToMap != null) {
                    Object errorCode = jsonToMap.get("error_code");
                    if (errorCode != null) {
                        ResponseCode instance = ResponseCode.getResponseCode(this);
                        String value = instance.getValue(Integer.valueOf(errorCode.toString()));
                    	if (!TextUtils.isEmpty(value)) {
                    		ToastUtils.showToast(getApplicationContext(), value);
						}
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.server_error_code_0);
                }
                break;
            case USER_REGIST:
                if (JsonUtils.isSuccess(Apps.getAppContext(), String.valueOf(msg.obj))) {
                    // The registered user becomes the app-wide user. It is saved with the
                    // credentials and to the database, and gets a sync time. Then DesktopActivity
                    // opens with the logout and auto-open flags, and this screen closes.
                    Apps.getApps().user = JsonUtils.getObject(String.valueOf(msg.obj), User.class);
                    ToastUtils.showToast(Apps.getAppContext(), R.string.regist_success);
                    UserUtils.saveInfo(phone, name, pasd);
                    UserUtils.saveUserToDB(Apps.getApps().user);
                    HzPlatform.getBeanFactory().getBean(ISyncTimeEngine.class).setUserSyncTime(Apps.getApps().user);
                    Intent intent = new Intent(Apps.getAppContext(), DesktopActivity.class);
                    intent.putExtra(BundleParamName.IS_LOGIN_OUT, true);
                    intent.putExtra(BundleParamName.AUTO_OPEN, true);
                    startActivity(intent);
                    finish();
                } else {
                    // On failure, the reply's error_code is translated; a reply without a usable
                    // one shows the generic server error.
                    ToastUtils.showToast(getApplicationContext(), JsonUtils.getErrorInfo(getApplicationContext(), String.valueOf(msg.obj)));
                }
                break;
        }
        // Returning false also runs the Handler's own handleMessage, which is empty for a plain
        // Handler.
        return false;
    }

    @Override
    protected void onDestroy() {
        // A countdown still running ends with the screen.
        if (executorService != null) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, LoginActivity is opened through toActivity.
        toActivity(getApplicationContext(),LoginActivity.class,true);
    }

}
