/*
 * Email field that suggests whole addresses from a string-array resource of suffixes. The
 * constructors load the suffixes and attach a text watcher, and after every edit the watcher opens
 * the drop-down and rebuilds its adapter from the text around the first "@".
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lanvenix.midetec.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteEmailEdit extends AutoCompleteTextView{
	/**
	 * Filled in init. The typed tail starts with "@", so an entry can only match if it also starts
	 * with "@".
	 */
	private String[] emailSuffix = null;
	public AutoCompleteEmailEdit(Context context) {
		this(context,null);
	}
	public AutoCompleteEmailEdit(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	public AutoCompleteEmailEdit(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(final Context context){
		emailSuffix = context.getResources().getStringArray(R.array.email_type);
		this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				clearListSelection();
				String input = s.toString();
				if(!isPopupShowing())
					showDropDown();
				createCandidateEmail(context, input);
			}
		});
	}
	private void createCandidateEmail(Context context,String name){
		List<String> candidateString = new ArrayList<String>();
		int index = name.indexOf("@");
		if(-1 != index){
			String suffix = name.substring(index);
			for(String string:emailSuffix){
				if(string.startsWith(suffix))
					candidateString.add(name.substring(0,index) + string);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
					android.R.layout.simple_dropdown_item_1line,candidateString);
			setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}
}
