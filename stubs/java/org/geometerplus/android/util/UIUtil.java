// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.android.util;

import android.content.Context;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public final class UIUtil {
    private UIUtil() {
    }

    /**
     * Shows the engine's error text for the key (see {@link ZLResource}, "errorMessage") as a
     * short toast.
     */
    public static void showErrorMessage(Context context, String resourceKey) {
        Toast.makeText(context, ZLResource.resource("errorMessage").getResource(resourceKey).getValue(),
                Toast.LENGTH_SHORT).show();
    }
}
