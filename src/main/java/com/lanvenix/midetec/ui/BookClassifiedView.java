/*
 * Compound view that shows a titled set of category icons and names, configured from XML
 * attributes, and reports a tapped icon as its category name. The constructor inflates the layout
 * into itself, fills child i of the container from entry i of two string arrays and records each
 * icon in the order it is found. onClick maps the tapped icon back to a name and hands it to the
 * listener registered with setClassifiedListener.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.util.SmsMResource;

import java.util.ArrayList;
import java.util.List;

public class BookClassifiedView extends LinearLayout implements View.OnClickListener{
	/**
	 * Icon views in the order they were found. Their list positions are used as indexes into
	 * classifieds.
	 */
	private List<View> icons = null;
	private String[] classifieds = null;
	private ClassifiedListener listener = null;

	public BookClassifiedView(Context context) {
		this(context, null);
	}
	
	public BookClassifiedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.BookClassifiedView);
		LayoutInflater.from(context).inflate(R.layout.book_classified_item,
				this, true);
		icons = new ArrayList<View>();
		// label
		TextView label = (TextView)findViewById(R.id.tv_classified_title);
		if (label != null) {
			label.setText(typedArray.getString(R.styleable.BookClassifiedView_title_text));
			label.setTextColor(typedArray.getColor(R.styleable.BookClassifiedView_title_color, getResources().getColor(android.R.color.darker_gray)));
		}
		// classified names and icons
		int classifiedsResId = typedArray.getResourceId(R.styleable.BookClassifiedView_classified_array, -1);
		int iconsResId = typedArray.getResourceId(R.styleable.BookClassifiedView_classified_res, -1);
		if (-1 != classifiedsResId && -1 != iconsResId) {
			classifieds = context.getResources().getStringArray(classifiedsResId);
			// This local shadows the field, which is why the loop adds to this.icons. Both arrays
			// need an entry for every index of a container child that is a group.
			String[] icons = context.getResources().getStringArray(iconsResId);
			
			ViewGroup cls_container = (ViewGroup)findViewById(R.id.ll_classified_container);
			for (int i = 0; i < cls_container.getChildCount(); i++) {
				View temp = cls_container.getChildAt(i);
				if (temp instanceof ViewGroup) {
					ViewGroup linearLayout = (ViewGroup)temp;
					for (int j = 0; j < linearLayout.getChildCount(); j++) {
						View item = linearLayout.getChildAt(j);
						if (item instanceof ImageView) {
							((ImageView)item).setImageResource(SmsMResource.getDrawableId(icons[i]));
							item.setOnClickListener(this);
							this.icons.add(item);
						} else  if (item instanceof TextView) {
							((TextView)item).setText(classifieds[i]);
						}
					}
				}
			}
		}
		typedArray.recycle();
	}

	@Override
	public void onClick(View v) {
		if (null != icons && icons.size() > 0) {
			// The list position equals the row index only when every container child is a group
			// holding exactly one ImageView. Otherwise the name looked up belongs to a different
			// row.
			int position = icons.indexOf(v);
			String classified = classifieds[position];
			// Empty names are not reported.
			if (null != listener && !TextUtils.isEmpty(classified)) {
				listener.classifiedClick(classified);
			}
		}
		
	}
	
	public interface ClassifiedListener {
		void classifiedClick(String classified);
	}
	
	public void setClassifiedListener(ClassifiedListener listener) {
		this.listener = listener;
	}
}
