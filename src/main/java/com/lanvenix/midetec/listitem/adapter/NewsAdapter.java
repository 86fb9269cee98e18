/*
 * Shows news in rows of four: each row fills four containers with a title, an intro and a small
 * image loaded by xUtils BitmapUtils, plus the first item's date. Rows are not clickable
 * themselves; each container gets its own click listener that forwards its New item and view to an
 * optional LoadWebListener.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.New;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.BitmapHelp;
import com.lanvenix.midetec.util.DateUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	
	public Context context = null;
	public List<New> news = null;
	
	private LoadWebListener listener;
	private BitmapUtils bitmapUtils;
	private static final int CHILD_ITEM_COUNT = 4;

	public NewsAdapter(Context context, List<New> news) {
		this.context = context;
		this.news = news;
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		// Images that fail to load show add_book_icon instead.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.add_book_icon);
	}

	@Override
	public int getCount() {
		// Rows exist only for full sets of four: 8 items give 2 rows, while 9 items or a null list
		// give 0 rows, so setValue never reads past the end.
		return (null != news && news.size() % CHILD_ITEM_COUNT == 0) 
				? news.size() / CHILD_ITEM_COUNT : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false keeps whole rows from being selectable; clicks are handled per container
		// instead.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder bookHolder = null;
		if (convertView == null) {
			bookHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.news_item, null);
			ViewHelper.init(bookHolder, convertView);
			convertView.setTag(bookHolder);
		} else {
			bookHolder = (ViewHolder) convertView.getTag();
		}
		setValue(position, bookHolder);
		return convertView;
	}

	private void setValue(int position, ViewHolder bookHolder) {
		final ImageView[] icons = {bookHolder.icon1, bookHolder.icon2,bookHolder.icon3,bookHolder.icon4};
		TextView[] infos = {bookHolder.info1, bookHolder.info2,bookHolder.info3,bookHolder.info4};
		TextView[] titles = {bookHolder.title1, bookHolder.title2,bookHolder.title3,bookHolder.title4};
		LinearLayout[] containers = {bookHolder.container1, bookHolder.container2, 
				bookHolder.container3, bookHolder.container4};
		for (int i = 0; i < CHILD_ITEM_COUNT; i++) {
			// Groups are read from the end of the list: with 8 items, position 0 reads indices 4
			// to 7 and position 1 reads 0 to 3.
			final New item = news.get((getCount() - position - 1) * CHILD_ITEM_COUNT + i);
			if(0 == i){
				// Only the first item of the group supplies the row's date, formatted as
				// yyyy/MM/dd.
				bookHolder.date.setText(DateUtils.getFormatString(item.getUt(), "yyyy/MM/dd"));
			}
			titles[i].setText(item.getBname());
			infos[i].setText(item.getIntro());
			bitmapUtils.display(icons[i], NetWorkConfig.getSmallImageUrl(item.getCover()));
			setListener(item, containers[i]);
		}
		
	}

	private void setListener(final New item,final View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still takes effect.
				if (null != listener) {
					listener.toWeb(item,view);
				}
			}
		});
	}

	static class ViewHolder {
		@ID(resId=R.id.ll_news_item1)
		LinearLayout container1;
		@ID(resId=R.id.ll_news_item2)
		LinearLayout container2;
		@ID(resId=R.id.ll_news_item3)
		LinearLayout container3;
		@ID(resId=R.id.ll_news_item4)
		LinearLayout container4;
		@ID(resId=R.id.tv_news_date)
		TextView date;
		@ID(resId=R.id.iv_master_news_icon)
		ImageView icon1;
		@ID(resId=R.id.iv_lesser_news_icon1)
		ImageView icon2;
		@ID(resId=R.id.iv_lesser_news_icon2)
		ImageView icon3;
		@ID(resId=R.id.iv_lesser_news_icon3)
		ImageView icon4;
		@ID(resId=R.id.tv_news_title1)
		TextView title1;
		@ID(resId=R.id.tv_news_title2)
		TextView title2;
		@ID(resId=R.id.tv_news_title3)
		TextView title3;
		@ID(resId=R.id.tv_news_title4)
		TextView title4;
		@ID(resId=R.id.tv_news_content1)
		TextView info1;
		@ID(resId=R.id.tv_news_content2)
		TextView info2;
		@ID(resId=R.id.tv_news_content3)
		TextView info3;
		@ID(resId=R.id.tv_news_content4)
		TextView info4;
	}
	
	public void setListener(LoadWebListener listener) {
		this.listener = listener;
	}

	public interface LoadWebListener{
		public void toWeb(New item,View view);
	}
}
