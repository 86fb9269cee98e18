/*
 * Stores one search term as a row of the searchword table. doInit reads it back from a cursor
 * after the Base superclass has read its own columns, and processContentValues writes the word
 * column for storage.
 */
package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvenix.midetec.database.domain.base.Base;

public class SearchWord extends Base {
    public static final String TABLE_NAME = "searchword";
    public static final String WORD = "word";

    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }


    @Override
    protected void doInit(Cursor cursor) {
        super.doInit(cursor);
        // super.doInit runs first so that Base fills its shared fields before this class reads the
        // word column by name.
        word = cursor.getString(cursor.getColumnIndex(WORD));
    }

    @Override
    protected void processContentValues(ContentValues values) {
        put(values, WORD, word);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
