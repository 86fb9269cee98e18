/*
 * Shows folder entries, each with a background, a name and its path as a summary. When a search
 * word is given, the name goes through TextFontUtils to mark the word; otherwise it is set as
 * plain text. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.util.TextFontUtils;

import java.util.List;

public class BookFolderAdapter extends BaseAdapter {

	private Context mContext;
	private String word;
	private List<Entry> mFolders;
	private ViewHolder holder;
	/**
	 * Five folder backgrounds indexed by an entry's color, so a color must be 0 to 4.
	 */
	private int[] colorRes;

	public BookFolderAdapter(Context context, List<Entry> mFolders, String word) {
		this.mContext = context;
		this.mFolders = mFolders;
		this.word = word;
		colorRes = new int[] { R.drawable.desktop_folder2, R.drawable.desktop_folder3,
				R.drawable.desktop_folder1, R.drawable.desktop_folder4, R.drawable.desktop_folder5 };
	}

	@Override
	public int getCount() {
		return mFolders.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.book_move_folder_item,
					null);
			holder.ivFolder = (ImageView) convertView
					.findViewById(R.id.iv_folder);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_folder_name);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.tv_folder_summary);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Entry folder = mFolders.get(position);
		// A cover of -1 gets the plain desktop folder background; any other cover takes the
		// colored one chosen by getColor.
		if (folder.getCover() != -1) {
			holder.ivFolder.setBackgroundResource(colorRes[folder.getColor()]);
		} else {
			holder.ivFolder.setBackgroundResource(R.drawable.folder_desktop);
		}

		// The word is fixed at construction; an empty or null word means no highlighting for any
		// row.
		if (TextUtils.isEmpty(word)) {
			holder.tvName.setText(folder.getName());
		} else {
			TextFontUtils.setSearchFontColor(holder.tvName, folder.getName(),
					word);
		}
		holder.tvSummary.setText(folder.getPath());
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView ivFolder;
		TextView tvName;
		TextView tvSummary;
	}
}
