/*
 * Shared static list of wallpaper asset paths, which Apps fills during startup.
 */
package org.geometerplus.android.fbreader;

import java.util.ArrayList;
import java.util.List;

/**
 * description：背景
 */
public class Walls {
    public static List<String> walls=new ArrayList<>();
}
