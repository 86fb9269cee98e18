/*
 * Shows a paged list of recommended books fetched from the server and passes item actions to an
 * AddBookListener. onCreateView sets up the handler, the list and its listeners, then requests the
 * first page. Each reply reaches handleMessage, which creates the adapter on the first non-empty
 * page and appends later pages to it. Load-more requests start at the current book count, so each
 * page picks up where the last one ended. The listener comes from an AddBookActivity host when
 * there is one, or from a caller through setBookItemClickListener.
 */
package com.lanvenix.midetec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanvenix.midetec.AddBookActivity;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.listener.SimpleAddBookListener;
import com.lanvenix.midetec.listitem.adapter.AddBookAdapter;
import com.lanvenix.midetec.listitem.listener.AddBookListener;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.util.BitmapHelp;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

public class BookListFragment extends Fragment implements Handler.Callback {

	private static final int GET_BOOKS = 1;

	/**
	 * Sent as ps alongside si, the start index; after a full first page the next request has si 20
	 * and ps 20.
	 */
	private static final int PAGE_SIZE = 20;

	private List<RecommendBook> books = null;
	private MyListView recommendList = null;
	private AddBookAdapter adapter = null;
	private AddBookListener listener = null;
	private Handler handler = null;
	private View view;

	public static BookListFragment instance() {
		BookListFragment fragment = new BookListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler must exist before getBooks runs, because it is passed to NetWorkManager to
		// receive the reply.
		handler = new Handler(this);
		books = new ArrayList<RecommendBook>();
		view = inflater.inflate(R.layout.fragment_book_list, null);
		view.findViewById(R.id.tv_book_title).setVisibility(View.GONE);
		recommendList = (MyListView) view.findViewById(R.id.list);
		FragmentActivity activity = getActivity();
		if (activity instanceof AddBookActivity) {
			setBookItemClickListener(new SimpleAddBookListener(activity,
					((AddBookActivity) activity).getParentEntry()));
		}
		
		setListener();
		
		getBooks(NetWorkConfig.ADD_BOOK_RECOMMEND, GET_BOOKS, 0, true);
		return view;
	}

	private void setListener() {
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at positions beyond the loaded books are ignored.
				if (null != books)
					if (position < books.size())
						listener.tryReadDetail(position, books.get(position));
			}
		});
		recommendList
				.setXListViewListener(new MyListView.IXListViewListener() {
					@Override
					public void onLoadMore() {
						// The next page starts at the number of books already loaded; for example,
						// after two full pages it starts at 40.
						getBooks(
								NetWorkConfig.ADD_BOOK_RECOMMEND,
								GET_BOOKS,
								recommendList == null ? 0 : books
										.size(), false);
					}
				});
	}

	public void setBookItemClickListener(AddBookListener listener) {
		this.listener = listener;
	}

	/**
	 * Wraps the adapter's callbacks. tryRead and addBook are forwarded only when a listener is
	 * set, and the adapter's tryReadDetail does nothing because row clicks are handled in
	 * setListener.
	 */
	private void setBookAdapter(List<RecommendBook> books) {
		adapter = new AddBookAdapter(Apps.getAppContext(), books,
				BitmapHelp.getBitmapUtils(Apps.getAppContext()));
		adapter.setAddBookListener(new AddBookListener() {

			@Override
			public void tryRead(int position, RecommendBook book) {
				if(null != listener){
					listener.tryRead(position, book);
				}
			}

			@Override
			public void addBook(int position, RecommendBook book) {
				if(null != listener){
					// The row is found by its position tag and is shown as added before the
					// listener is told; a row that is not currently in the list is skipped.
					View view = recommendList.findViewWithTag(Integer.valueOf(position));
					if(null != view)
						view.setBackgroundResource(R.drawable.add_book_press_selector);
					listener.addBook(position, book);
				}
			}

			@Override
			public void tryReadDetail(int position, RecommendBook book) {
			}
		});
		recommendList.setAdapter(adapter);
		recommendList.setPullLoadEnable(true);
	}

	/**
	 * Builds the si and ps parameters and starts a GET request whose reply goes to handler;
	 * without a network it shows a toast and ends the load-more state.
	 */
	private void getBooks(String action, final int what, int startIndex,
			boolean showProgress) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("si", String.valueOf(startIndex));
		params.put("ps", String.valueOf(PAGE_SIZE));
		new NetWorkManager(Apps.getAppContext(), action, handler, what, params,
				NetWorkManager.GET_REQUEST, showProgress, null) {

			@Override
			public void noNetWork() {
				ToastUtils.showToast(R.string.network_error);
				recommendList.stopLoadMore();
			}

		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The reply is parsed as a JSON array of RecommendBook whatever msg.what is; a null or
		// empty result leaves the list unchanged.
		List<RecommendBook> temp = JsonUtils.getArray(
				String.valueOf(msg.obj), RecommendBook.class);
		if (null != temp && temp.size() > 0) {
			if (null != adapter) {
				adapter.addAllItems(temp);
			} else {
				// The adapter is created once, on the first non-empty page, with this list as its
				// data.
				books = temp;
				setBookAdapter(books);
			}
		}
		// The load-more state is stopped for every reply, including an empty one.
		recommendList.stopLoadMore();
		return false;
	}
}
