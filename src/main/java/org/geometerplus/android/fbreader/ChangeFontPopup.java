/*
 * Bottom popup panel that changes the base font size one step at a time and moves through pages
 * with a seek bar. It reads the base style's FontSizeOption at construction. Its views are built
 * lazily in createControlPanel, and each show loads the text view's page position into the bar. A
 * font change writes the option, clears the text caches, repaints and then re-syncs the bar. Bar
 * moves turn zero-based progress into one-based pages and store the position.
 */
package org.geometerplus.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvenix.midetec.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * 更改字号
 */
public class ChangeFontPopup extends PopupPanel implements View.OnClickListener, View.OnLongClickListener {
    public final static String ID = "ChangeFontPopup";      //id
    private Handler handler;

    /**
     * Both bounds are exclusive: changeFontSize accepts only sizes 21 through 69.
     */
    private final static int FIX_MAX_SIZE = 70;             //最大字号
    private final static int FIX_MIN_SIZE = 20;             //最小字号
    private final static int FIX_ADD_SIZE = 1;              //默认步进
    /**
     * Set to option value plus step on every click, before the range check is applied.
     */
    private int currentFontSize;    //当前字号
    private TextView fontSizeTitle; //显示当前字号的提示
    private int totalValue; //总页数（总进度）
    private SeekBar rate;   //进度条（显示进度）
    /**
     * Base style's font size option; changeFontSize reads it again on each click instead of
     * trusting currentFontSize.
     */
    private ZLIntegerRangeOption option;
    private TextView rateInfo;  //显示当前进度的百分比信息
    private FBReaderApp fbReader;

    public ChangeFontPopup(FBReaderApp fbReaderApp) {
        super(fbReaderApp);
        this.fbReader = fbReaderApp;
        initField();
    }

    private void initField() {
        // The handler is created only when none exists yet.
        if (handler == null) {
            initHandler();
        }
        option = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
        currentFontSize = option.getValue();
    }

    private void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // Views are built only when there is no window or it belongs to another activity, so
        // repeated calls reuse one panel.
        if (myWindow == null || activity != myWindow.getActivity()) {
            myWindow = new MyPopupWindow(activity, root, MyPopupWindow.Location.Bottom, true);
            View layout = activity.getLayoutInflater().inflate(R.layout.changefont_menu_item, myWindow, false);
            fontSizeTitle= (TextView) layout.findViewById(R.id.tv_font_size);
            TextView increaseFont = (TextView) layout.findViewById(R.id.tv_change_font_increaseFont);
            TextView decreaseFont = (TextView) layout.findViewById(R.id.tv_change_font_decreaseFont);
            rate = (SeekBar) layout.findViewById(R.id.sb_change_rate);
            rateInfo = (TextView) layout.findViewById(R.id.tv_chnage_rate);
            // The label starts with the size read at construction.
            fontSizeTitle.setText("当前字号 : " + currentFontSize);
            increaseFont.setOnClickListener(this);
            decreaseFont.setOnClickListener(this);
            layout.findViewById(R.id.tv_change_rate_left).setOnClickListener(this);
            layout.findViewById(R.id.tv_change_rate_right).setOnClickListener(this);
            increaseFont.setOnLongClickListener(this);
            decreaseFont.setOnLongClickListener(this);
            setSeekBarListener();
            myWindow.addView(layout);
        }
    }

    private void setSeekBarListener() {
        rate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 opens page 1 and progress p opens page p + 1.
                gotoPage(seekBar.getProgress() + 1);
                storePosition();
                // Percent is progress over max: 49 of 99 gives 49.49, truncated to 49%. With one
                // page the max is 0; 0 / 0.0f is NaN, which casts to 0.
                rateInfo.setText("当前进度:" + (int) (seekBar.getProgress() / (1.0f * seekBar.getMax()) * 100) + "%");
            }
        });
    }


    //跳转
    private void gotoPage(int page) {
        final ZLTextView view = getReader().getTextView();
        // Page 1 goes through gotoHome instead of gotoPage.
        if (page == 1) {
            view.gotoHome();
        } else {
            view.gotoPage(page);
        }
        // The widget is reset before repaint so the new page is drawn.
        getReader().getViewWidget().reset();
        getReader().getViewWidget().repaint();
    }

    @Override
    public String getId() {
        return ID;
    }

    protected void show_() {
        super.show_();
        // Each show reloads the bar, so it matches pages turned while the panel was hidden.
        setPosition();
    }

    private void setPosition() {
        ZLTextView textView = getReader().getTextView();
        // Page positions are one-based and the bar is zero-based: page 3 of 10 gives max 9 and
        // progress 2.
        final ZLTextView.PagePosition pagePosition = textView.pagePosition();
        // The bar is updated only when its max or progress differs from the page position.
        if(rate.getMax()!=pagePosition.Total-1||rate.getProgress()!=pagePosition.Current-1){
            rate.setMax(pagePosition.Total-1);
            rate.setProgress(pagePosition.Current-1);
        }
        rateInfo.setText("当前进度:" + (int) (rate.getProgress() / (1.0f * rate.getMax()) * 100) + "%");
    }

    protected void hide_() {
        super.hide_();
    }

    protected void update() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_font_increaseFont:
                // The increase button passes a positive step and the decrease button a negative
                // one.
                changeFontSize(FIX_ADD_SIZE);
                break;
            case R.id.tv_change_font_decreaseFont:
                changeFontSize(-FIX_ADD_SIZE);
                break;
            case R.id.tv_change_rate_left:
                // A step is max / 100 when max is 100 or more, else 1: for max 450 each tap moves
                // 4 pages.
                setProgress(rate.getProgress() - (rate.getMax() >= 100 ? rate.getMax() / 100 : 1));
                break;
            case R.id.tv_change_rate_right:
                setProgress(rate.getProgress() + (rate.getMax() >= 100 ? rate.getMax() / 100 : 1));
                break;
        }
    }

    //设置进度
    private void setProgress(int progress) {
        // Clamped to 0 through max, so taps past either end stay on the first or last page.
        progress = Math.max(0, Math.min(progress, rate.getMax()));
        rate.setProgress(progress);
        // progress is zero-based, pages start at 1
        gotoPage(progress + 1);

        storePosition();
        rateInfo.setText("当前进度:" + (int) (progress / (1.0f * rate.getMax()) * 100) + "%");
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        }
        // Returning true consumes the long press, so the button's click handler does not also run
        // for it.
        return true;
    }

    //调整字号
    private void changeFontSize(int step) {
        currentFontSize = option.getValue() + step;
        // With option 69 and step +1 the result 70 fails the check, and nothing is written.
        if (currentFontSize < FIX_MAX_SIZE && currentFontSize > FIX_MIN_SIZE) {
            option.setValue(currentFontSize);
            fontSizeTitle.setText("当前字号 : " + currentFontSize);
            // Caches are cleared so the text is laid out again at the new size before repainting.
            fbReader.clearTextCaches();
            fbReader.getViewWidget().repaint();
            // The page count changed with the size, so the bar is set to the new paging.
            setPosition();
        }
    }


    public void runChangeFontWindow() {
        // A show is requested by ID only when the window is missing or hidden.
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            Application.showPopup(ChangeFontPopup.ID);
        }
    }
}
