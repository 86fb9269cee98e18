/*
 * Sends one text as SMS to each given number, using the platform SmsManager, and shows a success
 * toast after each number.
 */
package com.lanvenix.midetec.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lanvenix.midetec.R;

import java.util.List;

public class SmsUtils {
	private static final boolean send=true;
	public static void sendMessage(Context context, String message,String...nums) {
		if (send) {
			SmsManager sms = SmsManager.getDefault();
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,new Intent(), 0);  
			for (String num : nums) {
				// Texts over 70 characters are split with divideMessage and sent part by part. 70
				// is the single-message limit for UCS-2 text.
				if(message.length()>70){
					List<String> msgs=sms.divideMessage(message);
					for (String msg : msgs) {
						sms.sendTextMessage(num, null, msg, pi, null);
					}
				}else {
					sms.sendTextMessage(num, null, message, pi, null);
				}
				
				PromptManager.showToast(context, R.string.sms_send_success);
			}
		} 
	}
}
