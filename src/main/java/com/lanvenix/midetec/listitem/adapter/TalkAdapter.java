/*
 * Binds chat rows to a ListView, drawing left and right message bubbles from TalkMessage values
 * and leaving every other row type to the view its ListViewItem builds. Each ListViewItem supplies
 * its own type, enabled flag and inflated view. getView makes a holder only for LEFT_TALK and
 * RIGHT_TALK rows and stores it as the view's tag. On each call it reads that tag back to set
 * text, date and avatar. Avatars load through the BitmapUtils handed in, whose default loading
 * image the constructor sets to a rounded copy of the default user icon.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.TalkMessage;
import com.lanvenix.midetec.listener.MyBitmapLoadCallBack;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.Logger;

import java.util.List;

public class TalkAdapter extends BaseAdapter {

	/**
	 * Overwritten by each getView call for a left row; the holder that belongs to a row lives in
	 * that row view's tag.
	 */
	private LeftHolder leftHolder;
	private BitmapUtils bitmapUtils = null;
	private Context context = null;
	private List<ListViewItem> listItems;
	private RightHolder rightHolder;
	/**
	 * Type codes from ListViewItem.type() that getView binds are LEFT_TALK and RIGHT_TALK; rows of
	 * any other type get only the view their item inflates.
	 */
	public static final int LEFT_TALK = 0x01;
	public static final int RIGHT_TALK = 0x02;
	public static final int SYSTEM_INFO = 0x03;
	/**
	 * Returned by getViewTypeCount, so ListView keeps a separate recycle pool for each row type.
	 */
	public static final int ITEM_COUNT = 0x04;
	public static final int THREAD_TALK = 0x0b; //话题数据's ListViewItemType

	public TalkAdapter(Context context, List<ListViewItem> listItems,
			BitmapUtils bitmapUtils) {
		this.context = context;
		this.listItems = listItems;
		this.bitmapUtils = bitmapUtils;
		// 以下是ListView设置带圆角的imageView
		final Bitmap roundedBitmap = ImageUtils.getRoundedBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.user_default_icon));// 处理过的圆角bitmap
		// The BitmapUtils is passed in, so this default image applies to every caller that shares
		// the instance; it is shown while a remote avatar loads.
		bitmapUtils.configDefaultLoadingImage(roundedBitmap);

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Delegates to each item, so rows can be made unclickable one by one.
		return listItems.get(position).isEnabled();
	}

	@Override
	public int getItemViewType(int position) {
		Logger.i("position: ",listItems.size()+"position: "+position);
		// ListView passes getView only a convertView made for the same type, which is why the tag
		// cast below matches the row.
		return listItems.get(position).type();
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem item = listItems.get(position);
		if (convertView == null) {
			// The item inflates its own layout, so both talk layouts must contain the four ids
			// looked up below.
			convertView = item.getView(context);
			switch (item.type()) {
			case LEFT_TALK: {
				leftHolder = new LeftHolder();
				leftHolder.talkIcon = (ImageView) convertView
						.findViewById(R.id.iv_talk_icon);
				leftHolder.talkInfo = (TextView) convertView
						.findViewById(R.id.tv_talk_info);
				leftHolder.talkName = (TextView) convertView
						.findViewById(R.id.tv_talk_name);
				leftHolder.talkDate = (TextView) convertView
						.findViewById(R.id.tv_talk_date);
				convertView.setTag(leftHolder);
				break;
			}
			case RIGHT_TALK: {
				rightHolder = new RightHolder();
				rightHolder.talkIcon = (ImageView) convertView
						.findViewById(R.id.iv_talk_icon);
				rightHolder.talkInfo = (TextView) convertView
						.findViewById(R.id.tv_talk_info);
				rightHolder.talkName = (TextView) convertView
						.findViewById(R.id.tv_talk_name);
				rightHolder.talkDate = (TextView) convertView
						.findViewById(R.id.tv_talk_date);
				convertView.setTag(rightHolder);
				break;
			}
			default:
				break;
			}
		}
		// Binding runs for new and recycled views alike, reading back the holder set as the tag
		// above.
		switch (item.type()) {
		case LEFT_TALK: {
			// Left and right rows must carry a TalkMessage as their value, or this cast throws.
			final TalkMessage message = (TalkMessage) item.getValue();
			leftHolder = (LeftHolder) convertView.getTag();
			leftHolder.talkInfo.setText(message.getContent());
			// getTimeString is called only for a non-empty ct; otherwise the date text is not set
			// on this bind.
			if (!TextUtils.isEmpty(message.getCt())) {
				leftHolder.talkDate.setText(DateUtils.getTimeString(message.getCt()));
			}
			leftHolder.talkName.setText(message.getName());

			// Both -1 and 0 mean no avatar (a recycled row's image is cleared); any other value is
			// turned into an image URL.
			switch (message.getCover()) {
			case -1:
				leftHolder.talkIcon.setImageDrawable(null);
				leftHolder.talkIcon
						.setBackgroundResource(R.drawable.user_default_icon);
				break;

			case 0:
				leftHolder.talkIcon.setImageDrawable(null);
				leftHolder.talkIcon
						.setBackgroundResource(R.drawable.user_default_icon);
				break;

			default: {
				// Any cover other than -1 or 0 is turned into a URL by getMaxImageUrl, and
				// MyBitmapLoadCallBack receives the load result.
				bitmapUtils.display(leftHolder.talkIcon, NetWorkConfig
						.getMaxImageUrl(message.getCover()),
						new MyBitmapLoadCallBack(context, false, false));
			}
				break;
			}
			break;
		}
		case RIGHT_TALK: {
			final TalkMessage message = (TalkMessage) item.getValue();
			rightHolder = (RightHolder) convertView.getTag();
			rightHolder.talkInfo.setText(message.getContent());
			rightHolder.talkDate.setText(DateUtils.getTimeString(message.getCt()));
			rightHolder.talkName.setText(message.getName());

			// Only a cover of 0 shows the default icon here; every other value, -1 included, is
			// passed to getMaxImageUrl.
			if (message.getCover() != 0) {
				bitmapUtils.display(rightHolder.talkIcon, NetWorkConfig
						.getMaxImageUrl(message.getCover()),
						new MyBitmapLoadCallBack(context, false, false));
			} else {
				rightHolder.talkIcon.setImageDrawable(null);
				rightHolder.talkIcon
						.setBackgroundResource(R.drawable.user_default_icon);
			}

			break;
		}
		default:
			break;
		}
		return convertView;

	}

	/**
	 * Cached child views of a left bubble, stored as the row view's tag so findViewById runs once
	 * per inflated view.
	 */
	static class LeftHolder {
		ImageView talkIcon;
		TextView talkInfo;
		TextView talkName;
		TextView talkDate;
	}

	/**
	 * The same four views as LeftHolder, held for right rows.
	 */
	static class RightHolder {
		ImageView talkIcon;
		TextView talkInfo;
		TextView talkName;
		TextView talkDate;
	}

}
