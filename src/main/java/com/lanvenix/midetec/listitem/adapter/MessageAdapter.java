/*
 * Binds ListViewItem entries to swipeable rows. getView wraps each item's own view in a
 * MySwipeSlideView, builds a per-type view holder the first time, then fills it from the item's
 * DynamicMessage. Thread, talk and message rows each have an init method that stores a holder as
 * the content view's tag and a set method that reads it back, and the holder fields are reused as
 * scratch for whichever row is being bound. Each slide view is tagged with its position so getItem
 * and setReadMark can find it again, and onSlide keeps only the latest opened row slid open.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.cache.ImageLoader;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.ui.MySwipeSlideView;
import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.TextFontUtils;
import com.lanvenix.midetec.preference.MessageType;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements MySwipeSlideView.OnSlideListener {

    /**
     * NO_NETWORK rows match no case in getView, so they are wrapped in a slide view but get no
     * holder and no data binding.
     */
    public static final int NO_NETWORK = 1;
    public static final int MESSAGE_THREAD = 2;
    public static final int MESSAGE_TALK = 3;
    public static final int MESSAGE = 4;
    
    protected static final String TAG = "MessageAdapter";
	
	/**
	 * Android requires getItemViewType to return 0 to count-1, so with types 1 to 4 this count of
	 * 5 covers every constant; a new type of 5 or more would need this raised.
	 */
	private static final int MESSAGE_ITEM_COUNT = 5;
	
	private Context context;
	private String word;
	private List<ListViewItem> newItems;
	/**
	 * The row currently slid open, recorded by onSlide so that the next row to slide can close it.
	 */
	private MySwipeSlideView mLastSlideViewWithStatusOn;
	private MySwipeListView swipeListView;
	private MessageThreadHolder threadHolder;
    private MessageTalkHolder talkHolder;
    private MessageHolder messageHolder;
    private boolean showAnimation;

	public MessageAdapter(Context context, List<ListViewItem> newItems, String word, MySwipeListView swipeListView) {
		this.context = context;
		this.newItems = newItems;
		this.word = word;
		this.swipeListView = swipeListView;
	}

	public MessageAdapter(Context context, List<ListViewItem> newItems,
			String word, boolean showAnimation, MySwipeListView swipeListView) {
		this(context, newItems, word, swipeListView);
		this.showAnimation = showAnimation;
	}

	@Override
	public int getCount() {
		return newItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Looks up the attached slide view by the position tag set in getView; when that row is
		// not on screen the view is null, but the item is still returned with it.
		MySwipeSlideView view = (MySwipeSlideView) swipeListView.findViewWithTag(position);
		return new MySwipeListView.MySwipeListViewItem<ListViewItem>(newItems.get(position), view);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem item = newItems.get(position);
		MySwipeSlideView slideView = (MySwipeSlideView) convertView;
		View itemView;
		// A new slide view is built only when nothing is recycled; because getItemViewType reports
		// item.type() and ListView recycles only within a type, a recycled convertView holds a
		// content view whose holder tag matches the type.
		if (slideView == null) {
			itemView = item.getView(context);
			slideView = new MySwipeSlideView(context);
			slideView.setContentView(itemView);
			switch (item.type()) {
			case MESSAGE_THREAD:
				initThreadData(itemView, position);
				break;
			case MESSAGE_TALK:
				initTalkData(itemView, position);
				break;
			case MESSAGE:
				initMessageData(itemView, position);
				break;
			}
		}

		// A recycled slide view may still be open from its previous row, so it is closed before
		// reuse; the tag and listener are refreshed because the view may now stand for another
		// position.
		slideView.smoothShrink();
		slideView.setTag(position);
		slideView.setOnSlideListener(this);
		View contentView = slideView.getContentView();
		switch (item.type()) {
		case MESSAGE_THREAD:
			setThreadValue(contentView, (DynamicMessage) item.getValue(), position);
			break;
		case MESSAGE_TALK:
			setTalkValue(contentView, (DynamicMessage) item.getValue(), position);
			break;
		case MESSAGE:
			setMessageValue(contentView, (DynamicMessage) item.getValue(),position);
			break;
		}
		setItemDelCmd(slideView, position);
		return slideView;
	}

	/**
	 * Picks name and info text per DynamicMessage type: invite texts are built from string
	 * resources with the sender name and title, while SYSTEM_BOOK sets text directly with no
	 * highlighting and a fixed launcher icon. A type matching no case keeps the recycled texts,
	 * but the date is refreshed every time.
	 */
	private void setMessageValue(View view, DynamicMessage item, int position) {
		messageHolder = (MessageHolder) view.getTag();
		switch (item.getType()) {
		case MessageType.GROUP_READ_INVITE:
			setMessageIcon(item, MessageType.GROUP_READ_INVITE);
			setTextFont(messageHolder.messageName, context.getString(R.string.book_invite));
			setTextFont(messageHolder.messageInfo, String.format(context.getString(R.string.book_me_invite), item.getSname(), item.getTitle()));
			break;
		case MessageType.GROUP_READ_INVITED:
			setMessageIcon(item, MessageType.GROUP_READ_INVITED);
			setTextFont(messageHolder.messageName, context.getString(R.string.book_invite));
			setTextFont(messageHolder.messageInfo, String.format(context.getString(R.string.book_other_invite), item.getSname(), item.getTitle()));
			break;
		case MessageType.SYSTEM_MESSAGE://系统消息
			setMessageIcon(item, MessageType.SYSTEM_MESSAGE);
			setTextFont(messageHolder.messageName, context.getString(R.string.system_message));
			setTextFont(messageHolder.messageInfo, item.getIntro());
			break;
		case MessageType.SYSTEM_BOOK_RECOMMEND://系统推荐
			setMessageIcon(item, MessageType.SYSTEM_BOOK_RECOMMEND);
			setTextFont(messageHolder.messageName, context.getString(R.string.book_recommend));
			setTextFont(messageHolder.messageInfo, item.getIntro());
			break;
		// The type passed to setMessageIcon is the opposite invite type; it only matters for the
		// fallback icon, where both invite types get user_default_icon.
		case MessageType.FRIEND_INVITE://好友被用户邀请关注
			setMessageIcon(item, MessageType.FRIEND_INVITED);
			setTextFont(messageHolder.messageName, context.getString(R.string.friend_invite));
			// This resource carries a /r marker that is replaced with the sender name rather than
			// a format placeholder.
			setTextFont(messageHolder.messageInfo, context.getString(R.string.me_invite).replace("/r", item.getSname()));
			break;
		case MessageType.FRIEND_INVITED://好友邀请用户关注
			setMessageIcon(item, MessageType.FRIEND_INVITE);
			setTextFont(messageHolder.messageName, context.getString(R.string.friend_invite));
			setTextFont(messageHolder.messageInfo, String.format(context.getString(R.string.other_invite), item.getSname()));
			break;
		case MessageType.SYSTEM_BOOK:
			messageHolder.userIcon.setImageResource(R.drawable.ic_launcher);
			messageHolder.messageName.setText(item.getTitle());
			messageHolder.messageInfo.setText(item.getIntro());
			break;
		}

		messageHolder.messageDate.setText(DateUtils.getTimeStringWithGMT8(item.getUt()));
	}

	/**
	 * Reads the messageHolder field, so it is only valid after setMessageValue has loaded it. With
	 * any nonzero c1, c2 or c3 the icon is loaded from URLs; when all are zero, mtype picks the
	 * fallback: system_notice for SYSTEM_MESSAGE, ic_launcher for SYSTEM_BOOK_RECOMMEND,
	 * user_default_icon otherwise.
	 */
	private void setMessageIcon(DynamicMessage item, int mtype) {
		if (!messageIconIsEmpty(item.getC1(), item.getC2(), item.getC3())) {
			setMessageIcon(item, messageHolder.userIcon);
		} else {
			if (MessageType.SYSTEM_MESSAGE == mtype) {
				messageHolder.userIcon.setImageResource(R.drawable.system_notice);
			} else if(MessageType.SYSTEM_BOOK_RECOMMEND == mtype){
				messageHolder.userIcon.setImageResource(R.drawable.ic_launcher);
			}else{
				messageHolder.userIcon.setImageResource(R.drawable.user_default_icon);
			}
		}
	}

	private void setTalkValue(View view, DynamicMessage item, int position) {
		talkHolder = (MessageTalkHolder) view.getTag();

		// Only a LETTER sets name, icon and count; other types keep whatever the recycled view
		// showed in those fields.
		if (MessageType.LETTER == item.getType()) {
			setTextFont(talkHolder.userName, item.getSname());
			setMessageIcon(item, talkHolder.userIcon);
			if (item.getCount() == 0) {
				talkHolder.itemCount.setVisibility(View.GONE);
			} else {
				talkHolder.itemCount.setVisibility(View.VISIBLE);
				talkHolder.itemCount.setText(String.valueOf(item.getCount()));
			}
			// Tagging the badge with the row position lets setReadMark find and hide it later.
			talkHolder.itemCount.setTag(position);
		} 
		setTextFont(talkHolder.talkInfo, item.getIntro());
		talkHolder.talkDate.setText(DateUtils.getTimeStringWithGMT8(item.getUt()));
	}

	private void setThreadValue(View view, DynamicMessage item, int position) {
		threadHolder = (MessageThreadHolder) view.getTag();
		setMessageIcon(item, threadHolder.userIcon);
		// Visibility is set in two steps: first VISIBLE only for TALK, then a zero count forces
		// GONE. A nonzero count only updates the text, so a TALK with count 3 shows "3" while
		// another type with count 3 keeps the badge hidden.
		threadHolder.itemCount.setVisibility(item.getType() == MessageType.TALK ? View.VISIBLE: View.GONE);
		if (item.getCount() == 0) {
			threadHolder.itemCount.setVisibility(View.GONE);
		} else {
			threadHolder.itemCount.setText(String.valueOf(item.getCount()));
		}
		threadHolder.itemCount.setTag(position);
		
		// Empty values are cleared with null so a recycled row does not keep the previous text; a
		// title X is shown as 《X》 and a name as the name followed by a full-width colon.
		if (!TextUtils.isEmpty(item.getTitle())) {
			String bookName = "《".concat(item.getTitle()).concat("》");
			setTextFont(threadHolder.bookName, bookName);
		} else {
			threadHolder.bookName.setText(null);
		}
		if (!TextUtils.isEmpty(item.getSname())) {
			setTextFont(threadHolder.threadTitle, item.getSname() + "：");
		} else {
			threadHolder.threadTitle.setText(null);
		}
		threadHolder.threadDate.setText(DateUtils.getTimeStringWithGMT8(item.getUt()));
		setTextFont(threadHolder.threadInfo, item.getIntro());
	}

	/**
	 * True only when all three values are zero; a single nonzero value means at least one icon URL
	 * can be built.
	 */
	private boolean messageIconIsEmpty(int c1, int c2, int c3) {
		return 0 == c1 && 0 == c2 && 0 == c3;
	}
	
	/**
	 * Zero ids are skipped, so for c1=5, c2=0, c3=7 two URLs are built in that order; when all
	 * three are 0 no load is started and the default user icon is shown.
	 */
	private void setMessageIcon(DynamicMessage item, ImageView imageView){
		List<Integer> covers = new ArrayList<Integer>();
		if(0 != item.getC1()){
			covers.add(item.getC1());
		}
		if(0 != item.getC2()){
			covers.add(item.getC2());
		}
		if(0 != item.getC3()){
			covers.add(item.getC3());
		}
		// Each kept value goes through NetWorkConfig.getDefaultImageUrl in the same order, and the
		// whole array is handed to ImageLoader together with the showAnimation flag.
		Integer[] coverArray = covers.toArray(new Integer[covers.size()]);
		String[] urls = new String[coverArray.length];

		if (coverArray != null && coverArray.length > 0) {
			for (int i = 0; i < coverArray.length; i++) {
				urls[i] = NetWorkConfig.getDefaultImageUrl(coverArray[i]);
			}
			ImageLoader.getInstance(context).setImageUrls(showAnimation, imageView, urls);
		} else {
			imageView.setImageResource(R.drawable.user_default_icon);
		}
	}

	/**
	 * An empty or null word gives plain text; otherwise TextFontUtils highlights the word.
	 * SYSTEM_BOOK texts and all dates bypass this and are never highlighted.
	 */
	private void setTextFont(TextView view, String msg){
		if(TextUtils.isEmpty(word)){
			view.setText(msg);
		}else{
			TextFontUtils.setSearchFontColor(view, msg, word);
		}
	}
	
	/**
	 * Finds the row's views once per newly created content view and stores the holder as its tag,
	 * which setMessageValue reads on each bind; initTalkData and initThreadData follow the same
	 * pattern.
	 */
	private void initMessageData(View view, final int position) {
		messageHolder = new MessageHolder();
		messageHolder.userIcon = (ImageView) view.findViewById(R.id.iv_message_icon);
		messageHolder.messageName = (TextView) view.findViewById(R.id.tv_message_name);
		messageHolder.messageInfo = (TextView) view.findViewById(R.id.tv_message_info);
		messageHolder.messageDate = (TextView) view.findViewById(R.id.tv_message_date);
		view.setTag(messageHolder);
	}

	private void initTalkData(View view, final int position) {
		talkHolder = new MessageTalkHolder();
		talkHolder.userIcon = (ImageView) view.findViewById(R.id.iv_message_talk_icon);
		talkHolder.userName = (TextView) view.findViewById(R.id.tv_message_talk_name);
		talkHolder.talkInfo = (TextView) view.findViewById(R.id.tv_message_talk_info);
		talkHolder.talkDate = (TextView) view.findViewById(R.id.tv_message_talk_date);
		talkHolder.itemCount = (TextView) view.findViewById(R.id.tv_message_talk_item_count);
		view.setTag(talkHolder);
		
	}

	private void initThreadData(View view, final int position) {
		threadHolder = new MessageThreadHolder();
		threadHolder.userIcon = (ImageView) view.findViewById(R.id.iv_message_thread_icon);
		threadHolder.bookName = (TextView) view.findViewById(R.id.tv_message_thread_book_name);
		threadHolder.itemCount = (TextView) view.findViewById(R.id.tv_message_thread_item_count);
		threadHolder.threadDate = (TextView) view.findViewById(R.id.tv_message_thread_date);
		threadHolder.threadInfo = (TextView) view.findViewById(R.id.tv_message_thread_info);
		threadHolder.threadTitle = (TextView) view.findViewById(R.id.tv_message_thread_title);
		view.setTag(threadHolder);
	}

	/**
	 * R.id.holder is searched in the whole slide view; when present, its click dismisses the row
	 * through swipeListView. The listener is replaced on every bind, so the captured position
	 * follows the row's current position.
	 */
	private void setItemDelCmd(View view, final int position) {
		View delView = view.findViewById(R.id.holder);
		if (delView != null) {
			delView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					swipeListView.dimiss(position);
				}
			});
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return newItems.get(position).isEnabled();
	}

	@Override
	public int getItemViewType(int position) {
		return newItems.get(position).type();
	}

	@Override
	public int getViewTypeCount() {
		return MESSAGE_ITEM_COUNT;
	}
	
	/**
	 * Finds the slide view tagged with position, then the badge inside its content tagged with the
	 * same position by setTalkValue or setThreadValue, and hides it. When the row is off screen or
	 * has no tagged badge, nothing changes.
	 */
	public void setReadMark(int position){
		View view = swipeListView.findViewWithTag(position);
		View view1 = null;
		if (view != null && view instanceof MySwipeSlideView) {
			MySwipeSlideView current = (MySwipeSlideView) view;
			if (current.getContentView() != null) {
				view1 = current.getContentView()
						.findViewWithTag(position);
			}
		}
		if(view1 != null){
			view1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// Closes the previously opened row when a different row slides, then records the new one
		// only once it reports SLIDE_STATUS_ON.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.smoothShrink();
		}
		// 2: the slide view is open
		if (status == MySwipeSlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (MySwipeSlideView) view;
		}
	}

	static class MessageThreadHolder {
		ImageView userIcon;
		TextView bookName;
		TextView itemCount;
		TextView threadTitle;
		TextView threadInfo;
		TextView threadDate;
	}
	
	static class MessageTalkHolder {
		ImageView userIcon;
		TextView userName;
		TextView itemCount;
		TextView talkInfo;
		TextView talkDate;
	}
	
	static class MessageHolder {
		ImageView userIcon;
		TextView messageName;
		TextView messageInfo;
		TextView messageDate;
		
	}
}
