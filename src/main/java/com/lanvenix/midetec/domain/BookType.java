package com.lanvenix.midetec.domain;

/**
 * 
 *书本分类类别
 */
public interface BookType {
	/**
	 * File category codes: DIR=0, TXT=1, EPUB=2, PDF=3.
	 */
	int DIR =0,TXT=1,EPUB=2,PDF=3;
}
