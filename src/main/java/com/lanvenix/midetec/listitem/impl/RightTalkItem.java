/*
 * A chat row for a TalkMessage on the right side: getView inflates R.layout.talk_right_item,
 * getValue returns the message, and type gives TalkAdapter.RIGHT_TALK, which tells it apart from
 * the left-side row.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.TalkMessage;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.TalkAdapter;

public class RightTalkItem implements ListViewItem {
	private TalkMessage message;

	public RightTalkItem(TalkMessage message) {
		this.message = message;
	}

	@Override
	public View getView(Context context) {
		return View.inflate(context, R.layout.talk_right_item, null);
	}

	@Override
	public Object getValue() {
		return message;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int type() {
		return TalkAdapter.RIGHT_TALK;
	}

}
