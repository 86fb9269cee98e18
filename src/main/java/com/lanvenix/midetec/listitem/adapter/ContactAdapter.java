/*
 * Shows contacts as swipeable rows, each with a round avatar loaded through BitmapUtils, a name,
 * and the book being read with its progress. getView wraps each inflated row in a MySwipeSlideView
 * tagged with its position and keeps a ViewHolder on the inner item view. setContactValue then
 * fills that holder through the shared holder field. The position tags let getItem and
 * updateContactStatus find on-screen rows again through the list view. A lazily built ListFilter
 * narrows the list by name or first-letter spelling, and the search word kept in word is
 * highlighted in names.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.listener.MyCircleBitmapLoadListener;
import com.lanvenix.midetec.listitem.ListFilter;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.ui.CircleImageView;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.ui.MySwipeSlideView;
import com.lanvenix.midetec.util.Cn2Spell;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.TextFontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements MySwipeSlideView.OnSlideListener, Filterable{
	private List<Contacts> contacts = null;
	private Context context;
	private BitmapUtils bitmapUtils;
	private String word;
	private MySwipeListView mSwipeListView;
	/**
	 * The row currently slid open, kept so onSlide can close it when another row opens.
	 */
	private MySwipeSlideView mLastSlideViewWithStatusOn;
	/**
	 * Set by getView just before setContactValue reads it in the same call, so it only ever points
	 * at the row being bound.
	 */
	private ViewHolder holder;
	private ListFilter<Contacts> filter = null;
	
	public ContactAdapter(Context context, List<Contacts> contact, BitmapUtils bitmapUtils) {
		this(context, contact, bitmapUtils, null);
	}
	public ContactAdapter(Context context, List<Contacts> contact, BitmapUtils bitmapUtils, MySwipeListView mListView){
		this.context = context;
		this.contacts = contact;
		this.bitmapUtils = bitmapUtils;
		this.mSwipeListView = mListView;
		// Configures the given BitmapUtils so every avatar shows the rounded default icon until
		// its own image loads.
		bitmapUtils.configDefaultLoadingImage(ImageUtils.getRoundedBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_default_icon)));
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// findViewWithTag matches the position tag set in getView, so v is null when that row is
		// not on screen.
		MySwipeSlideView v = (MySwipeSlideView) mSwipeListView.findViewWithTag(position);
		return new MySwipeListView.MySwipeListViewItem<Contacts>(contacts.get(position), v);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		MySwipeSlideView slideView = (MySwipeSlideView) converView;
		if (null == slideView) {
			View itemView = View.inflate(context, R.layout.contact_item, null);
			slideView = new MySwipeSlideView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder();
			holder.contactIcon = (CircleImageView) itemView.findViewById(R.id.iv_contact_icon);
			holder.contactName = (TextView) itemView.findViewById(R.id.tv_contact_name);
			holder.readBook = (TextView) itemView.findViewById(R.id.tv_read_book);
			itemView.setTag(holder);
		}
		// A recycled row may still be slid open from its old position; shrinking it first makes
		// each bound row start closed.
		slideView.smoothShrink();
		slideView.setTag(position);
		slideView.setOnSlideListener(this);
		
		holder = (ViewHolder) slideView.getContentView().getTag();
		setContactValue(contacts.get(position), position);
		setItemDelCmd(slideView, position);
		return slideView;
	}
	
	private void setItemDelCmd(View view, final int position) {
		View delView = view.findViewById(R.id.holder);
		if(delView != null) {
			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position was captured when the row was bound, so this dismisses the index
					// shown at that time.
					mSwipeListView.dimiss(position);
				}
			});
		}
	}
	
	private void setContactValue(Contacts contact, int position){
		// The position tag lets updateContactStatus find this icon inside the row.
		holder.contactIcon.setTag(position);
		bitmapUtils.display(holder.contactIcon, NetWorkConfig.getDefaultImageUrl(contact.getCover()), 
				new MyCircleBitmapLoadListener(context, contact.getStatus() != 0, true));
		if(TextUtils.isEmpty(word)){
			holder.contactName.setText(contact.getName());
		}else{
			TextFontUtils.setSearchFontColor(holder.contactName, contact.getName(), word);
		}
		if(TextUtils.isEmpty(contact.getBname())){
			holder.readBook.setText(context.getString(R.string.no_read_book));
		}else{
			String readBook = getReadBook(contact);
			holder.readBook.setText(readBook);
			// Only the trailing percentage is coloured: for rate "0.35" the text ends in "35%", so
			// the span runs from length-3 to length.
			TextFontUtils.setWordColor(holder.readBook, 
					readBook.length() - getRate(contact.getRate()).length(), readBook.length(), 0xFF275478);
		}
	}
	
	public void setWord(String word) {
		this.word = word;
	}
	
	public void updateContactStatus(Contacts c){
		// contains and indexOf rely on Contacts.equals, so c may be a different object describing
		// the same contact.
		if(!contacts.contains(c)) return;
		Integer position = contacts.indexOf(c);
		if(-1 == position || contacts.get(position) == null) return;
		View view = mSwipeListView.findViewWithTag(position);
		// The stored status is updated even when the row is off screen, so the next getView binds
		// the new value.
		contacts.get(position).setStatus(c.getStatus());
		if(view == null || !(view instanceof MySwipeSlideView)) return;
		MySwipeSlideView slideView = (MySwipeSlideView) view;
		if(slideView.getContentView() != null)
			view = slideView.getContentView().findViewWithTag(position);
		else
			view = null;
		if(view != null){
			((CircleImageView)view).setBorderColor(
					contacts.get(position).getStatus() != 0 ? 
							context.getResources().getColor(R.color.title_color) : Color.TRANSPARENT);
			// Runs only when the icon is on screen. It orders by status descending: comparing lhs
			// 0 with rhs 1 gives 1, so the status-1 contact moves first.
			sort(new Comparator<Contacts>(){
				@Override
				public int compare(Contacts lhs, Contacts rhs) {
					return rhs.getStatus() - lhs.getStatus();
				}
			});
		}
	}
	
	public void sort(Comparator<Contacts> comparator){
		// Locks on the class object, so sorts from all adapter instances run one at a time.
		synchronized(ContactAdapter.class){
			if(contacts != null){
				Collections.sort(contacts, comparator);
				notifyDataSetChanged();
			}
		}
	}
	
	private String getReadBook(Contacts contact){
		StringBuilder readBook = new StringBuilder();
		readBook.append(String.format(context.getResources().getString(R.string.current_read_book), contact.getBname()));
		readBook.append("  ");
		readBook.append(getRate(contact.getRate()));
		return readBook.toString();
	}
	
	private String getRate(String r){
		// Multiplies the fraction by 100 and truncates, so "0.356" gives "35%". null gives "0%",
		// and a non-numeric string makes parseFloat throw NumberFormatException.
		return r != null ? new StringBuilder().append((int)(Float.parseFloat(r) * 100)).append("%").toString() : "0%";
	}
	
	static class ViewHolder{
		CircleImageView contactIcon;
		TextView contactName;
		TextView readBook;
	}
	@Override
	public void onSlide(View view, int status) {
		// Keeps at most one row open, because opening a different row shrinks the previous one.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.smoothShrink();
		}
		
		// 2: the item has been slid open
		if(status == MySwipeSlideView.SLIDE_STATUS_ON){
			mLastSlideViewWithStatusOn = (MySwipeSlideView) view;
		}
	}
	@Override
	public Filter getFilter() {
		if(filter == null){
			// Built once and reused, working over the contacts list held at that moment.
			filter = new ListFilter<Contacts>(this, contacts){
				@Override
				public List<Contacts> getFilterList(
						List<Contacts> es, CharSequence constraint) {
					List<Contacts> temp = new ArrayList<Contacts>();
					for(Contacts acs : es) {
						// Names that are null or empty never match, whatever the constraint.
						if(TextUtils.isEmpty(acs.getName())) continue;
						// A contact matches on its name or on its Cn2Spell.cn2FirstSpell form;
						// String.contains makes the match case-sensitive.
						if(acs.getName().contains(constraint) || 
								Cn2Spell.cn2FirstSpell(acs.getName()).contains(constraint)) {
							temp.add(acs);
						}
					}
					return temp;
				}
			};
		}
		return filter;
	}
	
	public void filter(CharSequence constraint) {
		// Stored before filtering so rows bound from the filtered results highlight this word; a
		// null constraint throws here.
		word = constraint.toString();
		getFilter().filter(constraint);
	}
	
}
