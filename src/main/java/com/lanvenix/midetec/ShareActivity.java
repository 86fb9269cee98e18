/*
 * Shows a grid of share targets for the book returned by HzPlatform.getCurrentEntry, sending its
 * name, truncated intro and links to Sina Weibo, QQ, WeChat or the system chooser. onCreate builds
 * the grid and its click listener, prepares the share strings and starts an asynchronous cover
 * download whose result fills mShareImageBitmap. Weibo results come back through onNewIntent, or
 * through handleWeiboResponse in onCreate after re-creation, and end in onResponse. QQ results are
 * forwarded from onActivityResult to the Tencent instance made in qqZone. Most targets finish the
 * activity right after dispatch, and a touch reaching the activity itself closes it.
 */
package com.lanvenix.midetec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.listitem.adapter.ShareBookAdapter;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.thirdshare.MySinaShare;
import com.lanvenix.midetec.thirdshare.MyWeixinShare;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;

/**
 * 
 * @description 负责分享功能的Activity
 */
public class ShareActivity extends BaseActivity implements
		IWeiboHandler.Response {
	private Entry mEntry;
	/**
	 * Stays null until the cover load callback runs, so a share started earlier passes a null
	 * bitmap.
	 */
	private Bitmap mShareImageBitmap;
	private GridView shareGV;
	private ShareBookAdapter adapter;
	private Tencent mTencent;
	private Context mContext;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * The text with a link feeds the QQ summary, both WeChat shares and the chooser;
	 * mShareContent, without the link, goes only to Sina.
	 */
	private String mShareContentWithLink = "";
	private String mShareContent = "";
	private String mShareLink = "";
	/**
	 * The default image URL holds until setShareData swaps in the cover URL, and it is restored if
	 * that cover fails to load.
	 */
	private String mShareImageUrl = "http://www.bookapp.example:80/images/logo/144.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareGV = (GridView) findViewById(R.id.gv_share);
		mEntry = HzPlatform.getCurrentEntry();
		if (mEntry == null) {
			// Without a current book there is nothing to share.
			finish();
		}
		mContext = getApplicationContext();
		initGridView();
		initListener();
		setShareData();

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, getApplicationContext()
				.getString(R.string.sina_weibo_app_id));

		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用
		// {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (savedInstanceState != null && mWeiboShareAPI != null) {
			// 回调接口
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	private void setShareData() {
		if (mEntry != null) {
			// The limit is parsed from a string resource, so a non-numeric value there throws
			// NumberFormatException.
			int maxLength = Integer.valueOf(mContext
					.getString(R.string.share_content_max_length));
			// Arguments go in the order name, truncated intro, type, bid and must match the
			// placeholders of share_content_contain_url.
			mShareContentWithLink = String.format(
					mContext.getString(R.string.share_content_contain_url),
					mEntry.getName(),
					StringUtils.getSubStringFromStart(mEntry.getIntro(),
							maxLength), mEntry.getType(), mEntry.getBid());

			mShareLink = String.format(
					mContext.getString(R.string.share_content_link),
					mEntry.getType(), mEntry.getBid());
			// The cover's small-image URL replaces the default; QQ receives it as imageUrl.
			mShareImageUrl = NetWorkConfig.getSmallImageUrl(mEntry.getCover());

			mShareContent = String.format(
					mContext.getString(R.string.share_content),
					mEntry.getName(),
					StringUtils.getSubStringFromStart(mEntry.getIntro(),
							maxLength));

			// A throwaway View serves as the container because only the callback's bitmap is kept;
			// bitmapUtils is inherited, not declared here.
			bitmapUtils.display(new View(mContext.getApplicationContext()), mShareImageUrl,
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							mShareImageBitmap = bitmap;
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							// On failure the launcher icon becomes the share bitmap and the URL
							// reverts, so the QQ image and the bitmap both show the logo.
							mShareImageBitmap = ImageUtils
									.drawableToBitmap(mContext.getResources()
											.getDrawable(R.drawable.ic_launcher));
							mShareImageUrl = "http://www.bookapp.example:80/images/logo/144.png";
						}
					});
		}
	}

	/**
	 * 
	 * @description 分享Activity中GridView的显示初始化，UI样式
	 */
	private void initGridView() {
		adapter = new ShareBookAdapter(mContext);
		shareGV.setAdapter(adapter);
		shareGV.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Integer division gives three equal columns: 720 px wide yields 240, and
						// 721 also yields 240. The listener stays registered, so this reruns on
						// every layout pass.
						int everyWidth = shareGV.getWidth() / 3;
						shareGV.setColumnWidth(everyWidth);
					}
				});
	}

	/**
	 * 
	 * @description 分享Activity中GridView中的内容的点击事件监听实现
	 */
	private void initListener() {
		shareGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are compared with ShareBookAdapter constants, so the adapter's item
				// order must match them. Sina alone does not finish here; the activity stays alive
				// for the Weibo reply, and onResponse finishes it.
				switch (position) {
				case ShareBookAdapter.SHARE_SINA_WEIBO:
					sina();
					break;
				case ShareBookAdapter.SHARE_QQ_ZONE:
					qqZone();
					finish();
					break;
				case ShareBookAdapter.SHARE_TX_WEIBO:
					txWeibo();
					finish();
					break;
				case ShareBookAdapter.SHARE_WX_FRIEND:
					weixin();
					finish();
					break;
				case ShareBookAdapter.SHARE_WX_FRIENDS_CICLE:
					weixinCircle();
					finish();
					break;
				case ShareBookAdapter.SHARE_OTHER:
					shareOther();
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 
	 * @description 新浪微博分享处理
	 */
	private void sina() {
		// A new MySinaShare is built on every tap, using the Weibo API created in onCreate.
		MySinaShare mMySinaShare = new MySinaShare(mWeiboShareAPI, getApplicationContext());
		mMySinaShare.share(mShareContent, mShareImageBitmap, mEntry.getName(),
				mShareLink);
	}

	/**
	 * @see {@link android.app.Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (mWeiboShareAPI != null) {
			// On success this calls onResponse, which shows a toast and closes the activity.
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			// mTencent is null until qqZone has run; forwarding lets the Tencent SDK route the
			// result to the IUiListener.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * @description QQ分享功能实现
	 */
	private void qqZone() {
		mTencent = Tencent.createInstance(mContext.getResources().getString(
				R.string.tencent_app_id), mContext);
		// Sends the book name as title, mShareLink as target, the linked text as summary and the
		// current image URL.
		final Bundle shareParams = new Bundle();
		shareParams.putString("title", mEntry.getName());
		shareParams.putString("targetUrl", mShareLink);
		shareParams
				.putString("summary", mShareContentWithLink);
		shareParams.putString("imageUrl", mShareImageUrl);

		// Results are only printed to standard output; cancel does nothing.
		mTencent.shareToQQ(this, shareParams, new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object response) {
				System.out.println(response);
			}

			@Override
			public void onError(UiError e) {
				System.out.println(e);
			}

		});
	}

	/**
	 * 
	 * @description 腾讯微博分享功能
	 */
	private void txWeibo() {
		ToastUtils.showToast(mContext, "暂未开放腾讯微博分享功能");
	}

	/**
	 * 
	 * @description 微信朋友圈分享链接获取（包含bid等）
	 */
	private String getWeixinShareContentLinkWithCircle() {
		// Reads the current entry again rather than mEntry, and returns null when there is none.
		Entry entry = HzPlatform.getCurrentEntry();
		if (entry != null) {
			String url = String.format(
					mContext.getString(R.string.share_content_link),
					entry.getType(), entry.getBid());
			return url;
		}
		return null;
	}

	/**
	 * 
	 * @description 微信好友分享链接获取（包含bid和eid等）
	 */
	private String getWeixinShareContentLinkWithOneFriend() {
		Entry entry = HzPlatform.getCurrentEntry();
		if (entry != null) {
			String url = String.format(
					mContext.getString(R.string.share_content_link),
					entry.getType(), entry.getBid());
			// Same link as the circle share plus the entry id: a link L and id 5 become L?eid=5.
			return url.concat("?eid=" + entry.getId());
		}
		return null;
	}

	/**
	 * 
	 * @description 启动微信分享
	 */
	private void weixin() {
		MyWeixinShare mms = new MyWeixinShare(mContext);
		mms.shareLinkWithOne(getWeixinShareContentLinkWithOneFriend(),
				mEntry.getName(), mShareContentWithLink, mShareImageBitmap);
	}

	/**
	 * 
	 * @description 启动微信朋友圈分享
	 */
	private void weixinCircle() {
		MyWeixinShare mms = new MyWeixinShare(mContext);
		mms.shareLinkWithCircle(getWeixinShareContentLinkWithCircle(),
				mEntry.getName(), mShareContentWithLink, mShareImageBitmap);
	}

	/**
	 * 
	 * @description 启动其他软件分享功能（注意：很多方式都可通过此方案实现）
	 */
	private void shareOther() {
		// Plain-text ACTION_SEND through a chooser with no title, so any app accepting text can
		// receive mShareContentWithLink.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContentWithLink);
		startActivity(Intent.createChooser(shareIntent, null));
	}

	/**
	 * The BaseActivity hooks are empty because onCreate does the setup; only setContentView
	 * supplies a layout, share_popup.
	 */
	@Override
	public void initData() {
	}

	@Override
	public void findIDs() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.share_popup);
	}

	/**
	 * {@link IWeiboHandler.Response} 接口的回调方法
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 shows success and code 2 shows failure with errMsg; any other code shows nothing,
		// and every case finishes.
		switch (baseResp.errCode) {
		case 0:
			ToastUtils.showToast(mContext, "分享成功");
			break;
		case 2:
			ToastUtils.showToast(mContext, "分享失败：" + "Error Message" + baseResp.errMsg);
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by the grid close the popup; returning true marks the event
		// handled.
		finish();
		return true;
	}
}
