/*
 * Changes which fragment is visible through an activity's support FragmentManager. It either hides
 * one fragment and shows or adds another, or adds or shows a single fragment, optionally on the
 * back stack.
 */
package com.lanvenix.midetec.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void switchFragment(FragmentActivity activity,
            final Fragment from, final int container, Fragment to) { 
    	FragmentManager manager = activity.getSupportFragmentManager();
    	// Nothing happens unless the manager already lists to; from is hidden in the same
    	// transaction.
    	if (manager.getFragments().contains(to)) {
            FragmentTransaction trans = manager.beginTransaction();  
            if (!to.isAdded()) {  
                trans.hide(from).add(container, to).commit();  
            } else {  
                trans.hide(from).show(to).commit();  
            } 
		} 
    }
    public static void switchFragment(FragmentActivity activity, int container, Fragment to, boolean isBack) { 
    	FragmentManager manager = activity.getSupportFragmentManager();
    	FragmentTransaction trans = manager.beginTransaction();  
    	if (!to.isAdded()) {
    		if (isBack) {
    			// Only a fresh add is recorded on the back stack; showing an added fragment is
    			// not, and no other fragment is hidden.
    			trans.addToBackStack(null);
    		}
    		trans.add(container, to).commit();  
    	} else {  
    		trans.show(to).commit();  
    	} 
    }
}
