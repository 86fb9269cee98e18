/*
 * Builds a two-page pager, holding a recommended-book list and a category page, with two title
 * tabs that follow and switch the page. The pager adapter, the tabs and their listeners are set up
 * only when the host is AddBookActivity. In that case the recommended list gets an add-book
 * listener tied to the activity's parent entry. Tab index i matches pager page i, so a page change
 * restyles the tabs and a tab click selects its page.
 */
package com.lanvenix.midetec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.midetec.AddBookActivity;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.listener.SimpleAddBookListener;
import com.lanvenix.midetec.listitem.adapter.AddBookPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddBookFragment extends Fragment {

	private ViewPager pager = null;
	private List<TextView> tabs = null;

	public static AddBookFragment instance() {
		AddBookFragment fragment = new AddBookFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_add_book, null);
		pager = (ViewPager) view.findViewById(R.id.vp_book_type);

		BookListFragment recommendBookFragment = BookListFragment.instance();
		FragmentActivity activity = getActivity();
		// Under any other host the pager gets no adapter and tabs stays null, so setPagerListener
		// must run only inside this branch.
		if (activity instanceof AddBookActivity) {
			recommendBookFragment.setBookItemClickListener(new SimpleAddBookListener(
					activity, ((AddBookActivity) activity).getParentEntry()));
			pager.setAdapter(new AddBookPagerAdapter(getChildFragmentManager(),
					new Fragment[] { recommendBookFragment,
							BookClassifiedFragment.instance() }));
			tabs = new ArrayList<TextView>();
			tabs.add((TextView) view.findViewById(R.id.tv_recommends_title));
			tabs.add((TextView) view.findViewById(R.id.tv_classify_title));
			setPagerListener();
		}
		return view;
	}

	private void setPagerListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the tab at the selected position gets the pressed background and the title
				// colour, and the others are reset; for example, selecting page 1 highlights the
				// classify tab and greys the recommend tab.
				for (int i = 0; i < tabs.size(); i++) {
					tabs.get(i).setBackgroundResource(
							i == position ? R.drawable.tab_press_selector
									: R.drawable.tab_selector);
					tabs.get(i).setTextColor(
							i == position ? getResources().getColor(
									R.color.title_color) : getResources()
									.getColor(android.R.color.darker_gray));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// indexOf gives the clicked tab's place in tabs, which is also its page index;
					// -1 means the view is not one of the tabs.
					int index = tabs.indexOf(v);
					if (-1 != index) {
						pager.setCurrentItem(index);
					}
				}
			});
		}
	}
}
