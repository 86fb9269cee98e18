/*
 * A list row that builds its own view and reports its enabled state, value and view type.
 */
package com.lanvenix.midetec.listitem;

import android.content.Context;
import android.view.View;

public interface ListViewItem {
	boolean isEnabled();

	View getView(Context context);
	
	Object getValue();
	
    int type();
}
