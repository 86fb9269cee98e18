// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;

/**
 * The engine's own texts, looked up by a path of keys, e.g.
 * {@code resource("tocView").getResource("readText").getValue()}. Only the texts the app shows
 * are held; an unknown key gives a resource whose value is the key itself.
 */
public final class ZLResource {
    private static final ZLResource ourRoot = new ZLResource("");

    static {
        final ZLResource tocView = ourRoot.add("tocView", null);
        tocView.add("expandTree", "展开");
        tocView.add("collapseTree", "收起");
        tocView.add("readText", "阅读正文");
        final ZLResource errorMessage = ourRoot.add("errorMessage", null);
        errorMessage.add("cannotOpenBook", "无法打开书籍");
    }

    public static ZLResource resource(String key) {
        return ourRoot.getResource(key);
    }

    public final String Name;
    private String myValue;
    private final HashMap<String, ZLResource> myChildren = new HashMap<String, ZLResource>();

    private ZLResource(String name) {
        Name = name;
    }

    private ZLResource add(String key, String value) {
        final ZLResource child = new ZLResource(key);
        child.myValue = value;
        myChildren.put(key, child);
        return child;
    }

    public ZLResource getResource(String key) {
        final ZLResource child = myChildren.get(key);
        return child != null ? child : new ZLResource(key);
    }

    /**
     * @return the text, or the key when this resource holds no text
     */
    public String getValue() {
        return myValue != null ? myValue : Name;
    }
}
