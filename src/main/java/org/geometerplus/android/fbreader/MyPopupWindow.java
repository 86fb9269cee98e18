/*
 * LinearLayout that acts as a popup panel inside a RelativeLayout root. The constructor inflates a
 * bottom or floating frame, attaches itself at the bottom center, and starts hidden. show and hide
 * post animated visibility changes to the UI thread. addView puts children into the frame's
 * tools_plate container, not into the layout itself.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvenix.midetec.R;

/**
 * description：使用LinearLayout模拟PopupWindow
 */
public class MyPopupWindow extends LinearLayout {
    public enum Location {
        Bottom,
        Floating
    }

    private final Activity myActivity;

    public MyPopupWindow(final Activity activity, RelativeLayout rootLayout, Location location, boolean isFillType) {
        super(activity);
        myActivity = activity;
        setFocusable(false);//设置窗口不可以获得焦点
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated frame becomes this layout's child.
        inflater.inflate(location == Location.Bottom ? R.layout.control_panel_bottom : R.layout.control_panel_floating, this, true);
        // Fill type spans the root's width; otherwise the panel wraps its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(isFillType ? RelativeLayout.LayoutParams.FILL_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(this, layoutParams);
        // The panel stays GONE until show is called.
        setVisibility(View.GONE);
    }

    Activity getActivity() {
        return myActivity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the panel is consumed, so it does not reach the views beneath.
        return true;
    }

    //显示
    public void show() {
        myActivity.runOnUiThread(new Runnable() {  //需要运行在UI界面 所以使用myActivity.runOnUiThread
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.menu_open);
                MyPopupWindow.this.startAnimation(anim);
                MyPopupWindow.this.setVisibility(View.VISIBLE);
            }
        });
    }

    //退出
    public void hide() {
        myActivity.runOnUiThread(new Runnable() {
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.menu_exit);
                MyPopupWindow.this.startAnimation(anim);
                MyPopupWindow.this.setVisibility(View.GONE);
            }
        });
    }

    //增加视图
    @Override
    public void addView(View child) {
        // Only the one-argument addView is redirected; panel content passed here ends up in
        // tools_plate.
        LinearLayout main = (LinearLayout)findViewById(R.id.tools_plate);
        main.addView(child);
    }
}
