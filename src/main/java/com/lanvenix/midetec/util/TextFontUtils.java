/*
 * Colours part of a TextView's text with spans. A search hit is marked with black text and,
 * optionally, a red background. An index range is coloured with a given colour.
 */
package com.lanvenix.midetec.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextFontUtils {
	/**
	 * 设置搜索关键字字体颜色
	 * 
	 * @param tv
	 * @param name
	 *            需要匹配文本
	 * @param searchRes
	 *            要搜索的关键字
	 * @param showBG
	 *            是否显示关键字背景
	 */
	public static void setSearchFontColor(TextView tv, String name,
			String searchRes, boolean showBG) {
		if (!TextUtils.isEmpty(name)) {
			// If the keyword is not in name itself, it is looked up in Cn2Spell's first-letter
			// spelling of name. That index is then applied to name. Example: name "abc" with
			// searchRes "bc" gives start 1 and spans [1, 3).
			int start = name.indexOf(searchRes);
			if (-1 == start) {
				String firstSpell = Cn2Spell.cn2FirstSpell(name);
				start = firstSpell.indexOf(searchRes);
			}
			// With no match, the plain text is set without spans. An empty name leaves the
			// TextView untouched.
			if (-1 == start) {
				tv.setText(name);
				return;
			}

			SpannableStringBuilder style = new SpannableStringBuilder(name);
			style.setSpan(new ForegroundColorSpan(Color.BLACK), start, start
					+ searchRes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (showBG) {
				style.setSpan(new BackgroundColorSpan(Color.RED), start, start
						+ searchRes.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}

	public static void setSearchFontColor(TextView tv, String name,
			String searchRes) {
		setSearchFontColor(tv, name, searchRes, true);
	}
	
	/**
	 *  设置TextView中文字的颜色
	 * @param view
	 * @param startIndex
	 * @param endIndex
	 * @param color
	 */
	public static void setWordColor(TextView view, int startIndex, int endIndex, int color){
		// endIndex is exclusive. Rebuilding from getText().toString() drops any spans already on
		// the view, such as those from setSearchFontColor.
		if (startIndex > endIndex || endIndex < 0) {
			throw new IllegalArgumentException("角标参数异常!");
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder(view.getText().toString());
			style.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(style);
		}
	}
}
