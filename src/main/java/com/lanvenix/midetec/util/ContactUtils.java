/*
 * Reads the device contacts sorted by their primary sort key, then queries each contact's phone
 * numbers. A contact is kept only if its first number is an 11-digit number starting with 1 after
 * whitespace and a +86 prefix are stripped. printCursor writes every column of each remaining
 * cursor row to standard output.
 */
package com.lanvenix.midetec.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.lanvenix.midetec.domain.TelContact;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {
	/** 获取手机联系人信息
	 */
	public static List<TelContact> getContacts(Context context) {
		List<TelContact> contacts = new ArrayList<TelContact>();
		TelContact contact = null;
		Cursor cursor = null;
		Cursor phones = null;
		try {
			// 获得通讯录信息   Contacts
			ContentResolver resolver = context.getContentResolver();
			String[] projects = { Contacts._ID, Contacts.DISPLAY_NAME };
			cursor = resolver.query(Contacts.CONTENT_URI, projects, null, null, Contacts.SORT_KEY_PRIMARY);
			if (cursor.moveToFirst()) {
				do {
					contact = new TelContact();
					int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
					contact.setName(cursor.getString(nameFieldColumnIndex));
					String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
					// Only the first number of each contact is examined. The contact id is put
					// straight into the selection string.
					phones = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = " + id, null, null);
					if (phones.moveToFirst() && phones != null && !TextUtils.isEmpty(phones.getString(0))) {
						// For example, "+86 139 1234 5678" becomes "13912345678", which has 11
						// characters and starts with 1, so it is kept.
						String number = phones.getString(0).replaceAll("\\s+|\\+86", "");
						// 只保留11位手机号
						if (number.startsWith("1") && number.length() == 11) {
							contact.setNumber(number);
							contacts.add(contact);
						}
					}
					// Each contact's phone cursor is closed here. The finally block closes the
					// last one again and covers the case where an exception skips this line.
					phones.close();
				} while (cursor.moveToNext());

			}
			return contacts;
		} finally {
			if (cursor != null)
				cursor.close();
			if (phones != null)
				phones.close();
		}
	}
	
	/** 打印游标*/
	public static void printCursor(Cursor cursor){
		if(cursor==null||cursor.getCount()<=0)return;
		int i=0;
		// Iteration starts from the cursor's current position, so rows already passed are not
		// printed. The row counter i starts at 0 on the first printed row.
		while(cursor.moveToNext()){
			int cl=cursor.getColumnCount();
			for(int j=0;j<cl;j++){
				String name=cursor.getColumnName(j);
				String value=cursor.getString(j);
				System.out.println(String.format("第%d行：%s=%s", i,name,value));
			}
			i++;
		}
	}
	
	 
}
