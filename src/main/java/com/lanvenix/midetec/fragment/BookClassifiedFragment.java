/*
 * Sets up each category view in the classified container so that a click opens a search for that
 * category. The click builds a SearchBookFragment with an add-book listener, sets the activity's
 * search title, passes the query as an argument and swaps the fragment into the add-book
 * container.
 */
package com.lanvenix.midetec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenix.midetec.AddBookActivity;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.listener.SimpleAddBookListener;
import com.lanvenix.midetec.ui.BookClassifiedView;
import com.lanvenix.midetec.util.FragmentUtils;

public class BookClassifiedFragment extends Fragment {

	public static BookClassifiedFragment instance() {
		BookClassifiedFragment fragment = new BookClassifiedFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_classified, null);
		ViewGroup viewGroup = (ViewGroup) view
				.findViewById(R.id.ll_classified_container);
		// Only direct children of the container that are BookClassifiedView get a listener; other
		// children are skipped.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof BookClassifiedView) {
				((BookClassifiedView) child)
						.setClassifiedListener(new BookClassifiedView.ClassifiedListener() {

							@Override
							public void classifiedClick(String classified) {

								SearchBookFragment bookList = SearchBookFragment
										.instance();
								// The host must be AddBookActivity, since both this cast and the
								// one used for the title depend on it.
								AddBookActivity activity = (AddBookActivity) getActivity();
								bookList.setBookItemClickListener(new SimpleAddBookListener(
										activity, activity.getParentEntry()));
								Bundle bundle = new Bundle();
								((AddBookActivity) getActivity())
										.setSearchTitle(classified);
								// The category is prefixed with tags:, so Fiction becomes
								// tags:Fiction, which SearchBookFragment then sends as its q
								// parameter.
								bundle.putString("searchWord", "tags:"
										+ classified);
								bookList.setArguments(bundle);
								// The true flag is passed to FragmentUtils together with the
								// container id and the new list fragment.
								FragmentUtils.switchFragment(getActivity(),
										R.id.fg_add_book, bookList, true);
							}
						});
			}
		}
		return view;
	}

}
