/*
 * Creates objects by looking up a type's simple name in entity.properties, which is loaded once
 * when the class initialises, and instantiating the mapped class reflectively; a missing mapping
 * or failed creation prints a stack trace and returns null.
 */
package com.lanvenix.midetec.factory;

import java.io.IOException;
import java.util.Properties;

public class BeanFactory<T> {

	private static Properties prop = new Properties();

	static {
		try {
			prop.load(BeanFactory.class.getClassLoader().getResourceAsStream(
					"entity.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static <T> T getInstance(Class<T> t) {
		Object obj = null;
		try {
			String clsName = t.getSimpleName();
			String cls = prop.getProperty(clsName);
			obj = Class.forName(cls).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) obj;
	}

}
