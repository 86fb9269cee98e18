/*
 * Lists contacts with an icon, a name highlighted by an optional search word, and a checkbox. The
 * adapter registers itself as the ListView's item click listener, so a click toggles the contact
 * in selContacts and redraws, and getView sets each checkbox from that list.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.cache.ImageLoader;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.TextFontUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareContactAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private ViewHolder holder;
	private Context context;
	private List<Contacts> contacts;
	/**
	 * Selected contacts; membership uses List.contains and remove, so it depends on
	 * Contacts.equals, and a toggle never adds the same contact twice.
	 */
	private List<Contacts> selContacts;
	private String word;

	public ShareContactAdapter(Context context, ListView listView, List<Contacts> datas, String word) {
		this.context = context;
		this.contacts = datas;
		this.word = word;
		selContacts = new ArrayList<Contacts>();
		listView.setOnItemClickListener(this);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.share_contact_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_contact_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_filebrowse_checked);
			convertView.setTag(holder);
		}
		Contacts info = contacts.get(position);
		// The holder is read back from the tag on every call, so the shared field points at this
		// row's views whether the view was new or recycled.
		holder = (ViewHolder) convertView.getTag();
		
		ImageLoader.getInstance(context).setImageUrls(holder.icon, NetWorkConfig.getMaxImageUrl(info.getCover()));
		if(TextUtils.isEmpty(word)){
			holder.name.setText(info.getName());
		}else{
			TextFontUtils.setSearchFontColor(holder.name, info.getName(), word);
		}
		// Checkbox state is derived from selContacts rather than stored in the view, so recycled
		// rows show the right state.
		holder.cb.setChecked(selContacts.contains(contacts.get(position)));
		return convertView;
	}
	
	/**
	 * 获取选择框中选择的contact对象
	 */
	public List<Contacts> getSelContacts(){
		// Returns the live list, so later clicks keep changing what the caller holds.
		return selContacts;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (selContacts.contains(contacts.get(position))) {
			selContacts.remove(contacts.get(position));
		} else {
			selContacts.add(contacts.get(position));
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private CheckBox cb;
	}

}
