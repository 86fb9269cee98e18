/*
 * Application subclass that does the app's startup work in onCreate. It collects wallpaper asset
 * paths into Walls.walls and publishes itself and its context through static fields. It loads the
 * "user" config and records the screen size. It then installs a default uncaught exception
 * handler, gives HzPlatform a database helper and a bean factory, and asks HzPlatform to log a
 * user in. The static accessors return null until onCreate has run.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.MobileBeanFactory;
import com.lanvenix.midetec.database.MyOpenHelper;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.preference.ConfigManager;
import com.lanvenix.midetec.util.UncaughtExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * description：初始化操作
 */
public class Apps extends ZLAndroidApplication {

    public boolean isLogin;
    public boolean isThird;
    public boolean loginOut;
    /**
     * Config store named "user", shared with the popups, which read and write keys such as "auto",
     * "brigthness" and "wall".
     */
    public static ConfigManager userConfig;
    /**
     * Screen width and height are set only once, in onCreate, from the display metrics.
     */
    public static int screenHeight;
    public static int screenWidth;
    private static Context appContext;
    private static Apps apps;
    private String currentUserId;
    public User user;
    /**
     * Activities listed here are finished in onTerminate; the list is null until onCreate creates
     * it.
     */
    public List<Activity> activitys;
    private static final String WALLPAPERS="wallpapers";

    @Override
    public void onCreate() {
        super.onCreate();
        // initWalls only needs getAssets, so it can run before the static fields below are set.
        initWalls();
        apps = this;
        appContext = this.getApplicationContext();
        userConfig = ConfigManager.getInstance(appContext, "user");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        activitys = new ArrayList<Activity>();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        // HzPlatform gets its database helper and bean factory before doUserLogin calls
        // doLoginUser.
        HzPlatform.setDbHelper(new MyOpenHelper(appContext));
        HzPlatform.setBeanFactory(new MobileBeanFactory(appContext));
        doUserLogin();

    }


    private void doUserLogin() {
        // Login is requested when either the user object or the current user id is still null.
        if (user == null || getCurrentUserId() == null) {
            HzPlatform.doLoginUser(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity activity : activitys) {
            activity.finish();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Apps getApps() {
        return apps;
    }

    private void initWalls(){
        try {
            // Asset listing returns names relative to the folder, so each is prefixed: "a.jpg"
            // becomes "wallpapers/a.jpg".
            String[] walls=getAssets().list(WALLPAPERS);
            if(walls!=null&&walls.length>0){
                for(String wall:walls){
                    Walls.walls.add(WALLPAPERS+"/"+wall);
                }
            }
        } catch (IOException e) {
            // An I/O failure leaves Walls.walls as it was, and startup goes on.
            e.printStackTrace();
        }
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
        // HzPlatform.currentUserID is kept in step with this object's id on every set.
        HzPlatform.currentUserID = currentUserId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
