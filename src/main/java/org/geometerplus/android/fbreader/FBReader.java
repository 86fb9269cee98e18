package org.geometerplus.android.fbreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.midetec.BaseActivity;
import com.lanvenix.midetec.BookMarkActivity;
import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.TeamInviteActivity;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.domain.BookType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The reader screen. It opens the shelf entry given as the extra "open_book" (its file path,
 * else the downloaded file of its bid), shows the current page in the text view main_view and
 * offers the reader's actions in its options menu, which a tap in the middle of the page opens.
 * Taps on the left and right of the page turn pages.
 */
public class FBReader extends BaseActivity {
    static final String ACTION_SHOW_CONTENTS = "showContents";
    static final String ACTION_ADD_BOOKMARK = "addBookmark";
    static final String ACTION_CHANGE_FONT = "changeFont";
    static final String ACTION_READ_STYLE = "readStyle";
    static final String ACTION_TEAM_INVITE = "teamInvite";

    /** Options menu: action ids and titles, in menu order. */
    private static final String[] MENU_ACTIONS = {
            ACTION_SHOW_CONTENTS, ACTION_ADD_BOOKMARK, ACTION_CHANGE_FONT, ACTION_READ_STYLE, ACTION_TEAM_INVITE
    };
    /**
     * Must keep the length and order of MENU_ACTIONS; index i pairs an id with its title.
     */
    private static final int[] MENU_TITLES = {
            R.string.read_muln, R.string.book_marks, R.string.font_size, R.string.read_style, R.string.invite_title
    };

    /** Brightness values are percents, as the brightness seek bar (max 100) gives them. */
    private static final int MAX_BRIGHTNESS = 100;

    private FBReaderApp myFBReaderApp;
    private Entry myEntry;
    private Book myBook;
    private RelativeLayout myRootView;
    private TextView myMainView;
    private ZLAndroidWidget myWidget;
    private ZLViewWidget myViewWidget;
    private ChangeFontPopup myChangeFontPopup;
    private ReadStylePopup myReadStylePopup;
    /** Index of the wallpaper on the page, -1 before one is set. */
    private int myWallpaper = -1;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_read);
    }

    @Override
    public void findIDs() {
        myRootView = (RelativeLayout) findViewById(R.id.root_view);
        myMainView = (TextView) findViewById(R.id.main_view);
    }

    @Override
    public void initData() {
        myEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_BOOK);
        // An existing reading application is reused, so screens opened one after another share it.
        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp();
        }
        myWidget = new ZLAndroidWidget(myMainView, myFBReaderApp.BookTextView);
        myViewWidget = new ZLViewWidget() {
            @Override
            public void reset() {
                myWidget.reset();
            }

            @Override
            public void repaint() {
                // The wallpaper is checked before every repaint; applyWallpaper returns at once
                // when the index is unchanged.
                applyWallpaper();
                myWidget.repaint();
            }
        };
        attachToReader();
        initBrightness();

        final File file = getBookFile();
        if (file != null) {
            // myEntry is not null here, since getBookFile returns null for a null entry.
            myBook = Book.getByFile(file, myEntry.getName());
            // The place kept on the shelf entry is where a book the engine has not opened yet
            // starts.
            if (myBook.getStoredPosition() == null) {
                myBook.storePosition(new ZLTextFixedPosition(myEntry.getPc(), myEntry.getPo(), 0));
            }
        }
        // The screen closes when no file was found or the engine cannot open it.
        if (myBook == null || !myFBReaderApp.openBook(myBook, null, null)) {
            UIUtil.showErrorMessage(this, "cannotOpenBook");
            finish();
        }
    }

    @Override
    public void setListener() {
        myWidget.setMiddleTapAction(new Runnable() {
            @Override
            public void run() {
                // A middle tap first closes an open popup and only opens the menu when none is
                // showing.
                if (myFBReaderApp.getActivePopup() != null) {
                    myFBReaderApp.hideActivePopup();
                } else {
                    openOptionsMenu();
                }
            }
        });
    }

    /**
     * Makes this screen the one the reading application draws on and runs its actions and
     * popups for.
     */
    private void attachToReader() {
        myFBReaderApp.setViewWidget(myViewWidget);
        myFBReaderApp.addAction(ACTION_SHOW_CONTENTS,
                new RunActivityAction<BookMarkActivity>(this, myFBReaderApp, BookMarkActivity.class) {
                });
        myFBReaderApp.addAction(ACTION_ADD_BOOKMARK, new AddBookMarkAction(this, myFBReaderApp, myEntry));
        myFBReaderApp.addAction(ACTION_CHANGE_FONT, new ChangeFontAction(this, myFBReaderApp));
        myFBReaderApp.addAction(ACTION_READ_STYLE, new ReadStyleAction(this, myFBReaderApp));
        myFBReaderApp.addAction(ACTION_TEAM_INVITE,
                new RunActivityAction<TeamInviteActivity>(this, myFBReaderApp, TeamInviteActivity.class) {
                });
        myChangeFontPopup = new ChangeFontPopup(myFBReaderApp);
        // Both popups are placed in the root layout of this screen.
        myChangeFontPopup.setPanelInfo(this, myRootView);
        myReadStylePopup = new ReadStylePopup(myFBReaderApp);
        myReadStylePopup.setPanelInfo(this, myRootView);
    }

    /**
     * @return the entry's file: its path when that file exists, else the downloaded file of its
     *         bid; null when neither exists
     */
    private File getBookFile() {
        if (myEntry == null) {
            return null;
        }
        if (FileUtils.isFileExist(myEntry.getPath())) {
            return new File(myEntry.getPath());
        }
        // The downloaded file by bid is only tried for TXT and EPUB entries, and only when the
        // download directory is known.
        if ((myEntry.getType() == BookType.TXT || myEntry.getType() == BookType.EPUB) && FileCache.downloadFile != null
                && myEntry.getBid() != null) {
            final String path = FileUtils.getFilePath(myEntry);
            if (FileUtils.isFileExist(path)) {
                return new File(path);
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myBook == null) {
            return;
        }
        // Another reader screen may have taken the reading application over meanwhile.
        if (myFBReaderApp.getViewWidget() != myViewWidget) {
            attachToReader();
        }
        // The book is reopened when the application holds no book or a different one; otherwise
        // the page is only redrawn.
        if (myFBReaderApp.Model == null || myFBReaderApp.Model.Book != myBook) {
            myFBReaderApp.openBook(myBook, null, null);
        } else {
            myFBReaderApp.getViewWidget().repaint();
        }
    }

    @Override
    public void onPause() {
        // The position is saved only while the model still holds this book, so another screen's
        // place is never written onto this entry.
        if (myBook != null && myFBReaderApp.Model != null && myFBReaderApp.Model.Book == myBook) {
            myFBReaderApp.storePosition();
            saveReadProgress();
        }
        super.onPause();
    }

    /**
     * Keeps the start of the current page and the share of the book read (0 on the first page,
     * 1 on the last) on the shelf entry, and the time it was read last.
     */
    private void saveReadProgress() {
        if (myEntry == null || myEntry.getId() == null) {
            return;
        }
        final ZLTextWordCursor cursor = myFBReaderApp.BookTextView.getStartCursor();
        final ZLTextView.PagePosition page = myFBReaderApp.BookTextView.pagePosition();
        myEntry.setPc(cursor.getParagraphIndex());
        // tpc is given the same paragraph index as pc.
        myEntry.setTpc(cursor.getParagraphIndex());
        myEntry.setPo(cursor.getElementIndex());
        // Page 1 of 5 gives 0, page 3 gives 0.5 and page 5 gives 1. A book with one page counts as
        // fully read.
        myEntry.setRate(page.Total > 1 ? (page.Current - 1) / (float) (page.Total - 1) : 1f);
        final IEntryEngine entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
        entryEngine.updateReadProgress(myEntry);
        entryEngine.updateBookLrtTime(myEntry);
    }

    @Override
    protected void onDestroy() {
        // Detaches only while this screen still owns the view widget; another reader screen may
        // have attached since.
        if (myFBReaderApp != null && myFBReaderApp.getViewWidget() == myViewWidget) {
            myFBReaderApp.hideActivePopup();
            myFBReaderApp.setViewWidget(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and only then leaves the screen.
        if (myFBReaderApp.getActivePopup() != null) {
            myFBReaderApp.hideActivePopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_ACTIONS.length; ++i) {
            // Item id Menu.FIRST + i and order i; onOptionsItemSelected reverses the id to the
            // index.
            menu.add(Menu.NONE, Menu.FIRST + i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int index = item.getItemId() - Menu.FIRST;
        if (index >= 0 && index < MENU_ACTIONS.length) {
            // The entry goes to the screens the run-activity actions open.
            myFBReaderApp.runAction(MENU_ACTIONS[index], myEntry);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the font size popup.
     */
    public void runChangeFontWindow() {
        myChangeFontPopup.runChangeFontWindow();
    }

    /**
     * Shows the background and brightness popup.
     */
    public void runReadStyleWindow() {
        myReadStylePopup.runReadStyleWindow();
    }

    /**
     * @return the screen brightness in percent: this window's own, else the system's
     */
    public int getScreenBrightness() {
        final float level = getWindow().getAttributes().screenBrightness;
        // A negative value, BRIGHTNESS_OVERRIDE_NONE, means the window follows the system. 0.42
        // gives 42.
        if (level >= 0) {
            return Math.round(level * MAX_BRIGHTNESS);
        }
        try {
            final int system = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system setting runs 0..255, so 128 gives 50.
            return Math.round(system * MAX_BRIGHTNESS / 255f);
        } catch (Settings.SettingNotFoundException e) {
            return MAX_BRIGHTNESS / 2;
        }
    }

    /**
     * Sets this window's brightness in percent; 0 is taken as 1 so that the screen stays
     * readable.
     */
    public void setScreenBrightness(int percent) {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The value is clamped to 1..100 percent: 0 gives 0.01 and 150 gives 1.0.
        attributes.screenBrightness = Math.max(1, Math.min(MAX_BRIGHTNESS, percent)) / (float) MAX_BRIGHTNESS;
        getWindow().setAttributes(attributes);
    }

    /**
     * Lets this window follow the system brightness.
     */
    public void setScreenBrightnessAuto() {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }

    /**
     * Applies the brightness the style popup stored ("auto", "brigthness").
     */
    private void initBrightness() {
        // With no config or "auto" set, the window keeps following the system brightness.
        if (Apps.userConfig == null || Apps.userConfig.getBoolean("auto")) {
            return;
        }
        final int brightness = Apps.userConfig.getInt("brigthness");
        // A stored 0 or missing value leaves the brightness untouched.
        if (brightness > 0) {
            setScreenBrightness(brightness);
        }
    }

    /**
     * Puts the wallpaper the style popup stored ("wall", an index) behind the page: the asset
     * image Walls.walls holds at that index, else the popup's thumbnail drawable of that index.
     */
    private void applyWallpaper() {
        // Without a config, wallpaper 0 is used.
        final int wall = Apps.userConfig != null ? Apps.userConfig.getInt("wall") : 0;
        // myWallpaper changes only when a background was actually set, so a failed index is
        // retried on the next repaint.
        if (wall == myWallpaper) {
            return;
        }
        if (wall >= 0 && wall < Walls.walls.size()) {
            try {
                final InputStream stream = getAssets().open(Walls.walls.get(wall));
                final Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    // The stream is closed even when decoding throws.
                    stream.close();
                }
                if (bitmap != null) {
                    myMainView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    // Light text on a dark wallpaper, dark text on a light one.
                    final int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    // The channels are weighted 0.299, 0.587 and 0.114, and only the centre pixel
                    // is sampled. White gives 255; pure blue gives 29 and so gets light text.
                    final int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    myMainView.setTextColor(luminance < 128 ? 0xFFDDDDDD : 0xFF222222);
                    myWallpaper = wall;
                    return;
                }
            } catch (IOException e) {
                // The thumbnail is used instead.
            }
        }
        final int[] thumbnails = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5};
        // Indexes outside the five thumbnails leave the background as it was.
        if (wall >= 0 && wall < thumbnails.length) {
            myMainView.setBackgroundResource(thumbnails[wall]);
            myWallpaper = wall;
        }
    }
}
