/*
 * Prints the current time through DateUtils, the screen width in pixels, and UnitUtils' result for
 * 80, for manual inspection on a device.
 */
package com.lanvenix.midetec.test;

import android.content.Context;
import android.test.AndroidTestCase;

import com.lanvenix.midetec.util.DateUtils;
import com.lanvenix.midetec.util.UnitUtils;

/**
 * Extends Android官方Test类
 */
public class NetWorkTest extends AndroidTestCase{
    private static final String TAG = "NetWorkTest";
    
    private static final int FINISH_TAG = 0;
    
    public void testDateTime(){
        long currentTimeMillis = System.currentTimeMillis();
        System.out.println(DateUtils.getGMTString(currentTimeMillis));
        
        Context context = getContext();
        System.out.println(context.getResources().getDisplayMetrics().widthPixels);
        System.out.println(UnitUtils.dip2px(context, 80));
    }
    
    
}
