package com.lanvenix.midetec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自动初始化ID注入，自动id输入，setContentView后调用
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
//作用到字段
public @interface ID {
	/**
	 * 在Activity中作用于：setContentView 或者 setContentView 之后
	 * 在Dialog中作用于：dialog.show或者dialog.show之后
	 * 在Fragment中作用于:onCreateView,onCreate,onInitView中,且由父类Activity进行依赖
	 * */
	int resId();
	/**
	 * 设置点击事件，在当前Activity或Dialog中可进行设置，如果重写onClick，请注意相应ID的区分,
	 * 其他类型需要自己进行设置监听
	 * */
	boolean click() default false;
}
