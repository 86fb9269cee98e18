package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

/**
 * 聊天消息
 *
 * Common part of the chat rows (PMessage, ThreadMessage): the message text, kept in the
 * "content" column of each subclass's table. Subclasses add their own columns, name the table,
 * and say whose name and cover the chat view shows next to the text.
 */
public abstract class TalkMessage extends Base {
    public static final String CONTENT = "content";

    protected String content;

    public TalkMessage() {
    }

    @Override
    protected void doInit(Cursor c) {
        super.doInit(c);
        // Each subclass's table must have a content column, because it is looked up by name.
        content = c.getString(c.getColumnIndex(CONTENT));
    }

    @Override
    protected void processContentValues(ContentValues values) {
        // A subclass that overrides this must call super, or the content column is not written.
        put(values, CONTENT, content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Name shown next to the message.
     */
    public abstract String getName();

    /**
     * Cover id of the avatar shown next to the message; 0 (and -1 on the left side) means none.
     */
    public abstract int getCover();
}
