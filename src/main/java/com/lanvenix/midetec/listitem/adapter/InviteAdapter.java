/*
 * Shows thread contacts as swipeable rows with a round avatar, a name and a reading percentage.
 * Deleting a row notifies an optional DelItemListener. getView wraps each inflated row in a
 * MySwipeSlideView tagged with its position and keeps a ThreadContactHolder on the inner item
 * view. getItem uses that tag to pair a contact with its on-screen row, and onSlide keeps only one
 * row slid open at a time.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.ThreadContacts;
import com.lanvenix.midetec.listener.MyCircleBitmapLoadListener;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.ui.CircleImageView;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.ui.MySwipeSlideView;
import com.lanvenix.midetec.util.ImageUtils;

import java.util.List;

public class InviteAdapter extends BaseAdapter implements MySwipeSlideView.OnSlideListener{
	private BitmapUtils bitmapUtils;
	private List<ThreadContacts> contacts = null;
	private Context context;
	private DelItemListener listener;
	private MySwipeListView mListView;
	/**
	 * The row currently slid open, kept so a different row opening can close it.
	 */
	private MySwipeSlideView mLastSlideViewWithStatusOn;
	
	
	static class ThreadContactHolder{
		private CircleImageView userIcon;
		private TextView userName;
		private TextView userRate;
	}
	
	public InviteAdapter(Context context, List<ThreadContacts> contacts, 
			BitmapUtils bitmapUtils, MySwipeListView mListView) {
		super();
		this.context = context;
		this.contacts = contacts;
		this.bitmapUtils = bitmapUtils;
		this.mListView = mListView;
		// Every avatar shows the rounded default icon until its own image finishes loading.
		bitmapUtils.configDefaultLoadingImage(ImageUtils.getRoundedBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_default_icon)));
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// v is null when the row at that position is not currently shown.
		MySwipeSlideView v = (MySwipeSlideView) mListView.findViewWithTag(position);
		return new MySwipeListView.MySwipeListViewItem<ThreadContacts>(contacts.get(position), v);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MySwipeSlideView slideView = (MySwipeSlideView) convertView;
		if (slideView == null) {
			View itemView = View.inflate(context, R.layout.invite_item, null);
			slideView = new MySwipeSlideView(context);
			slideView.setContentView(itemView);
			ThreadContactHolder holder = new ThreadContactHolder();
			holder.userIcon = (CircleImageView) itemView.findViewById(R.id.iv_contact_icon);
			holder.userName = (TextView) itemView.findViewById(R.id.tv_contact_name);
			holder.userRate = (TextView) itemView.findViewById(R.id.tv_contact_rate);
			itemView.setTag(holder);
		}
		// Closes a recycled row that was left open, so each bound row starts shrunk.
		slideView.smoothShrink();
		// The position tag is what getItem and the list view use to find this row again.
		slideView.setTag(position);
		slideView.setOnSlideListener(this);
		
	    ThreadContacts threadContact = contacts.get(position);
	    ThreadContactHolder holder  = (ThreadContactHolder) slideView.getContentView().getTag();
	    
	    bitmapUtils.display(holder.userIcon, NetWorkConfig.getDefaultImageUrl(threadContact.getUcover()), 
	    		new MyCircleBitmapLoadListener(context, contacts.get(position).getStatus() != 0, true));
	    holder.userName.setText(threadContact.getUname());
	    holder.userRate.setText(getRate(threadContact.getRate()));
	    setItemDelCmd(slideView, position);
		return slideView;
	}
	
	private void setItemDelCmd(View view, final int position) {
		View delView = view.findViewById(R.id.holder);
		if(delView != null) {
			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is told first and the list view then dismisses the row, using
					// the position captured when the row was bound.
					if(listener != null)
						listener.deleteItem(position);
					mListView.dimiss(position);
				}
			});
		}
	}
	
	public void setListener(DelItemListener listener) {
		this.listener = listener;
	}
	
	private String getRate(float rate){
		// Truncates rather than rounds: a rate of 0.756 gives "75%" and 1.0 gives "100%".
		return new StringBuilder().append((int)(rate * 100)).append("%").toString();
	}
	@Override
	public void onSlide(View view, int status) {
		// Opening a different row shrinks the one opened before.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.smoothShrink();
		}
		
		// 2: the item has been slid open
		if(status == MySwipeSlideView.SLIDE_STATUS_ON){
			mLastSlideViewWithStatusOn = (MySwipeSlideView) view;
		}
	}
	
	public interface DelItemListener{
		public void deleteItem(int position);
	}
}
