/*
 * Shows a web page in a WebView, either a book's try-read page or a service/recommend page, chosen
 * by the WEB_OPEN_TYPE extra. Before loading, the stored login cookie is attached to the url
 * extra, and findIDs must have set webview before initData configures and loads it. Every page
 * start passes its url to handleUrl, so a QQ OAuth callback hands token and openId back to the
 * caller and closes the page, while each page finish closes the progress dialogs. The back key and
 * the title both walk the WebView history before finishing.
 */
package com.lanvenix.midetec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.thirdshare.MyTencentOauth;
import com.lanvenix.midetec.util.AddBookUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.util.UserUtils;
import com.lanvenix.midetec.preference.BundleParamName;

import org.geometerplus.android.fbreader.Apps;

/**
 * ViewHelper reads this at runtime and puts the add_book drawable on iv_navigation_menu with this
 * activity as its click listener; title stays -1, so the title text is not touched.
 */
@NavigationBar(resId = R.drawable.add_book)
public class WebActivity extends BaseActivity {
	/**
	 * Values of the WEB_OPEN_TYPE extra; a missing extra falls back to TRY_READ_ITEM, and
	 * SERVICE_ITEM and RECOMMEND_ITEM load the same way.
	 */
	public static final int TRY_READ_ITEM = 0;
	public static final int SERVICE_ITEM = 1;
	public static final int RECOMMEND_ITEM = 2;

	/**
	 * Filled by ViewHelper.init after the layout is set; click=true makes this activity its
	 * listener, handled in onClick.
	 */
	@ID(click = true, resId = R.id.navigation_back)
	private TextView titleView = null;
	@ID(click = true, resId = R.id.iv_navigation_menu)
	private ImageView menu = null;
	
	private WebView webview;
	private int openType;
	private RecommendBook book;
	private Entry parentEntry;
	/**
	 * Read only in initService, so it stays 0 in try-read mode; it is the result code given back
	 * after QQ OAuth succeeds.
	 */
	private int requestCode;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_try_read);
		// Must follow the layout so that findViewById can find the annotated views.
		ViewHelper.init(this);
		// Cookies are set only when the caller passes a url, and synCookies replaces every cookie
		// in the WebView store.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("url"))){
			synCookies(this,getIntent().getStringExtra("url"));
		}
	}
	
	@Override
	public void findIDs() {
		webview = (WebView) findViewById(R.id.wb_try_read);
	}

	@Override
	public void initData() {
		initWeb();
		//初始化打开webview类型
		openType = getIntent().getIntExtra(BundleParamName.WEB_OPEN_TYPE, TRY_READ_ITEM);
		switch (openType) {
		case TRY_READ_ITEM:
			initBook();
			break;
			
		case SERVICE_ITEM:
		case RECOMMEND_ITEM:
			initService();
			break;

		default:
			break;
		}
	}
	
	private void initService(){
		// The add-book icon needs book and parentEntry, which only initBook sets, so it is hidden
		// here.
		menu.setVisibility(View.GONE);
		// Closed by onPageFinished once the page has loaded.
		PromptManager.showNotitleProgressDialog(Apps.getAppContext(), null);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		requestCode = getIntent().getIntExtra("requestCode", 0);
		// A missing title or url falls back to the service string resources.
		titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.service_item) : title);
		webview.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.service_link) : url);
	}

	private void initWeb() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void initBook() {
		titleView.setText(R.string.try_read);
		book = getIntent().getParcelableExtra(BundleParamName.TRY_READ_BOOK);
		// When TRY_READ_BOOK_DETAIL is true, the detail path replaces the read path for the same
		// id and type.
		boolean readDetail = getIntent().getBooleanExtra(BundleParamName.TRY_READ_BOOK_DETAIL, false);
		parentEntry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
		// Without a book extra nothing is loaded and the page stays blank.
		if (book != null) {
			String url = NetWorkConfig.getReadPath(book.getId(),book.getType());
			if(readDetail){
				url = NetWorkConfig.getReadDetailPath(book.getId(),book.getType());
			}
			if (!TextUtils.isEmpty(url)) {
				webview.loadUrl(url);
				//show progress
				if(openType == TRY_READ_ITEM){
					PromptManager.showNotitleProgressDialog(Apps.getAppContext(), getString(R.string.book_loading));
				}
			}
		}
	}
	
	/**
	 * Turns cookies on, clears all stored cookies, then stores the saved user "cookie" value for
	 * url; sync writes the cookie store so the WebView sees it.
	 */
	public static void synCookies(Context context, String url) {     
	    CookieSyncManager.createInstance(context);    
	    CookieManager cookieManager = CookieManager.getInstance();    
	    cookieManager.setAcceptCookie(true);    
	    cookieManager.removeAllCookie();
	    cookieManager.setCookie(url, Apps.userConfig.getString("cookie"));
	    CookieSyncManager.getInstance().sync();     
	} 

	@Override
	public void setListener() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "加载完毕!");
				PromptManager.closeAllProgressDialog();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Checked on every page start, redirects included, so the OAuth callback is caught
				// as soon as the browser heads to it.
				handleUrl(url); 
			}
		});
	}
	
	private void handleUrl(String url) {
		// Only urls starting with the QQ OAuth callback prefix are handled; any other url loads
		// normally.
		if(url.startsWith(NetWorkConfig.WEB_QQ_OAUTH_CALL_BACK)){
			UserUtils.handleTencentOauthBackUrl(this, url, new MyTencentOauth.TencentWebOauthListener() {
				
				@Override
				public void onWebOauthSuccess(String token, String openId) {
					Intent intent = new Intent();
					intent.putExtra("token", token);
					intent.putExtra("openId", openId);
					// Hands token and openId back with requestCode as the result code, then closes
					// the page.
					setResult(requestCode, intent);
					finish();
				}
				
				@Override
				public void onWebOauthFailed() {
					// On failure the page stays open and only a toast is shown.
					ToastUtils.showToast(Apps.getAppContext(), R.string.operate_fainl);
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navigation_back:
			goBack();
			break;
			
		case R.id.iv_navigation_menu:
			// book and parentEntry are null outside try-read mode, but the icon is hidden then.
			AddBookUtils.addRecommendBook(this, book,parentEntry);
			break;
		default:
			break;
		}
	}
	
	private void goBack(){
		// Steps back through the WebView history first; the activity finishes only when no history
		// is left.
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		}else{
			// RESULT_SYNC is set only when the caller passed sync=true; otherwise no result is
			// set.
			if(getIntent().getBooleanExtra("sync", false)){
				setResult(DesktopActivity.RESULT_SYNC);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack also ends the page, with result 11 when the caller asked for a sync.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();  
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
