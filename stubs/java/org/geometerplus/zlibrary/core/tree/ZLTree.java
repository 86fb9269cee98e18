// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a tree; a node made with a parent is added as that parent's last child.
 */
public abstract class ZLTree<T extends ZLTree<T>> {
    public final T Parent;
    public final int Level;
    private final ArrayList<T> mySubTrees = new ArrayList<T>();

    /** Makes a root. */
    protected ZLTree() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        if (parent != null) {
            Level = parent.Level + 1;
            ((ZLTree<T>) parent).mySubTrees.add((T) this);
        } else {
            Level = 0;
        }
    }

    public final boolean hasChildren() {
        return !mySubTrees.isEmpty();
    }

    /**
     * @return the children in the order they were added (read-only)
     */
    public final List<T> subTrees() {
        return Collections.unmodifiableList(mySubTrees);
    }
}
