/*
 * Lists either Bookmark objects or book chapters in one row layout, a title beside a fixed circle
 * image. The constructor picks the mode: a non-null bookmark list makes every method read
 * bookmarks, otherwise they read chapters. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.BookChapter;

import java.util.List;

import org.geometerplus.fbreader.library.Bookmark;

public class BookMarkAdapter extends BaseAdapter {

	private ViewHolder holder;
	private Context context;
	private List<BookChapter> chapters;
    private List<Bookmark> bookMarks;

	public BookMarkAdapter(Context context, List<Bookmark> bookMarks) {
		this.context = context;
		this.bookMarks = bookMarks;
	}
	
	/**
	 * The trailing varargs gives this constructor a signature distinct from the one above, since
	 * both list types erase to List. Its values are ignored, and chapter mode follows because
	 * bookMarks stays null.
	 */
	public BookMarkAdapter(Context context, List<BookChapter> chapters, boolean...booleans) {
		this.context = context;
		this.chapters = chapters;
	}
	
	@Override
	public int getCount() {
		// bookMarks decides the mode; in chapter mode, chapters must not be null.
		if(bookMarks != null){
			return bookMarks.size();
		}
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		if(bookMarks != null){
			return bookMarks.get(position);
		}
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.book_mark_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_book_mark_item_info);
			holder.flag = (ImageView) convertView.findViewById(R.id.circle);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		String s = null;
		// A chapter row shows its title, a bookmark row its text.
		if(bookMarks == null){
			s = chapters.get(position).getTitle();
		}else{
			s = bookMarks.get(position).getText();
		}
		holder.title.setText(s);
		holder.flag.setBackgroundResource(R.drawable.bookmark_circle);
		return convertView;
	}

	static class ViewHolder {
		ImageView flag;
		TextView title;
	}
}
