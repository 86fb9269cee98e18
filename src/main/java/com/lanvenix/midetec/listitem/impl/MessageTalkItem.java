/*
 * A list row for a DynamicMessage drawn with R.layout.message_talk_item and typed
 * MessageAdapter.MESSAGE_TALK; setMessage swaps the held message and later getValue calls return
 * the new one, so the row object can be kept when its message changes.
 */
package com.lanvenix.midetec.listitem.impl;

import android.content.Context;
import android.view.View;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.MessageAdapter;

public class MessageTalkItem implements ListViewItem {
	private DynamicMessage message;

	public MessageTalkItem(DynamicMessage message) {
		this.message = message;
	}

	@Override
	public View getView(Context context) {
		return View.inflate(context, R.layout.message_talk_item, null);
	}

	public void setMessage(DynamicMessage message) {
		this.message = message;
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
		return MessageAdapter.MESSAGE_TALK;
	}
}
