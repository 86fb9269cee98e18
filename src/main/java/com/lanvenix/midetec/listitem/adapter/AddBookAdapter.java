/*
 * Binds a list of recommended books to rows with a cover, name, author, intro and two buttons, add
 * and try-read. getView inflates a row once, keeps its child views in a ViewHolder tag, and on
 * each bind fills them from the book at that position. setIcon then fetches the cover through the
 * shared BitmapUtils. Button clicks go to an optional AddBookListener set by setAddBookListener
 * and show a toast either way.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.listitem.listener.AddBookListener;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.PromptManager;

import java.util.List;

public class AddBookAdapter extends BaseAdapter {

	private Context context;
	private List<RecommendBook> recommends;
	private BitmapUtils bitmapUtils;
	private AddBookListener listener;
	
	public AddBookAdapter(Context context, List<RecommendBook> recommends,
			BitmapUtils bitmapUtils) {
		this.context = context;
		// The list is kept by reference, so clearItems and addAllItems also change the caller's
		// list.
		this.recommends = recommends;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return recommends.size();
	}

	@Override
	public Object getItem(int position) {
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearItems() {
		if (recommends != null) {
			recommends.clear();
			notifyDataSetChanged();
		}
	}

	public void addAllItems(List<RecommendBook> books) {
		// Nothing happens if either list is null; otherwise the books are appended after the
		// current rows, keeping their order.
		if (recommends != null && books != null) {
			recommends.addAll(books);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates the layout and looks up its children; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_book_item, null);
			holder = new ViewHolder();
			holder.bookIcon = (ImageView) convertView
					.findViewById(R.id.iv_add_book_icon);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.tv_add_book_name);
			holder.bookAuthor = (TextView) convertView
					.findViewById(R.id.tv_add_book_author);
			holder.bookInfo = (TextView) convertView
					.findViewById(R.id.tv_add_book_info);
			holder.addBook = convertView
					.findViewById(R.id.btn_add_book);
			holder.readBook = convertView
					.findViewById(R.id.btn_read_book);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final RecommendBook book = recommends.get(position);
		// The placeholder is set first because a recycled row may still show the cover of the book
		// it held before, until the new load completes.
		holder.bookIcon.setImageResource(R.drawable.add_book_icon);
		setIcon(holder, position, book);
		holder.bookName.setText(book.getName());
		holder.bookAuthor.setText(book.getAuthor());
		// An empty or null intro shows the no_book_info string instead.
		if(!TextUtils.isEmpty(book.getIntro())){
			holder.bookInfo.setText(book.getIntro());
		}else{
			holder.bookInfo.setText(context.getResources().getString(R.string.no_book_info));
		}
		// The pressed look marks a book already added, read from isAdd on each bind.
		holder.addBook.setBackgroundResource(book.isAdd() ? R.drawable.add_book_press_selector : R.drawable.add_book_selector);
		holder.addBook.setTag(position);
		// New click handlers replace the recycled row's old ones, so each click reports the
		// position and book of this bind.
		holder.addBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click only shows the toast.
				if(listener != null){
					listener.addBook(position, book);
				}
				PromptManager.showToast(context, "添加图书");
			}
		});
		holder.readBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.showToast(context, "试读图书");
				if(listener != null){
					listener.tryRead(position, book);
				}
			}
		});
		return convertView;
	}

	
	private void setIcon(final ViewHolder holder, final int position,
			final RecommendBook book) {
		// The placeholder is set on the shared BitmapUtils before each load, so it applies to this
		// display.
		bitmapUtils.configDefaultLoadingImage(R.drawable.add_book_icon);
		bitmapUtils.display(holder.bookIcon, NetWorkConfig.getSmallImageUrl(book.getCover()), new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				// A failed load falls back to the same placeholder that the row started with.
				container.setImageResource(R.drawable.add_book_icon);
			}
		});
	}

	public void setAddBookListener(AddBookListener listener){
		this.listener = listener;
	}
	
	static class ViewHolder {
		ImageView bookIcon;
		TextView bookName;
		TextView bookAuthor;
		TextView bookInfo;
		View addBook;
		View readBook;
	}
}
