/*
 * Lets the user find a book to add under the entry passed in the intent, either by search or
 * through the file browser. A submitted query builds a new SearchBookFragment with the word as its
 * argument, shows it in the fg_add_book container and puts the word in the title. While the search
 * box is open, the title and the browse icon are hidden. The back button and the back key share
 * goBack, which steps back through the fragment stack before finishing with RESULT_REFRESH.
 */
package com.lanvenix.midetec;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.fragment.SearchBookFragment;
import com.lanvenix.midetec.listener.OnQueryListener;
import com.lanvenix.midetec.listener.OnSearchListener;
import com.lanvenix.midetec.listener.SimpleAddBookListener;
import com.lanvenix.midetec.ui.MySearchView;
import com.lanvenix.midetec.util.FragmentUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;

/**
 * 添加书籍
 *
 */
@NavigationBar(title = R.string.add_book_title)
public class AddBookActivity extends BaseActivity {

    @ID(resId = R.id.navigation_search,click=false)
    private MySearchView search = null;
    @ID(resId = R.id.iv_navigation_menu, click = true)
    private ImageView local = null;
    @ID(resId = R.id.navigation_back)
    private TextView title = null;
    /**
     * The target entry from the intent; it is handed to SimpleAddBookListener and to
     * FileBrowseActivity.
     */
    private Entry parentEntry;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_book);
        ViewHelper.init(this);
    }

    @Override
    public void findIDs() {
    }

    @Override
    public void initData() {
        parentEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
    }

    @Override
    public void setListener() {
        search.setOnQueryListener(new OnQueryListener() {
            @Override
            public void textChange(CharSequence text) {
                // The submit button is shown only while there is text.
                search.showSubmit(!TextUtils.isEmpty(text));
            }

            @Override
            public void submitText(CharSequence text) {
                SearchBookFragment bookList;
                // An empty query shows a toast and leaves the current fragment in place.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.search_word_empty);
                } else {
                    bookList = SearchBookFragment.instance();
                    bookList.setBookItemClickListener(new SimpleAddBookListener(
                            AddBookActivity.this, parentEntry));
                    Bundle args = new Bundle();
                    args.putString("searchWord", text.toString());
                    bookList.setArguments(args);
                    setSearchTitle(text.toString());
                    FragmentUtils.switchFragment(AddBookActivity.this,
                            R.id.fg_add_book, bookList, false);
                }
            }
        });
        search.setSearchListener(new OnSearchListener() {
            @Override
            public void searchIsOpen(boolean isOpen) {
                Logger.i(TAG, "open" + isOpen);
                title.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                local.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_navigation_menu:
                Bundle bundle = new Bundle();
                bundle.putParcelable(BundleParamName.OPEN_ENTRY, parentEntry);
                toActivity(this, FileBrowseActivity.class, bundle);
                break;

            case R.id.navigation_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 修改搜索结果标题
     *
     * @param word
     */
    public void setSearchTitle(String word) {
        // An empty word leaves the previous title in place.
        if (!TextUtils.isEmpty(word)) {
            title.setText(word);
        }
    }

    private void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops only when the stack has an entry and at most two fragments are held. For example,
        // one back entry with two fragments pops, while three fragments finish the screen.
        if (fm.getBackStackEntryCount() > 0
                && fm.getFragments().size() <= 2) {
            // 回退到搜索历史
            fm.popBackStack();
        } else {
            setResult(DesktopActivity.RESULT_REFRESH);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back button and is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public Entry getParentEntry() {
        return parentEntry;
    }

    public IBaseService getDataBaes() {
        return baseService;
    }

    @Override
    public void netWorkChange(int networkAvailable) {
        super.netWorkChange(networkAvailable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
