/*
 * Lists phone contacts with an invite button on each row and narrows them by a search word.
 * filter() stores the word, which getView uses to highlight matches in name and number, then runs
 * the ListFilter. The ListFilter's getFilterList keeps a contact when its name, or
 * Cn2Spell.cn2FirstSpell of its name, contains the text, or else when its number does. Tapping a
 * row's button checks the network and then calls the registered ContactListener with the row
 * position, or shows a no-network toast.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.TelContact;
import com.lanvenix.midetec.listitem.ListFilter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.util.Cn2Spell;
import com.lanvenix.midetec.util.TextFontUtils;
import com.lanvenix.midetec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人适配器
 */
public class TelContactAdapter extends BaseAdapter implements Filterable {
	private Context context = null;
	private ViewHolder holder;
	private List<TelContact> contacts = null;
	private ContactListener listener = null;
	private ListFilter<TelContact> filter = null;
	/**
	 * Current search word; while it is empty or null, rows are shown without highlighting.
	 */
	private String word;

	public TelContactAdapter(Context context, List<TelContact> contacts) {
		this.context = context;
		// Kept by reference and handed to the ListFilter when that is first built.
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.from_tel_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_contact_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.tv_contact_number);
			holder.add = (TextView) convertView
					.findViewById(R.id.tv_contact_add);
			convertView.setTag(holder);
		}
		// Read from the tag on every call so recycled rows bind through their own holder.
		holder = (ViewHolder) convertView.getTag();
		TelContact contact = contacts.get(position);

		if (!TextUtils.isEmpty(word)) {
			TextFontUtils.setSearchFontColor(holder.name, contact.getName(),
					word);
			TextFontUtils.setSearchFontColor(holder.number,
					contact.getNumber(), word);
		} else {
			holder.name.setText(contact.getName());
			holder.number.setText(contact.getNumber());
		}

		holder.add.setTag(position);
		// A new listener is set on each bind and captures this call's position, so a recycled
		// button reports the row it now shows.
		holder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener registered, a tap does nothing, not even the network check.
				if (listener != null) {
					if (NetWorkManager.checkNetWork(context)) {
						listener.addContact(position);
					}else {
						ToastUtils.showToast(context,
								R.string.no_netwrok);
					}
				}
			}
		});

		// Both branches set text and icon, so a recycled row never keeps the other state: invited
		// rows show the also-invite text with no icon, and others show the invite text with the
		// add icon.
		if (contacts.get(position).isInvite()) {
			holder.add.setText(R.string.also_invite);
			holder.add.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		} else {
			holder.add.setText(R.string.invite);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.invite_add);
			holder.add.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public void setContactListener(ContactListener listener) {
		this.listener = listener;
	}

	public interface ContactListener {
		public void addContact(int positon);
	}

	public void filter(CharSequence s) {
		// The word is stored before filtering starts, so rows bound from now on highlight it; a
		// null s throws on toString here.
		word = s.toString();
		getFilter().filter(s);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Built once and reused.
			filter = new ListFilter<TelContact>(this, contacts) {
				@Override
				public List<TelContact> getFilterList(List<TelContact> es,
						CharSequence cs) {
					List<TelContact> temp = new ArrayList<TelContact>();
					// The number is tested only when the name test fails, so each contact is added
					// at most once.
					for (TelContact contact : es) {
						// String.contains is case-sensitive, so a search for "a" does not match a
						// name containing only "A".
						if (!TextUtils.isEmpty(contact.getName())
								&& (contact.getName().contains(cs) || Cn2Spell
										.cn2FirstSpell(contact.getName())
										.contains(cs))) {
							temp.add(contact);
						} else if (!TextUtils.isEmpty(contact.getNumber())
								&& contact.getNumber().contains(cs)) {
							temp.add(contact);
						}
					}

					return temp;
				}
			};
		}
		return filter;
	}

	static class ViewHolder {
		TextView name;
		TextView number;
		TextView add;
	}
}
