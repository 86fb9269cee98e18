/*
 * Helper, not a view itself, that fills a GridView with one swatch per background resource id and
 * keeps a single swatch marked as checked. show() builds every swatch view up front, then attaches
 * the click handler, then the adapter, which only hands back the prebuilt views. A tap on a
 * different cell moves the check image and tells the listener the old and new index.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ColorView {

	protected static final String TAG = "ColorView";
	
	private CheckChangeListener listener;
	private int currentIndex;
	private List<Integer> colors;
	private GridView colorView;
	private int layoutID;
	private int checkId, unCheckId;
	private List<View> colorItems;
	private Context context;

	/**
	 * Leaves currentIndex and checkId at 0. Since checkId has no setter, a swatch built this way
	 * never shows a check image.
	 */
	public ColorView(Context context,GridView colorView,List<Integer> colors,int layoutID){
		this.context = context;
		this.colors =colors;
		this.colorView = colorView;
		this.layoutID = layoutID;
	}

	public ColorView(Context context,GridView colorView,int currentIndex, List<Integer> colors,
			int layoutID, int checkId) {
		this.context = context;
		this.colors = colors;
		this.colorView = colorView;
		this.layoutID = layoutID;
		this.checkId = checkId;
		this.currentIndex = currentIndex;
	}

	public void show(){
		initData();
		setListener();
		setAdapter();
	}


	private class MyColorItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			colorItems.get(position).setBackgroundResource(colors.get(position));
			return colorItems.get(position);
		}

	}

	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.listener = checkChangeListener;
	}

	/**
	 * colors must be non-empty with currentIndex inside it, and layoutID must contain
	 * iv_color_check. Otherwise the get or findViewById chain below fails.
	 */
	private void initData() {
		// Resource 0 makes setBackgroundResource clear the check image's background.
		unCheckId = 0;
		colorItems = new ArrayList<View>(colors.size());
		for (int i = 0; i < colors.size(); i++) {
			View view = View.inflate(context, layoutID, null);
			view.setBackgroundResource(colors.get(i));
			colorItems.add(view);
		}
		colorItems.get(currentIndex).findViewById(R.id.iv_color_check)
				.setBackgroundResource(checkId);
	}

	private void setListener() {
		colorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, with currentIndex 2, a tap on cell 4 clears the check on 2, sets it
				// on 4, reports (view 4, 2, 4) and then stores 4. A second tap on 4 does nothing.
				if (currentIndex != position) {
					Logger.i(TAG, "当前:"+position+" currentIndex:"+currentIndex);
					colorItems.get(currentIndex).findViewById(R.id.iv_color_check)
							.setBackgroundResource(unCheckId);
					colorItems.get(position).findViewById(R.id.iv_color_check)
							.setBackgroundResource(checkId);
					if (listener != null) {
						listener.checkChange(colorItems.get(position),currentIndex,position);
					}
					currentIndex = position;
				}
			}
		});
	}
	
	private void setAdapter(){
		colorView.setAdapter(new MyColorItemAdapter());
	}

	public interface CheckChangeListener {
		public void checkChange(View view,int oldIndex,int newIndex);
	}

}
