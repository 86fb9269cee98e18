// Stand-in for the reading engine: written from this app's calls only.
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvenix.midetec.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/**
 * Shows a tree in a list: the root's descendants, a node's children only while the node is
 * open. The adapter puts itself on the list, with its item click and context menu listeners.
 * A click on a node with children opens or closes it. Subclasses draw the rows and make the
 * context menu.
 */
public abstract class ZLTreeAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
    private final ListView myParent;
    private final ZLTree<?> myTree;
    private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
    private final ArrayList<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

    protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
        myParent = parent;
        myTree = tree;
        myOpenItems.add(tree);
        collectItems();
        parent.setAdapter(this);
        parent.setOnItemClickListener(this);
        parent.setOnCreateContextMenuListener(this);
    }

    /**
     * Opens the nodes above the item and scrolls the list to it; null does nothing.
     */
    public final void selectItem(ZLTree<?> tree) {
        if (tree == null) {
            return;
        }
        for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
            myOpenItems.add(parent);
        }
        notifyDataSetChanged();
        final int position = myItems.indexOf(tree);
        if (position >= 0) {
            myParent.setSelection(position);
        }
    }

    public final boolean isOpen(ZLTree<?> tree) {
        return myOpenItems.contains(tree);
    }

    /**
     * Opens a closed node with children, or closes an open one.
     *
     * @return false for a node without children, which is left as it is
     */
    protected boolean runTreeItem(ZLTree<?> tree) {
        if (!tree.hasChildren()) {
            return false;
        }
        if (!myOpenItems.remove(tree)) {
            myOpenItems.add(tree);
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Shows the open or closed group icon for a node with children, no icon for a leaf.
     */
    protected final void setIcon(ImageView imageView, ZLTree<?> tree) {
        // Rows are not indented by depth here; FBReader's adapter also pads the icon by the node's
        // level.
        if (tree.hasChildren()) {
            imageView.setImageResource(isOpen(tree) ? R.drawable.ic_list_group_open : R.drawable.ic_list_group_closed);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        collectItems();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    @Override
    public final ZLTree<?> getItem(int position) {
        return myItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        runTreeItem(getItem(position));
    }

    private void collectItems() {
        myItems.clear();
        addVisibleChildren(myTree);
    }

    private void addVisibleChildren(ZLTree<?> tree) {
        for (ZLTree<?> child : tree.subTrees()) {
            myItems.add(child);
            if (myOpenItems.contains(child)) {
                addVisibleChildren(child);
            }
        }
    }
}
