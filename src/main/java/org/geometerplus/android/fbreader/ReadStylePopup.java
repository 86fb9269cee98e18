/*
 * Bottom popup panel for picking a background and the screen brightness. createControlPanel builds
 * the views once per activity and fills a grid with five background drawables. It then restores
 * the brightness state from the Apps.userConfig keys "auto" and "brigthness". Tapping a background
 * stores its position under "wall" and redraws the reader view. The bar sets brightness when the
 * user moves it and saves the level on release; the auto box switches to automatic brightness or
 * restores a saved level, then stores its state.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanvenix.midetec.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * description：选择背景设置
 */
public class ReadStylePopup extends PopupPanel {
    public final static String ID = "ReadStylePopup";
    private GridView readBG;
    private SeekBar brigthness;
    /**
     * List order sets the grid positions, which are what gets stored under "wall".
     */
    private List<Integer> resids;
    private CheckBox auto;
    private View view;

    private MyBgAdapter adapter = null;

    ReadStylePopup(FBReaderApp fbReader) {
        super(fbReader);
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // Views are rebuilt only when there is no window or the activity has changed.
        if (myWindow == null || (activity != myWindow.getActivity())) {
            myWindow = new MyPopupWindow(activity, root, MyPopupWindow.Location.Bottom, true);
            view = activity.getLayoutInflater().inflate(R.layout.read_style, myWindow, false);
            findIDs(view);
            initData();
            // Listeners are attached after initData, so restoring the box and bar there does not
            // fire them.
            setListener();
            myWindow.addView(view);
        }
    }

    public void findIDs(View view) {
        readBG = (GridView) view.findViewById(R.id.gv_read_gb);
        brigthness = (SeekBar) view.findViewById(R.id.sb_brightness);
        auto = (CheckBox) view.findViewById(R.id.cb_read_check);
    }

    private void initData() {
        resids = new ArrayList<>(5);
        resids.add(R.drawable.bg1);
        resids.add(R.drawable.bg2);
        resids.add(R.drawable.bg3);
        resids.add(R.drawable.bg4);
        resids.add(R.drawable.bg5);
        adapter = new MyBgAdapter();
        readBG.setAdapter(adapter);
        boolean isAuto = Apps.userConfig.getBoolean("auto");
        if (isAuto) {
            // In auto mode the box is checked, and the bar shows the current brightness, which is
            // applied again.
            auto.setChecked(isAuto);
            brigthness.setProgress(myActivity.getScreenBrightness());
            myActivity.setScreenBrightness(myActivity.getScreenBrightness());
        } else {
            // A stored level of 0 is handled like auto mode but with the box unchecked; otherwise
            // only the bar is updated.
            if (Apps.userConfig.getInt("brigthness") == 0) {
                auto.setChecked(isAuto);
                brigthness.setProgress(myActivity.getScreenBrightness());
                myActivity.setScreenBrightness(myActivity.getScreenBrightness());
            } else {
                brigthness.setProgress(myActivity.getScreenBrightness());
            }
        }
    }

    private void setListener() {
        readBG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored position is an index into resids, 0 through 4.
                Apps.userConfig.put("wall", position);
                adapter.notifyDataSetChanged();
                // Reset and repaint redraw the page with the chosen background.
                Application.getViewWidget().reset();
                Application.getViewWidget().repaint();
            }
        });
        brigthness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //进度改变的时候设置屏幕亮度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's own move of the bar sets the brightness and clears the auto box.
                if (!fromUser) return;
                myActivity.setScreenBrightness(progress);
                auto.setChecked(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is saved only on release, not on each step of the drag.
                Apps.userConfig.put("brigthness", seekBar.getProgress());
            }
        });
        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myActivity.setScreenBrightnessAuto();
                    // This programmatic setProgress has fromUser false, so the guard above keeps
                    // the auto box checked.
                    brigthness.setProgress(myActivity.getScreenBrightness());
                } else {
                    // A stored 0 means none was ever stored: the bar's level is kept then.
                    int stored = Apps.userConfig.getInt("brigthness");
                    myActivity.setScreenBrightness(0 == stored ? brigthness.getProgress() : stored);
                }
                // CompoundButton ignores a state equal to its current one, so this call does not
                // fire the listener again.
                auto.setChecked(isChecked);
                Apps.userConfig.put("auto", isChecked);
            }
        });
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void show_() {
        super.show_();
    }

    @Override
    protected void hide_() {
        super.hide_();
    }

    @Override
    protected void update() {
    }


    public void runReadStyleWindow() {
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            Application.showPopup(ReadStylePopup.ID);
        }
    }

    /**
     * Grid adapter that shows one resids drawable per cell.
     */
    class MyBgAdapter extends BaseAdapter {

        private ViewHolder holder;

        @Override
        public int getCount() {
            return resids.size();
        }

        @Override
        public Object getItem(int position) {
            return resids.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(myActivity, R.layout.read_bg_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_read_bg_icon);
                convertView.setTag(holder);
            }
            // The holder is read back from the tag, so a recycled view uses the holder created
            // with it.
            holder = (ViewHolder) convertView.getTag();
            holder.icon.setImageResource(resids.get(position));
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView icon;
    }

}
