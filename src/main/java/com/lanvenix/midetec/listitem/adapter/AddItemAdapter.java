/*
 * Lists a fixed set of three add actions, each an icon with a name, in the order of the two arrays
 * built in the constructor. getView reuses rows through a ViewHolder tag and reads both arrays by
 * position.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.R;

public class AddItemAdapter extends BaseAdapter {

	private Context context;
	private ViewHolder holder;
	private int[] icons = null;
	private String[] names = null;

	public AddItemAdapter(Context context) {
		this.context = context;
		icons = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher };
		names = new String[] { "新建文件夹", "添加本地文件夹", "百度云网盘" };
	}

	@Override
	public int getCount() {
		// The count comes from icons, so names must have at least as many entries or getView
		// indexes past its end.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; callers get null and must act on the position, 0 to 2 in
		// array order.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.add_folder_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_add_folder_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.iv_add_folder_title);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(names[position]);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
