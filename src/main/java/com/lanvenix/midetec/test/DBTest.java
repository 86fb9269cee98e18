/*
 * Android instrumentation tests that open the app database and print a device identifier built
 * from telephony, Wi-Fi and secure settings. The JUnit 3 runner behind AndroidTestCase runs only
 * public methods whose names start with "test", so add and query run only when called directly.
 */
package com.lanvenix.midetec.test;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.test.AndroidTestCase;
import android.text.TextUtils;

import com.lanvenix.midetec.database.CursorMap;
import com.lanvenix.midetec.database.MyOpenHelper;

import java.util.Map;

import org.json.JSONObject;

public class DBTest extends AndroidTestCase{
    public static final String TAG = "DBTest";
    
    public void testAndroid() throws Exception{
        
    }
    
    public void query() throws Exception{
    }
    
    
    public void add() throws Exception{
        MyOpenHelper myOpenHelper = new MyOpenHelper(getContext());
        // Opens the database through the helper before the query runs.
        myOpenHelper.getReadableDatabase();
        Map<String, Object> map = CursorMap.q1(getContext(),
                "select * from entry ");
        // Prints the runtime type that the row map holds for the cover column; if the map has no
        // cover key, get returns null and this line throws.
        Class<?> class1 = map.get("cover").getClass();
        System.out.println(class1);
        System.out.println(map);
    }
    
    public void testGetDeviceInfo(){
        System.out.println(getDeviceInfo(getContext()));
    }
    
    /**
     * 由手机设备生成唯一Id
     * @param context
     * @return
     */
    private String getDeviceInfo(Context context) {  
        try {  
            JSONObject json = new JSONObject();  
            TelephonyManager tm = (TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            
            WifiManager wifi = (WifiManager) context  
                    .getSystemService(Context.WIFI_SERVICE);  
    
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
    
            // Falls back in order: telephony device id, then Wi-Fi MAC, then ANDROID_ID. For
            // example, an empty device id with a MAC present makes device_id equal the MAC.
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
    
            if( TextUtils.isEmpty(device_id) ){  
                device_id = Settings.Secure.getString(context.getContentResolver(),  
                                Settings.Secure.ANDROID_ID);  
            }  
    
            json.put("device_id", device_id);  
    
            return json.toString();  
        } catch (Exception e) {  
            // Any exception raised while reading the services is printed, and the method returns
            // null instead of JSON.
            e.printStackTrace();  
        }  
        return null;  
    }  
}
