/*
 * Shows a list fetched from the NEWS_BOOKS endpoint: initData posts the request with this
 * activity's Handler, and handleMessage turns the GET_NEWS reply into New items for a NewsAdapter.
 * Tapping an item opens WebActivity on that book's content, and a RESULT_SYNC coming back from it
 * is passed on as this activity's own result.
 */
package com.lanvenix.midetec;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.New;
import com.lanvenix.midetec.listitem.adapter.NewsAdapter;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.preference.BundleParamName;

import java.util.HashMap;
import java.util.List;

@NavigationBar(title = R.string.recommend_book)
public class NewsActivity extends BaseActivity implements Handler.Callback {

	private static final int GET_NEWS = 1;

	@ID(resId = R.id.lv_new_list)
	private ListView newsList = null;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_news);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
	}

	@Override
	public void initData() {
		handler = new Handler(this);
		params = new HashMap<String, String>();
		// si and ps carry START_INDEX and PAGE_SIZE, and ut is the current time in milliseconds.
		params.put("si", String.valueOf(START_INDEX));
		params.put("ps", String.valueOf(PAGE_SIZE));
		params.put("ut", String.valueOf(System.currentTimeMillis()));
		new NetWorkManager(getApplicationContext(),
				NetWorkConfig.NEWS_BOOKS, handler, GET_NEWS, params, true)
				.execute();
	}

	@Override
	public void setListener() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_SYNC is forwarded; any other result code leaves this activity's result
		// unchanged.
		if (DesktopActivity.RESULT_SYNC == resultCode) {
			setResult(resultCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_NEWS:
			// A null or empty list leaves the ListView as it was.
			List<New> news = disPoseMessageList(msg, New.class);
			if (news != null && news.size() > 0) {
				NewsAdapter adapter = new NewsAdapter(getApplicationContext(), news);
				adapter.setListener(new NewsAdapter.LoadWebListener() {

					@Override
					public void toWeb(New newItem, View view) {
						Intent intent = new Intent(getApplicationContext(),
								WebActivity.class);
						intent.putExtra("title", newItem.getBname());
						// The URL is built from both the item id and its book id.
						intent.putExtra("url",
								NetWorkConfig.getBookContent(newItem.getId(),
										newItem.getBid()));
						intent.putExtra(BundleParamName.WEB_OPEN_TYPE, WebActivity.RECOMMEND_ITEM);
						intent.putExtra("sync", true);
						// Started for a result so that onActivityResult can forward RESULT_SYNC.
						startActivityForResult(intent, 0);
					}
				});
				newsList.setAdapter(adapter);
				// Jumps to the last row once the list is filled.
				newsList.setSelection(newsList.getAdapter().getCount() - 1);
			}
			break;
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

}
