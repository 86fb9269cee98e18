/*
 * Runs a paged book search and lists the results under a title that shows their count. The query
 * comes from the searchWord argument, which must be set before the fragment creates its view. Each
 * request sends si and ps, and also q when the word is non-empty. handleMessage appends each page
 * to the adapter, which is made on the first non-empty page. It then sets the title to the total
 * count or to a not-found text, and enables load-more only after a full page. Row clicks and
 * adapter actions go to the AddBookListener given through setBookItemClickListener.
 */
package com.lanvenix.midetec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.listitem.adapter.AddBookAdapter;
import com.lanvenix.midetec.listitem.listener.AddBookListener;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.util.BitmapHelp;
import com.lanvenix.midetec.util.InputMethodUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.TextFontUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

public class SearchBookFragment extends Fragment implements Handler.Callback {

	private static final int SEARCH_TAG = 1;

	private static final int PAGE_SIZE = 20;

	private List<RecommendBook> books = null;
	private TextView title = null;
	private MyListView bookList = null;
	private AddBookAdapter adapter = null;
	private AddBookListener listener = null;
	private String searchWord = null;
	private Handler handler = null;

	public static SearchBookFragment instance() {
		SearchBookFragment fragment = new SearchBookFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler must exist before getBooks runs, because NetWorkManager sends the reply to
		// it.
		handler = new Handler(this);
		View view = inflater.inflate(R.layout.fragment_book_list, null);
		title = (TextView) view.findViewById(R.id.tv_book_title);
		bookList = (MyListView) view.findViewById(R.id.list);
		books = new ArrayList<RecommendBook>();
		// Without arguments searchWord stays null, and requests are then sent without q.
		if (null != getArguments()) {
			searchWord = getArguments().getString("searchWord");
		}
		// getBooks uses title and handler, so both must be set before this call.
		getBooks(NetWorkConfig.ADD_BOOK_SEARCH, SEARCH_TAG, 0, searchWord, true);
		setListener();
		return view;
	}

	private void setListener() {
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null != listener && null != books)
					if (position < books.size())
						listener.tryReadDetail(position, books.get(position));
			}
		});
		bookList.setXListViewListener(new MyListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// The next page starts at the number of books already listed; for example, after
				// one full page it starts at 20.
				getBooks(NetWorkConfig.ADD_BOOK_SEARCH, SEARCH_TAG,
						books == null ? 0 : books.size(), searchWord, false);
			}
		});
	}

	private void getBooks(String action, final int what, int startIndex,
			String searchWord, boolean showProgress) {
		// The title is cleared while a request is pending, and handleMessage fills it again when
		// the reply arrives.
		title.setText(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("si", String.valueOf(startIndex));
		params.put("ps", String.valueOf(PAGE_SIZE));
		if (!TextUtils.isEmpty(searchWord)) {
			params.put("q", searchWord);
		}
		new NetWorkManager(Apps.getAppContext(), action, handler, what, params,
				NetWorkManager.GET_REQUEST, showProgress, null) {

			@Override
			public void noNetWork() {
				ToastUtils.showToast(R.string.network_error);
				bookList.stopLoadMore();
			}

		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that comes after the fragment has left its screen is dropped.
		if (!isAdded()) {
			return false;
		}
		// Only SEARCH_TAG replies with a body are parsed; any other reply just ends the load-more
		// state.
		if (SEARCH_TAG == msg.what) {
			if (null != msg.obj) {
				List<RecommendBook> temp = JsonUtils.getArray(
						String.valueOf(msg.obj), RecommendBook.class);
				if (null != temp && temp.size() > 0) {
					// The soft keyboard is hidden only when the search returns at least one book.
					InputMethodUtils.hideSoftInput(getActivity());
					if (null != adapter) {
						adapter.addAllItems(temp);
					} else {
						books = temp;
						setBookAdapter(books);
					}
				}
				// An empty page after full ones leaves the count of the books listed.
				if (null != adapter) {
					String info = getString(R.string.search_book_info);
					// The %c marker in the resource text is replaced by the total count; with 25
					// books, 25 stands in its place.
					title.setText(info.replace("%c",
							String.valueOf(books.size())));
					// Colours the characters from index 4 up to 4 plus the count's digit count;
					// for 25 that is indexes 4 to 6. This relies on %c sitting at index 4 of the
					// resource text.
					TextFontUtils.setWordColor(title, 4, 4
							+ String.valueOf(books.size()).length(),
							getResources().getColor(R.color.title_color));
				} else {
					title.setText(R.string.sorry_not_find);
				}
				// The latest page decides load-more: a page of 20 enables it, while a shorter or
				// empty page disables it, so a page of 13 results ends paging.
				showLoadMore(temp);
			}
		}
		// Reached for every reply while the fragment is added, whatever its what value.
		bookList.stopLoadMore();
		return false;
	}

	public void setBookItemClickListener(AddBookListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the adapter over the first page and forwards tryRead and addBook to the listener
	 * when one is set; the adapter's tryReadDetail is ignored, because row clicks handle it.
	 */
	private void setBookAdapter(List<RecommendBook> books) {
		adapter = new AddBookAdapter(Apps.getAppContext(), books,
				BitmapHelp.getBitmapUtils(Apps.getAppContext()));
		adapter.setAddBookListener(new AddBookListener() {

			@Override
			public void tryRead(int position, RecommendBook book) {
				if (null != listener) {
					listener.tryRead(position, book);
				}
			}

			@Override
			public void addBook(int position, RecommendBook book) {
				if (null != listener) {
					// The row is found by its position tag and is shown as added before the
					// listener is told; a row that is not currently in the list is skipped.
					View view = bookList.findViewWithTag(Integer
							.valueOf(position));
					if (null != view)
						view.setBackgroundResource(R.drawable.add_book_press_selector);
					listener.addBook(position, book);
				}
			}

			@Override
			public void tryReadDetail(int position, RecommendBook book) {

			}
		});
		bookList.setAdapter(adapter);
		// The size of the first page sets whether load-more is offered.
		showLoadMore(books);
	}

	/**
	 * Offers load-more only when the given page holds at least PAGE_SIZE books; a null page
	 * disables it.
	 */
	private void showLoadMore(List<RecommendBook> books) {
		if (books != null) {
			if (books.size() >= PAGE_SIZE) {
				bookList.setPullLoadEnable(true);
			} else {
				bookList.setPullLoadEnable(false);
			}
		} else {
			bookList.setPullLoadEnable(false);
		}
	}
}
