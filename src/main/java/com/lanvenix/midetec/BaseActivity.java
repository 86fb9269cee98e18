/*
 * Base for the app's screens. onCreate runs a fixed sequence: window features, shared setup, then
 * the four abstract hooks that subclasses fill in. The static fields hold process-wide state,
 * filled once by the first activity: the application, image tools, screen size, base service and
 * socket. Each instance adds itself to the application's activity list and registers a
 * connectivity receiver that calls back netWorkChange. When the network comes back, that callback
 * reopens the socket and may log in silently with stored credentials. When the network is lost, it
 * marks the user logged out and destroys the socket.
 */
package com.lanvenix.midetec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.lanvenix.midetec.cache.ImageLoader;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.listener.NetWorkListener;
import com.lanvenix.midetec.listener.SyncListener;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.websocket.WebSocket;
import com.lanvenix.midetec.receiver.NetStatusReceiver;
import com.lanvenix.midetec.receiver.SyncReceiver;
import com.lanvenix.midetec.util.BitmapHelp;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.InputMethodUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,NetWorkListener,SyncListener {
  
  /** 判断屏幕宽度 */
  public static float screenWidth;

  /** 判断屏幕高度 */
  public static float screenHeight;

  /** 应用实例 */
  public static Apps application;

  /** 基础服務 */
  protected static IBaseService baseService;

  /** 防止初始化數據再次被初始化 */
  public static boolean INIT = false;

  /** 防止重複點擊 */
  protected long createTime;

  /** 设定两次点击事件的间隔时间 */
  protected long clickTime;
  
  /** 最大点击间隔时间 */
  public static final int MAX_CLICKTIME = 500;

  /** 之前網絡的狀態 */
  public static int network_status = 0;

  /** 網絡是否發生了變化 */
  public static boolean network_change = false;

  /** 網絡狀態是否已初始化 */
  public static boolean init_netstatus = false;

  /** 判斷是否有網絡 */
  public static boolean no_network = false;
  
  /** xUtils圖片加載工具 */
  public static BitmapUtils bitmapUtils;
  
  /** 圖片下载 */
  public static ImageLoader loader;
  
  /** 請求參數 */
  public static Map<String, String> params;

  /** websocket  */
  public static WebSocket socket;

  /** 当前Activity的日志标签 */
  protected String TAG;

  /** 子類Handler重載handleMessage */
  protected Handler handler;

  /** 網絡狀態广播 */
  protected NetStatusReceiver netStatusReceiver;

  /** 用戶是否初次訪問本應用*/
  public boolean  isFirst;
  
  /** 后台登录剩余的重试次数 */
  int reportCount = 3;
  
  public static final int PAGE_SIZE = 20 ;
  public static final int START_INDEX = 0 ;
  public static final int DONE = 1;
  public static final int UNDONE = 0;
  /**
   * Created in initReceiver with this activity as its sync listener; the syncReceiver callback
   * below does nothing by default.
   */
  protected SyncReceiver syncReceiver;
  
  
  /**
   * initWindowFeature runs before setContentView because Android rejects window feature requests
   * once content is set. initField runs before the hooks so that application, TAG and the
   * receivers already exist when subclasses use them.
   */
  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initWindowFeature();
    initField();
    setContentView();
    findIDs();
    initData();
    setListener();
  }
  /** 窗口特性，子類按需重寫 */
  protected void initWindowFeature () {
  }
  
  @Override
  protected void onResume () {
    super.onResume();
    // MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause below, so each
    // visible period of the activity is reported.
    MobclickAgent.setDebugMode(false);
    MobclickAgent.onResume(this);
  }
  @Override
  public void onPause () {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * 動態註冊廣播
   */
  protected <M extends BroadcastReceiver> void registReceiver (M receiver, String action) {
    // The filter matches only the one action; the caller must later pass the same receiver to
    // unregistReceiver, as onDestroy does for netStatusReceiver.
    IntentFilter mFilter = new IntentFilter();
    mFilter.addAction(action);
    registerReceiver(receiver, mFilter);
  }
  
  /**
   * 網路狀態發生變化時調用（10為無網絡，11、12為有網絡）
   * @param status
   */
  @Override
  public void netWorkChange (int status) {
    Logger.i(TAG, getClass().getName());
    // A network_status of 0 means no status has been seen yet, so the first report is only stored
    // and does not count as a change. For example, after a first call with the mobile state, a
    // second call with the same value changes nothing, while a call with the wifi state sets
    // network_change. Because the field is static, a second activity that receives the same
    // broadcast sees an equal status and does nothing.
    if (network_status == 0) {
      network_status = status;
    } else {
      if (network_status != status) {
        network_change = true;
        network_status = status;
      }
    }
    // If Apps.userConfig is null, network_change stays true and is acted on at a later call.
    if(network_change && Apps.userConfig != null) {
      switch (status) {
      case NetStatusReceiver.STATE_WIFI:
      case NetStatusReceiver.STATE_MOBILE:
        initSocket();
        // A silent login is attempted only when the user is neither logged in nor a third-party
        // user and both the stored "ue" and "pw" values are non-empty. The static params map is
        // rebuilt each time.
        if(!application.isLogin && !application.isThird && !TextUtils.isEmpty(Apps.userConfig.getString("ue")) && !TextUtils.isEmpty(Apps.userConfig.getString("pw"))) {
          params = new HashMap<String, String>();
          params.put("email", Apps.userConfig.getString("ue"));
          params.put("password", Apps.userConfig.getString("pw"));
          doLoginBack();
        }
        break;
      case NetStatusReceiver.STATE_NONE:
        application.isLogin = false;
        if(socket != null) {
          socket.destroy();
        }
        break;
      }
      // The flag is reset only here, inside the branch, so each change is acted on once.
      network_change = false;
    }
  }
  
  /**
   * 无感知登陆
   */
  private void doLoginBack() {
    // Posts params to NetWorkConfig.USER_LOGIN; onPostExecute receives the response object once
    // the request ends.
    new NetWorkManager(Apps.getAppContext(), NetWorkConfig.USER_LOGIN, null, -1, params, NetWorkManager.POST_REQUEST, false, null,true) {
      @Override
      protected void onPostExecute(Object obj) {
        Logger.i("BaseActivity", String.valueOf(obj));
        // An accepted response with isLogin set starts syncing contacts, entries and activities,
        // and restores the retry budget. An accepted response without isLogin retries while the
        // post-decremented count exceeds 1: 3 gives a retry and leaves 2, 2 gives a retry and
        // leaves 1, 1 stops and leaves 0. That makes three attempts in total. Until a later
        // success or failure resets it, a count of 0 allows no retries.
        if(UserUtils.isLoginInBackOk(String.valueOf(obj))) {
          if(Apps.getApps().isLogin) {
            SyncDataUtils.syncContact(application);
            SyncDataUtils.syncEntry(application);
            SyncDataUtils.syncActivity(application);
            reportCount = 3;
          } else if (reportCount-- > 1) {
            doLoginBack();
          }
        } else {
          // A rejected login restores the retry budget and asks the user to return to the home
          // screen.
          reportCount = 3;
          goHome();
        }
      }
    }.execute();
  }
  /**
   * 回到首页
   */
  protected void goHome() {
    // Only when the dialog is confirmed are the stored user data cleared, the application's
    // onTerminate called and HomeActivity started.
    PromptManager.showWarnDialog(this, R.string.user_info_has_change, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        UserUtils.removeCurrentUserInfo();
        Apps.getApps().onTerminate();
        toActivity(Apps.getApps(), HomeActivity.class);
      }
    });
  }
  
  /**
   * 反註冊廣播
   */
  protected <M extends BroadcastReceiver> void unregistReceiver (M receiver) {
    // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
    // registered.
    unregisterReceiver(receiver);
  }

  /**
   *  初始化數據
   */
  private void initField () {
    // INIT is static, so this block runs only for the first activity created in the process.
    if (!INIT) {
      INIT = true;
      application = (Apps) getApplication();
      bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
      bitmapUtils.configDefaultLoadingImage(ImageUtils.getRoundedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_default_icon)));
      // initSocket reads application.isThird, so it must come after application is assigned above.
      initSocket();
      loader = ImageLoader.getInstance(this);
      
      WindowManager manager = this.getWindowManager(); 
      screenWidth = manager.getDefaultDisplay().getWidth();
      screenHeight = manager.getDefaultDisplay().getHeight();
      
      // The IBaseService instance comes from HzPlatform's bean factory and is shared by all
      // subclasses.
      baseService = HzPlatform.getBeanFactory().getBean(IBaseService.class);
    }
    //初始化receiver
    initReceiver();
    // 设置Activity列表
    application.activitys.add(this);
    // 防止重複點擊
    createTime = System.currentTimeMillis();
    // With clickTime at 0, the first isClick call always passes, because the current time minus 0
    // far exceeds MAX_CLICKTIME.
    clickTime = 0;
    // 获取当前Activity的日志标签
    TAG = Logger.getTagName(this);
    // 动态注册网络状态广播
    registReceiver(netStatusReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
  }

  /**
   * 初始化Socket
   */
  protected void initSocket() {
    // && binds tighter than ||, so this reads (no socket and a non-empty "cookie") or isThird. For
    // a third-party user, getInstance is called even when a socket already exists.
    if (socket == null && !TextUtils.isEmpty(Apps.userConfig.getString("cookie")) || application.isThird) {
      socket = WebSocket.getInstance(this);
    }
  }
  
  /**
   * 初始化所有廣播
   */
  private void initReceiver () {
    // Each activity gets its own receivers, with itself as the listener.
    netStatusReceiver = new NetStatusReceiver();
    netStatusReceiver.setNetListener(this);
    
    syncReceiver = new SyncReceiver();
    syncReceiver.setSyncListener(this);
  }

  /**
   * Activity的切換
   * 
   * @param clazz 目的Activity
   */
  protected <T extends Activity> void toActivity (Context context, Class<T> clazz) {
    toActivity(context, clazz, false);
  }
  
  /**
   * Activity的切換
   * 
   * @param clazz 目的Activity
   */
  protected <T extends Activity> void toActivity (Context context, Class<T> clazz,boolean isFinish) {
    // The Intent is built on the given context but started by this activity; isFinish also closes
    // this activity.
    Intent intent = new Intent(context, clazz);
    startActivity(intent);
    if(isFinish) {
      finish();
    }
  }

  /**
   * Activity的切換
   * 
   * @param clazz 目的Activity
   * @param bundle 攜帶的數據
   */
  protected <T extends Activity> void toActivity (Context context, Class<T> clazz, Bundle bundle) {
    toActivity(context, clazz, bundle,false);
  }
  
  /**
   * Activity的切換
   * 
   * @param clazz 目的Activity
   * @param bundle 攜帶的數據
   */
  public <T extends Activity> void toActivity (Context context, Class<T> clazz, Bundle bundle,boolean isFinish) {
    Intent intent = new Intent(context, clazz);
    // A null bundle starts the target with no extras.
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
    if(isFinish) {
      finish();
    }
  }

  @Override
  protected void onDestroy () {
    // The removal from activitys and the receiver unregistration undo the registrations made in
    // initField.
    super.onDestroy();
    // 隐藏键盘
    InputMethodUtils.hideSoftInput(this);
    // 在Activity列表中注销自己
    application.activitys.remove(this);
    // 注销网络广播
    unregistReceiver(netStatusReceiver);
    // 关闭所有菜单栏
    getWindow().closeAllPanels();
    // System.gc only requests a collection.
    System.gc();
  }
  @Override
  public void onClick (View v) {
    // 隐藏键盘
    InputMethodUtils.hideSoftInput(this, v);
    // createTime moves forward only when it is 0 or when the click falls within 500 ms of it. For
    // example, created at 1000 and clicked at 1300 gives 300 ≤ 500, so createTime becomes 1300; a
    // click at 2000 gives 700, so it stays.
    if (createTime == 0 || System.currentTimeMillis() - createTime <= MAX_CLICKTIME) {
      createTime = System.currentTimeMillis();
    }
  }
  
  /**
   * 初始化布局文件
   */
  public abstract void setContentView ();

  /**
   * 绑定控件id
   */
  public abstract void findIDs ();

  /**
   * 初始化数据
   */
  public abstract void initData ();

  /**
   * 设置监听事件
   */
  public abstract void setListener ();
  
  /**
   * 子线程向UI主线程发送Message,默认Object对象
   */
  protected void sendMessage (int tag, Object obj) {
    // Message.obtain takes a message from the system pool. This uses the handler field of this
    // class, which the base never assigns, so a subclass must set it first.
    Message msg = Message.obtain();
    msg.what = tag;
    msg.obj = obj;
    handler.sendMessage(msg);
  }
  
  @Override
  public void syncReceiver (Context context, Intent intent) {
    
  } 

  /**
   * 解析Message中的字符串為相應的實體類
   * @param msg
   * @param clazz 泛型
   * @return 返回包裝後的實體類
   */
  public <M> M disPoseMessage (Message msg, Class<M> clazz) {
    // A null msg.obj becomes the string "null" through String.valueOf.
    return disPoseMessage(String.valueOf(msg.obj), clazz);
  }

  protected <M> M disPoseMessage (String jsonStr, Class<M> clazz) {
    M m = null;
    // Returns null when JsonUtils.isSuccess rejects the string; unlike the list version, no toast
    // is shown.
    if (JsonUtils.isSuccess(this, jsonStr)) {
      m = JsonUtils.getObject(jsonStr, clazz);
    }
    return m;
  }
  
  /**
   * 解析Message中的字符串為相應的實體類列表
   * @param msg
   * @param clazz 泛型
   * @return 返回包裝後的實體類列表
   */
  public <M> List<M> disPoseMessageList (Message msg, Class<M> clazz) {
    List<M> datas = null;
    // On a rejected response this shows request_time_out and returns null, so callers must check
    // for null.
    if (JsonUtils.isSuccess(this, String.valueOf(msg.obj))) {
      datas = JsonUtils.getArray(String.valueOf(msg.obj), clazz);
    } else {
      Toast.makeText(this, R.string.request_time_out, Toast.LENGTH_SHORT).show();
    }
    return datas;
  }
  
  /**
   * 按钮两次点击间隔时间控制
   * @return
   */
  protected boolean isClick() {
    boolean isClick;
    // Only accepted clicks move clickTime. For example, with clickTime at 10000, a call at 10300
    // (300 < 500) returns false and leaves it unchanged, and a call at 10600 returns true and sets
    // it to 10600.
    if ((System.currentTimeMillis() - clickTime) < MAX_CLICKTIME) {
      isClick = false;
    } else {
      clickTime = System.currentTimeMillis();
      isClick = true;
    }
    return isClick;
  }
}
