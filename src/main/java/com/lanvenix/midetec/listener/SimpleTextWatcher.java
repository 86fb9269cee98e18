/*
 * Shows a delete icon only while the watched text is non-empty, and clears the EditText when the
 * icon is clicked.
 */
package com.lanvenix.midetec.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class SimpleTextWatcher implements TextWatcher {

    private EditText editor = null;
    private ImageView delete = null;

    public SimpleTextWatcher(EditText editor, ImageView delete) {
        this.editor = editor;
        this.delete = delete;

        // The icon is dereferenced here and on every text change, so a null icon throws
        // NullPointerException.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SimpleTextWatcher.this.editor != null) {
                    // Clearing the text fires onTextChanged on this watcher if it is attached to
                    // the editor, which then hides the icon.
                    SimpleTextWatcher.this.editor.setText(null);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: typing "a" makes the icon VISIBLE; deleting it back to "" sets it to GONE.
        delete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
