/*
 * Feeds a bookshelf GridView with file and folder cells taken from ListViewItem rows, each of
 * which builds its own cell view. File cells show a cover or name, a share mark, and a progress
 * ring while a download runs in DownManager. To update progress without rebinding, progressMap
 * records which grid positions show each downloading book: getView clears a position from every
 * set and processProgressMap adds it back, and the download callbacks find those cells among the
 * grid's visible children. On success the matching entries are marked downloaded with the file
 * path and the download leaves DownManager.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.DownLoadingFile;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.listener.DownListener;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.service.DownManager;
import com.lanvenix.midetec.ui.CircleProgress;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.domain.BookType;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookListAdapter extends BaseAdapter {

	protected static final String TAG = "BookListAdapter";
	private Context context = null;
	/**
	 * Used to map list positions to on-screen cells when download callbacks arrive.
	 */
	private GridView bookRack = null;
	private List<ListViewItem> bookItems = null;
	/**
	 * Scratch holders shared across getView calls; each bind reads the one from the cell's tag
	 * before using it.
	 */
	private FolderViewHolder folderHolder = null;
	private FileViewHolder fileHolder = null;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Folder backgrounds indexed by an entry's color, 0 to 4.
	 */
	private int[] colorRes = null;

	// book id -> list positions showing a download in progress
	private Map<String, Set<Integer>> progressMap = null;

	/**
	 * Type values must stay below ITEM_COUNT, since the adapter framework expects view types from
	 * 0 to getViewTypeCount() - 1; type 0 goes unused.
	 */
	public static final int FILE_ITEM_TYPE = 1;
	public static final int FOLDER_ITEM_TYPE = 2;
	public static final int ITEM_COUNT = 3;

	public BookListAdapter(Context context, List<ListViewItem> bookItems,
			GridView bookRack, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.bookRack = bookRack;
		this.bookItems = bookItems;
		this.bitmapUtils = bitmapUtils;
		colorRes = new int[] { R.drawable.desktop_folder2, R.drawable.desktop_folder3,
				R.drawable.desktop_folder1, R.drawable.desktop_folder4, R.drawable.desktop_folder5 };
		progressMap = new HashMap<String, Set<Integer>>();
	}

	@Override
	public int getCount() {
		return bookItems.size();
	}

	@Override
	public Object getItem(int position) {
		return bookItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewItem item = bookItems.get(position);
		// The position now shows this item, so it leaves the positions recorded for every book.
		for (Set<Integer> positions : progressMap.values()) {
			positions.remove(position);
		}

		// A new cell is built by the item itself; recycled cells come only from the same view
		// type, so the holder in the tag matches the switch below.
		if (convertView == null) {
			convertView = item.getView(context);
			switch (item.type()) {
			case BookListAdapter.FILE_ITEM_TYPE:
				fileHolder = new FileViewHolder();
				fileHolder.fileIcon = (RelativeLayout) convertView
						.findViewById(R.id.rl_file_icon);
				fileHolder.fileName = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				fileHolder.fileShare = (ImageView) convertView
						.findViewById(R.id.tv_file_share);
				fileHolder.round = (CircleProgress) convertView.findViewById(R.id.rp_file_item_rate);
				fileHolder.block = (ImageView) convertView
						.findViewById(R.id.iv_book_down);
				convertView.setTag(fileHolder);
				break;
			case BookListAdapter.FOLDER_ITEM_TYPE:
				folderHolder = new FolderViewHolder();
				folderHolder.folder = (RelativeLayout) convertView
						.findViewById(R.id.rl_folder_container);
				folderHolder.folderName = (TextView) convertView
						.findViewById(R.id.tv_folder_name);
				convertView.setTag(folderHolder);
				break;
			default:
				break;
			}
		}
		final Entry entry = (Entry) item.getValue();
		switch (item.type()) {
		case BookListAdapter.FILE_ITEM_TYPE:
			fileHolder = (FileViewHolder) convertView.getTag();
			// A file counts as downloaded if its flag is 1 or a file exists at its path; then the
			// ring and the block image are hidden.
			boolean isDownloaded = 1 == entry.getDownloaded() || FileUtils.isFileExist(entry.getPath());
			fileHolder.round.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
			fileHolder.block.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
			setEntryCover(fileHolder, entry);
			// Only a book with a running download in DownManager is recorded in progressMap and
			// gets a listener.
			if (DownManager.getInstance().contains(entry.getBid())) {
				fileHolder.fileShare.setVisibility(View.GONE);
				final DownLoadingFile downFile = DownManager.getInstance()
						.getListener(entry.getBid());
				processProgressMap(position,entry);
				// The saved byte count is copied onto the ring only while its max is not 100.
				if(100 != fileHolder.round.getMax()){
					fileHolder.round.setProgress((int)downFile.getCurrent());
				}
				// Each bind sets a new listener on the download's callback, replacing the last
				// one; it routes by book id, so it updates every visible cell recorded for the
				// book, not only this one.
				downFile.getCallback().setDownListener(new DownListener() {

					@Override
					public void down(long total, long current) {
						downFile.setCurrent(current);
						setProgressRate(current, total, entry.getBid());
					}

					@Override
					public void onSuccess(ResponseInfo<File> reponse) {
						setSuccess(entry.getBid(), reponse);
					}
				});
			}
			// The share mark shows only when scount is above 1.
			fileHolder.fileShare.setVisibility(entry.getScount() <= 1 ? View.GONE : View.VISIBLE);
			break;
		case BookListAdapter.FOLDER_ITEM_TYPE:
			folderHolder = (FolderViewHolder) convertView.getTag();
			folderHolder.folder
					.setBackgroundResource(colorRes[entry.getColor()]);
			folderHolder.folderName.setText(entry.getName());
			break;
		default:
			break;
		}
		return convertView;
	}

	private void setEntryCover(final FileViewHolder holder,
			final Entry entry) {
		// A cover of 0 means no image, so the name shows on white. Otherwise the name stays until
		// the cover loads, then is cleared so the image shows alone; a failed load restores white
		// and the name.
		if (entry.getCover() == 0) {
			fileHolder.fileName.setText(entry.getName());
			holder.fileIcon
					.setBackgroundResource(android.R.color.white);
		} else {
			holder.fileName.setText(entry.getName());
			bitmapUtils.configDefaultLoadingImage(android.R.color.white);
			bitmapUtils.display(holder.fileIcon,
					NetWorkConfig.getMaxImageUrl(entry.getCover()),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							holder.fileName.setText(null);
							container.setBackgroundDrawable(ImageUtils
									.bitmapToDrawable(bitmap));
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							container
									.setBackgroundResource(android.R.color.white);
							holder.fileName.setText(entry.getName());
						}
					});
		}
	}

	/**
	 * Positions accumulate per book id; getView takes a position out of every set before it binds
	 * it again, so a set keeps only positions that still show its book.
	 */
	private void processProgressMap(int position,Entry entry) {
		Set<Integer> positionSet = progressMap.get(entry.getBid());
		if (positionSet == null) {
			positionSet = new HashSet<Integer>();
		}
		positionSet.add(position);
		progressMap.put(entry.getBid(), positionSet);
	}

	private void setProgressRate(final long current, final long total,
			String bid) {
		Logger.i(TAG, "entry:" + bid + "    total:" + total + " current:"
				+ current);
		// Example: with the first visible position at 10, a recorded position 12 maps to child
		// index 2. Off-screen positions are skipped and get the saved count when getView binds
		// them again.
		Set<Integer> tempSet = progressMap.get(bid);
		if (tempSet != null) {
			for (int pos : tempSet) {
				if (pos >= bookRack.getFirstVisiblePosition()
						&& pos <= bookRack.getLastVisiblePosition()) {
					View view = bookRack.getChildAt(pos
							- bookRack.getFirstVisiblePosition());
					Object obj = view.getTag();
					if (obj instanceof FileViewHolder) {
						FileViewHolder holder = (FileViewHolder) obj;
						// A total of -1 leaves the ring's max unchanged.
						if(-1 != total){
							holder.round.setMax((int) total);
						}
						// Progress is written only while the max is not 100 and current is not
						// 100.
						if(100 != holder.round.getMax() && 100 != current){
							holder.round.setProgress((int) current);
						}
					}
				}
			}
		}
	}

	private void setSuccess(String bid,
			ResponseInfo<File> reponse) {
		// With no positions recorded for the book, nothing here runs, including the entry update
		// and the removal from DownManager.
		Set<Integer> tempSet = progressMap.get(bid);
		if (tempSet != null) {
			for (int pos : tempSet) {
				if (pos >= bookRack.getFirstVisiblePosition()
						&& pos <= bookRack.getLastVisiblePosition()) {
					View view = bookRack.getChildAt(pos
							- bookRack.getFirstVisiblePosition());
					// As in setProgressRate, positions now occupied by folder cells are skipped.
					if (view.getTag() instanceof FileViewHolder) {
						FileViewHolder holder = (FileViewHolder) view.getTag();
						holder.round.setVisibility(View.GONE);
						holder.block.setVisibility(View.GONE);
					}
				}
			}
			// Without a result file the path is set to null.
			String filePath =reponse.result == null ? null : reponse.result
					.getAbsolutePath();
			// Every non-folder entry with this book id is marked downloaded, so repeated copies of
			// one book all change; then the download is dropped from DownManager.
			for (ListViewItem item : bookItems) {
				Entry tEntry = (Entry) item.getValue();
				if (tEntry.getType() != BookType.DIR
						&& bid.equals(tEntry.getBid())) {
						tEntry.setDownloaded(1);
						tEntry.setPath(filePath);
				}
			}
			DownManager.getInstance().remove(bid);
		}
	}

	static class FolderViewHolder {
		RelativeLayout folder;
		TextView folderName;
	}

	static class FileViewHolder {
		RelativeLayout fileIcon;
		TextView fileName;
		ImageView fileShare;
		CircleProgress round;
		ImageView block;
	}

	@Override
	public boolean isEnabled(int position) {
		return bookItems.get(position).isEnabled();
	}

	@Override
	public int getItemViewType(int position) {
		return bookItems.get(position).type();
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}
}
