package com.lanvenix.midetec.listitem;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the whole list and writes matches back into the adapter's live list, so the live list
 * can shrink and grow again. The whole list is the live list as it is now, plus the elements that
 * the last filtering hid, so rows added to or removed from the live list meanwhile are seen.
 */
public abstract class ListFilter<E> extends Filter {

	private BaseAdapter adapter = null;
	private List<E> es = null;
	private List<E> filterList = null;
	/** The live list as the last filtering left it; null while nothing is hidden. */
	private List<E> shown = null;

	public ListFilter(BaseAdapter adapter, List<E> es) {
		this.adapter = adapter;
		this.es = es;
		// A copy rather than the same list, since publishResults clears es and filtering must
		// still see every element.
		filterList = new ArrayList<E>(es);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = null;
		List<E> all = new ArrayList<E>(es);
		if (shown != null) {
			// In the whole list's order: what is still shown, what the filter hid, then the new.
			all = new ArrayList<E>();
			for (E e : filterList) {
				int i = es.indexOf(e);
				if (i >= 0) {
					all.add(es.get(i));
				} else if (!shown.contains(e)) {
					all.add(e);
				}
			}
			for (E e : es) {
				if (!all.contains(e)) {
					all.add(e);
				}
			}
		}
		filterList = all;
		// An empty snapshot yields null results, and publishResults then leaves the live list
		// untouched.
		if (filterList != null && filterList.size() > 0) {
			result = new FilterResults();
			List<E> t = null;
			if (!TextUtils.isEmpty(constraint)) {
				t = getFilterList(filterList, constraint);
			} else {
				// An empty or null constraint restores the full snapshot.
				t = filterList;
			}
			if (t != null) {
				result.count = t.size();
				result.values = t;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null) {
			es.clear();
			// Zero matches invalidate the data set after clearing instead of notifying a change.
			if (results.count == 0) {
				adapter.notifyDataSetInvalidated();
			} else {
				es.addAll((List<E>) results.values);
				adapter.notifyDataSetChanged();
			}
			shown = TextUtils.isEmpty(constraint) ? null : new ArrayList<E>(es);
		}
	}

	public abstract List<E> getFilterList(List<E> es, CharSequence constraint);
}
