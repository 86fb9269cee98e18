/*
 * Wires views and click listeners into an object by reflection, driven by the NavigationBar, ID
 * and ViewClick annotations, whose runtime retention lets getAnnotation read them. init runs title
 * setup, field injection and click wiring in that order, and it needs the layout already set
 * because every lookup uses findViewById. A failed reflective call prints a stack trace and is
 * skipped, so one bad field does not stop the rest.
 */
package com.lanvenix.midetec.annotation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewHelper {
	/**
	 * 为所有的任意对象初始化
	 * */
	public static void init(Object obj) {
		init(obj, null);
	}
	
	/**
	 * view is the search root for objects that are neither Activity nor Dialog, such as a
	 * Fragment; pass null for an Activity or Dialog.
	 */
	public static void init(Object obj, View view) {
		initTitle(obj);
		initView(obj, view);
		initClick(obj);
	}

	private static void initClick(Object object) {
		// Only an object that listens for clicks can be registered on the views.
		if (null==object || !(object instanceof View.OnClickListener)) {
			return;
		}
		ViewClick viewClick = object.getClass().getAnnotation(ViewClick.class);
		if (null==viewClick || null==viewClick.ids() || 0 >= viewClick.ids().length) {
			return;
		}
		int[] ids = viewClick.ids();
		View view = null;
		// Ids are searched only in an Activity or Dialog, so other object types get no listeners
		// from ViewClick, and ids that are not found are skipped.
		if (object instanceof Activity) {
			for (int i = 0; i < ids.length; i++) {
				view = ((Activity)object).findViewById(ids[i]);
				if (null != view) {
					setOnClickListener(object, view);
				}
			}
		} else if (object instanceof Dialog) {
			for (int i = 0; i < viewClick.ids().length; i++) {
				view = ((Dialog)object).findViewById(ids[i]);
				if (null != view) {
					setOnClickListener(object, view);
				}
			}
		}
	}

	/**
	 * 初始化头布局样式
	 * */
	private static void initTitle(Object object) {
		if (object instanceof Activity) {
			Activity activity = (Activity) object;
			NavigationBar navigationBar = activity.getClass().getAnnotation(NavigationBar.class);
			if (navigationBar != null) {
				View view = activity.findViewById(R.id.navigation_back);
				// -1 is the annotation default meaning no title, so the text stays as the layout
				// has it.
				if (-1 != navigationBar.title()) {
					if (null != view && (view instanceof TextView)) {
						TextView text = (TextView) view;
						text.setText(navigationBar.title());
					}
				}
				// A view that also has an ID field with click=true is wired twice, but the second
				// setOnClickListener only replaces the same listener.
				if (navigationBar.click() && null != view) {
					setOnClickListener(activity, view);
				}
				// A resId of -1 leaves the menu icon untouched and without a listener.
				if (-1 != navigationBar.resId()) {
					view = activity.findViewById(R.id.iv_navigation_menu);
					if (null!=view && view instanceof ImageView) {
						ImageView img = (ImageView) view;
						img.setImageResource(navigationBar.resId());
						if (navigationBar.leftClick()) {
							setOnClickListener(activity, img);
						}
					}
				}
			}
		}
	}

	private static void initView(Object obj, View view) {
		// getDeclaredFields covers only the object's own class, not fields declared in
		// superclasses.
		Field[] declaredFields = obj.getClass().getDeclaredFields();
		for (Field f : declaredFields) {
			f.setAccessible(true);
			// 得到ID注解
			ID viewInject = f.getAnnotation(ID.class);
			// A resId of 0 is treated as unset.
			if (viewInject == null || viewInject.resId() == 0) {
				continue;
			}
			View v = null;
			try {
				if (obj instanceof Activity) {
					v = ((Activity) obj).findViewById(viewInject.resId());
				} else if (obj instanceof Dialog) {
					v = ((Dialog) obj).findViewById(viewInject.resId());
				} else if (view != null) {
					v = view.findViewById(viewInject.resId());
				}
				if (v != null) {
					// The field is set only when the view exists, so a missing id leaves it
					// unchanged.
					f.set(obj, v);
					if (viewInject.click()) {
						// click=true is ignored unless obj implements View.OnClickListener.
						if (obj instanceof View.OnClickListener) {
							// 调用setOnClickListener方法
							Method m = v.getClass().getMethod("setOnClickListener",
									View.OnClickListener.class);
							if (m != null) {
								m.invoke(v, obj);
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up setOnClickListener by reflection and calls it with object as the listener; every
	 * View declares it publicly, so the lookup finds it on any view.
	 */
	private static void setOnClickListener(Object object, View view) {
		try {
			Method m = view.getClass().getMethod("setOnClickListener",
					View.OnClickListener.class);
			if (m != null) {
				m.invoke(view, object);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
