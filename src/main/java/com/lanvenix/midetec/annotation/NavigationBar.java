package com.lanvenix.midetec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义标题栏模板，适用于所有的Activity，自动注入
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
//作用到类
public @interface NavigationBar {
	/**
	 * 设置标题
	 * */
	int title() default -1;//设置默认空，无有效值
	/**
	 * 设置当前标题是否可以点击，如果启用，你需要是实现View.OnClickListener
	 * */
	boolean click() default true;
	/**
	 * 设置当前左侧图标 可点击
	 * */
	int resId() default -1;//设置默认空，无有效值
	/**
	 * 设置当前左侧图标是否可以点击，如果启用，你需要是实现View.OnClickListener
	 * */
	boolean leftClick() default true;
}
