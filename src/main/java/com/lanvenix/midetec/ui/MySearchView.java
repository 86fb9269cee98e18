/*
 * Builds a search bar from an inflated layout, with three styled booleans deciding whether the
 * editor starts open, whether the submit controls show and whether past queries fill the editor's
 * drop-down. Each edit reaches onTextChanged, which passes the text to the query listener's
 * textChange. The submit button, the IME search action and a drop-down pick all send the text to
 * submitText and record it through saveHistory. saveHistory stores the list under "history" in
 * Apps.userConfig and rebuilds the adapter. setIconfield switches between the collapsed search
 * button and the open editor, and it posts a runnable that raises the soft keyboard.
 */
package com.lanvenix.midetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.listener.OnQueryListener;
import com.lanvenix.midetec.listener.OnSearchListener;
import com.lanvenix.midetec.util.InputMethodUtils;

import java.lang.reflect.Method;

import org.geometerplus.android.fbreader.Apps;

public class MySearchView extends LinearLayout implements TextWatcher {
	private static final String TAG = MySearchView.class.getSimpleName();
	private View searchGroup = null;
	private View submitGroup = null;
	private View searchEditorGroup = null;
	private AutoCompleteTextView searchEditor = null;

	private View hintIcon = null;
	private View searchBtn = null;
	private View submitBtn = null;
	private View clearSearch = null;
	private OnQueryListener queryListener = null;
	private OnSearchListener searchListener = null;
	private ArrayAdapter<String> searchAdapter;
	/**
	 * Read once from the searchView styleable in the constructor; iconIsField then follows
	 * setIconfield, and showSubBtn follows showSubmit.
	 */
	private boolean iconIsField, showSubBtn, showHistory;
	/**
	 * Past queries, most recent first, split on commas from the stored "history" string; it stays
	 * null until a non-empty string is read, and an empty read never clears it.
	 */
	private String[] historys;

	public MySearchView(Context context) {
		this(context, null);
	}

	public MySearchView(Context context, AttributeSet atts) {
		super(context, atts);
		// The flags must be read before initView, which sets the first visibility of the groups
		// from them; recycle returns the TypedArray for reuse.
		TypedArray arr = context.obtainStyledAttributes(atts,
				R.styleable.searchView);
		iconIsField = arr.getBoolean(R.styleable.searchView_icon_filed, false);
		showSubBtn = arr.getBoolean(R.styleable.searchView_show_subbtn, false);
		showHistory = arr.getBoolean(R.styleable.searchView_show_history, false);
		arr.recycle();
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's children directly under this LinearLayout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.search_view_layout, this, true);
		searchGroup = findViewById(R.id.ll_search_container);
		submitGroup = findViewById(R.id.ll_submit_container);
		searchEditorGroup = findViewById(R.id.rl_search_editor);
		submitBtn = findViewById(R.id.iv_submit_btn);
		searchBtn = findViewById(R.id.iv_search_btn);
		searchEditor = (AutoCompleteTextView) findViewById(R.id.et_content_editor);
		clearSearch = findViewById(R.id.iv_clear_btn);
		hintIcon = findViewById(R.id.ic_search_hint_icon);
		// Open shows the editor group and hides the search button, closed does the reverse, so
		// only one of the two is visible.
		searchGroup.setVisibility(iconIsField ? VISIBLE : GONE);
		searchBtn.setVisibility(iconIsField ? GONE : VISIBLE);
		submitBtn.setVisibility(showSubBtn ? VISIBLE : GONE);
		submitGroup.setVisibility(showSubBtn ? VISIBLE : GONE);
		// This view is its own watcher, so every edit reaches onTextChanged below.
		searchEditor.addTextChangedListener(this);

		// Runs after searchEditor is assigned, since it sets the adapter on that editor.
		initSearchHistoryAdapter(context);

		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setIconfield(true);
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no query listener the click does nothing, not even saving history.
				if (null != queryListener) {
					saveHistory(searchEditor.getText());
					queryListener.submitText(searchEditor.getText());
				}
			}
		});

		clearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing takes two taps: the first empties the text, and a tap on an already
				// empty field collapses the search.
				if (TextUtils.isEmpty(searchEditor.getText().toString())) {
					setIconfield(false);
				} else {
					searchEditor.setText(null);
				}
			}
		});

		searchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false still lets the editor run its default handling afterwards.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if (null != queryListener) {
						saveHistory(v.getText());
						queryListener.submitText(v.getText());
					}
				}
				return false;
			}
		});

		searchEditor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The index is a position in the filtered drop-down, so the word is read from it.
				if (null != historys && index < historys.length) {
					String chosen = String.valueOf(parent.getItemAtPosition(index));
					// hide soft keyboard
					InputMethodUtils.hideSoftInput(getContext(),
							MySearchView.this);
					if (null != queryListener) {
						queryListener.submitText(chosen);
					}
					// Saving after submit moves the chosen word to the front of the history;
					// unlike the other submit paths, this runs even without a query listener.
					saveHistory(chosen);

				}
			}
		});
	}

	/**
	 * save history to preference, it will add a search text
	 */
	private void saveHistory(CharSequence text) {
		if (!showHistory) {
			return;
		}
		// Reloads historys from storage, so the new list merges with what is stored now rather
		// than with a copy read earlier.
		initHistrory();
		if (!TextUtils.isEmpty(text)) {
			if (null != historys && historys.length > 0) {
				// New text goes first, then the old entries minus any equal to it: "b" with
				// {"a","b","c"} gives "b,a,c". Dropping the last entry leaves a trailing comma
				// ("c" with {"a","c"} gives "c,a,"), which split discards on reading. A query that
				// contains a comma is read back as separate entries.
				StringBuilder sb = new StringBuilder(text + ",");
				for (int i = 0; i < historys.length; i++) {
					if (!text.toString().equals(historys[i])) {
						sb.append(historys[i]
								+ (i == historys.length - 1 ? "" : ","));
					}
				}
				Apps.userConfig.put("history", sb.toString());
			} else {
				// With no earlier history, the text alone becomes the stored string.
				Apps.userConfig.put("history", text.toString());
			}
		}
		// The rebuild needs an existing adapter, and one is created only when stored history was
		// present as the view was built.
		if (showHistory && null != searchAdapter) {
			initSearchHistoryAdapter(getContext());
		}
	}

	private void initSearchHistoryAdapter(Context context) {
		initHistrory();
		// With no stored history no adapter is set, so the editor shows no drop-down.
		if (!showHistory || null == historys) {
			return;
		}
		// A new adapter wraps the current historys array each time, rather than the old adapter
		// being updated.
		searchAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, historys);
		searchEditor.setAdapter(searchAdapter);
	}

	private void initHistrory() {
		// An empty or null value leaves historys as it was.
		String history = Apps.userConfig.getString("history");
		if (!TextUtils.isEmpty(history)) {
			historys = history.split(",");
		}
	}

	private void postUpdateFocusedState() {
		// Posted rather than run at once, so updateFocusedState reads the editor's focus after the
		// current focus change has completed.
		post(mUpdateDrawableStateRunnable);
	}

	/**
	 * wether show open search icon field,in other words, wether show closed
	 * search btn
	 */
	public void setIconfield(final boolean open) {
		// The listener hears the new state before any view changes.
		if (null != searchListener) {
			searchListener.searchIsOpen(open);
		}
		if (open) {
			// The editor takes focus first, so the keyboard that setImeVisibility posts is shown
			// for it.
			searchEditor.requestFocus();
		}
		setImeVisibility(open);
		iconIsField = open;
		searchGroup.setVisibility(open ? VISIBLE : GONE);
		searchBtn.setVisibility(open ? GONE : VISIBLE);
		invalidate();
	}

	/**
	 * show a open submit btn or closed
	 */
	public void showSubmit(boolean show) {
		showSubBtn = show;
		submitBtn.setVisibility(show ? VISIBLE : GONE);
		submitGroup.setVisibility(show ? VISIBLE : GONE);
		invalidate();
	}

	/**
	 * wether icon field is open
	 */
	public boolean iconIsField() {
		return iconIsField;
	}

	@Override
	protected void onFocusChanged(boolean hasFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
		postUpdateFocusedState();
	}

	/**
	 * Show or hide the input method for the search view
	 * 
	 * @param visible
	 *            true to show, false to hide
	 */
	private void setImeVisibility(final boolean visible) {
		// Showing is posted to run after the focus request, and it switches the editor group to
		// the activated background. Hiding cancels a pending show, so opening and then closing
		// quickly leaves the keyboard hidden.
		if (visible) {
			post(mShowImeRunnable);
			searchEditorGroup
					.setBackgroundResource(R.drawable.textfield_activated_holo_light);
		} else {
			removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	// Calls InputMethodManager#showSoftInputUnchecked() through reflection,
	// falling back to showSoftInput() when it cannot be invoked.
	private static void showSoftInputUnchecked(View view,
			InputMethodManager imm, int flags) {
		try {
			// getMethod finds only public methods; if the method is absent or the call throws, the
			// catch uses the public showSoftInput on the given view.
			Method method = imm.getClass().getMethod(
					"showSoftInputUnchecked", int.class, ResultReceiver.class);
			method.setAccessible(true);
			method.invoke(imm, flags, null);
		} catch (Exception e) {
			imm.showSoftInput(view, flags);
		}
	}

	/**
	 * Updates the appearance of the search box based on focus state
	 */
	private void updateFocusedState() {
		// Both backgrounds take the focused state only when the editor itself holds focus, not
		// this layout.
		boolean hasFocus = searchEditor.hasFocus();
		searchEditorGroup.getBackground().setState(
				hasFocus ? FOCUSED_STATE_SET : EMPTY_STATE_SET);
		submitGroup.getBackground().setState(
				hasFocus ? FOCUSED_STATE_SET : EMPTY_STATE_SET);
		invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back is handled before the IME. A first down is tracked and consumed, and only a
		// tracked, uncancelled up clears focus and hides the keyboard. Repeated downs and other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					state.startTracking(event, this);
				}
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					state.handleUpEvent(event);
				}
				if (event.isTracking() && !event.isCanceled()) {
					searchEditor.clearFocus();
					setImeVisibility(false);
					return true;
				}
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setSearchListener(OnSearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public void setOnQueryListener(OnQueryListener queryListener) {
		this.queryListener = queryListener;
	}

	public void setShowSubmit(boolean isShow) {
		// Unlike showSubmit, this changes only the submit button, leaving submitGroup and
		// showSubBtn as they are.
		synchronized (MySearchView.class) {
			submitBtn.setVisibility(isShow ? VISIBLE : GONE);
			invalidate();
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {
		// The hint icon shows only while the text is empty, and every change, including a clear,
		// is passed to textChange.
		hintIcon.setVisibility(TextUtils.isEmpty(s) ? VISIBLE : GONE);
		if (null != queryListener) {
			queryListener.textChange(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Posted to the UI thread by setImeVisibility(true); setImeVisibility(false) removes it if it
	 * has not run yet.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				showSoftInputUnchecked(searchEditor, imm, 0);
			}
		}
	};

	private Runnable mUpdateDrawableStateRunnable = new Runnable() {
		public void run() {
			updateFocusedState();
		}
	};

}
