/*
 * Shows the locally stored contacts in a swipe list, filters them from the search view, opens a
 * chat on tap, deletes a row on swipe and invites a new contact by phone number or email. Rows
 * come from IContactEngine, and deletes, named invites and RESULT_REFRESH results start a contact
 * sync whose broadcast, handled in syncReceiver, merges fresh rows back into the shared contacts
 * list. Invite replies return through handleMessage, and friend events from the shared WebSocket
 * update a row's status on the UI thread. setListener needs the views filled by ViewHelper.init
 * and findIDs, and initData sets contactEngine before initContacts reads it.
 */
package com.lanvenix.midetec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.listener.OnQueryListener;
import com.lanvenix.midetec.listener.OnSearchListener;
import com.lanvenix.midetec.listitem.adapter.ContactAdapter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.network.websocket.WebSocket;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.ui.MySearchView;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.util.EmptyLayout;
import com.lanvenix.midetec.util.InputMethodUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.receiver.ReceiverAction;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.android.fbreader.Apps;

/**
 * 联系人界面
 * 
 */
@NavigationBar(title = R.string.contact_title)
public class ContactActivity extends BaseActivity implements Handler.Callback {
	
	private MySwipeListView contactList;
	private ContactAdapter contactAdapter;
	/**
	 * List handed to ContactAdapter; every removal or merge made here is followed by
	 * notifyDataSetChanged. It is null before initData and after onDestroy, which is why the swipe
	 * and sync paths check it.
	 */
	private List<Contacts> contacts;
	private EditText editor;
	private IContactEngine contactEngine;

	/**
	 * Passed to NetWorkManager with each invite and matched as msg.what in handleMessage.
	 */
	private static final int INVITE_CONTACT = 1;

	// 判断是否需要重绘数据
	private boolean needRefreshView = false;
	
	private boolean needRefreshMessage = false;
	
	@ID(resId = R.id.navigation_search)
	private MySearchView search = null;

	@ID(resId = R.id.navigation_back)
	private View title = null;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_contact);
		// Fills the @ID fields search and title, which setListener dereferences; the receiver
		// registered next is released in onDestroy.
		ViewHelper.init(this);
		
		registReceiver(syncReceiver, ReceiverAction.SYNC_ACTION);
	}

	@Override
	protected void onDestroy() {
		contacts = null;
		unregistReceiver(syncReceiver);
		// The shared socket lets go of the listener set in setListener.
		WebSocket.getInstance(getApplicationContext()).setListener(null);
		
		super.onDestroy();
	}

	@Override
	public void setListener() {
		findViewById(R.id.iv_to_add).setOnClickListener(this);
		findViewById(R.id.ll_to_phone).setOnClickListener(this);

		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ContactActivity.this, TalkActivity.class);
				// The tapped position indexes contacts directly.
				intent.putExtra(BundleParamName.TALK_CONTACT, (Serializable) contacts.get(position));
				startActivity(intent);
			}
		});

		contactList.setMySwipeListViewListener(new MySwipeListView.MySwipeListListener() {
			@Override
			public void onDimiss(final int position) {
				// A position past the end, or a call after onDestroy nulled the list, is ignored.
				if (null != contacts && position < contacts.size()) {
					// The row leaves the list before the engine delete and stays out even when
					// deleteContact returns false.
					Contacts contact = contacts.remove(position);
					boolean delSuccess = HzPlatform.getBeanFactory().getBean(IContactEngine.class).deleteContact(contact);
					if(delSuccess){
						needRefreshMessage = true;
					}

					contactAdapter.notifyDataSetChanged();
					// With the flag false, the next sync broadcast only sets it back to true, and
					// only the broadcast after that merges rows again.
					needRefreshView = false;
					// 顺便同步一次
					SyncDataUtils.syncContact(application);
				}
			}
		});

		search.setOnQueryListener(new OnQueryListener() {
			@Override
			public void textChange(CharSequence text) {
				// The adapter stays null while the list is empty, because setAdapter makes none.
				if (null != contactAdapter) {
					contactAdapter.filter(text);
				}
			}

			@Override
			public void submitText(CharSequence text) {
			}
		});

		search.setSearchListener(new OnSearchListener() {
			@Override
			public void searchIsOpen(boolean isOpen) {
				// The back view is hidden while the search field is open and shown again when it
				// closes.
				title.setVisibility(isOpen ? View.GONE : View.VISIBLE);
			}
		});

		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.i(TAG, "Action:" + String.valueOf(actionId));
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					// The keyboard Go action invites without the network check that the add button
					// makes.
					InputMethodUtils.hideSoftInput(ContactActivity.this);
					inviteContact(v.getText().toString().trim());
					break;

				default:
					break;
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
		WebSocket.getInstance(getApplicationContext()).setListener(new WebSocket.MessageListener() {
			@Override
			public void onMessage(String event, String message) {
				// Only "friend" events with a non-empty payload are parsed into a Contacts row.
				if("friend".equals(event) && !TextUtils.isEmpty(message)){
					Contacts contact = JsonUtils.getObject(message, Contacts.class);
					if(null != contact){
						// The adapter update is posted to the main thread, since Android views may
						// only be changed there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(contactAdapter != null) {
                                    contactAdapter.updateContactStatus(contact);
                                }
							}
						});
						
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		// The handler must exist before any invite request is sent, and contactEngine before
		// initContacts reads the local rows.
		handler = new Handler(this);
		contactEngine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
		EmptyLayout.setEmptyView(contactList, getString(R.string.no_contact));
		initContacts();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_to_add:
			// The add button checks the network before inviting; without it only a toast is shown.
			if (NetWorkManager.checkNetWork(this)) {
				inviteContact(editor.getText().toString().trim());
				
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.no_netwrok);
			}
			break;
		case R.id.ll_to_phone:
			Intent intent = new Intent(getApplicationContext(), AddContactActivity.class);
			// Request code 0; onActivityResult ignores the request code.
			startActivityForResult(intent, 0);
			break;
		case R.id.navigation_back:
			setResult(DesktopActivity.RESULT_SYNC);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void inviteContact(String value){
		if (checkAddInfo(value)) {
			// When application.user is null the invite is dropped without a toast.
			if(application.user != null){
				params = new HashMap<String, String>();
				// getParamsName cannot return null here, because checkAddInfo has just passed the
				// same phone and email tests.
				params.put(getParamsName(value), value);
				new NetWorkManager(Apps.getAppContext(), NetWorkConfig.CONTACT_INVITE, handler, INVITE_CONTACT, params,
						NetWorkManager.POST_REQUEST, true, getString(R.string.inviting), false, true).execute();
			}
		}
	}

	private boolean checkAddInfo(String string) {
		if (TextUtils.isEmpty(string)) {
			ToastUtils.showToast(getApplicationContext(), R.string.search_word_empty);
			return false;
		} else if (StringUtils.isPhone(string) || string.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")) {
			return true;
		} else {
			ToastUtils.showToast(getApplicationContext(), R.string.user_name_error_info2);
			return false;
		}
	}

	private String getParamsName(String value) {
		String key = null;
		// The phone test runs first, so a value that passes both tests is sent as "phone"; a value
		// that passes neither yields null.
		if (StringUtils.isPhone(value)) {
			key = "phone";
		} else if (value.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")) {
			key = "email";
		}
		return key;
	}

    private void initContacts() {
        contacts = getContactFromLocal();
        setAdapter(contacts);
        // Set true so the broadcast from the sync started next merges rows at once.
        needRefreshView = true;
        SyncDataUtils.syncContact(application);
    }

	private List<Contacts> getContactFromLocal() {
		return contactEngine.getAllContacts();
	}

	@Override
	public void findIDs() {
		editor = (EditText) findViewById(R.id.sv_add_contact);
		contactList = (MySwipeListView) findViewById(R.id.lv_contact_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_REFRESH starts a sync; the list refreshes later through
		// syncReceiver.
		if(resultCode == DesktopActivity.RESULT_REFRESH){
			SyncDataUtils.syncContact(application);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	private void setAdapter(List<Contacts> contacts) {
		// A null or empty list makes no adapter, leaving contactAdapter null until a sync brings
		// rows.
		if (null != contacts && contacts.size() > 0) {
			contactAdapter = new ContactAdapter(ContactActivity.this, contacts, bitmapUtils, contactList);
			contactList.setAdapter(contactAdapter);
		}
	}

	@Override
	public void syncReceiver(Context context, Intent intent) {
		super.syncReceiver(context, intent);
		if (!needRefreshView) {
			needRefreshView = true;
		} else {
			// A missing extra reads as 0.
			int tableName = intent.getIntExtra(BundleParamName.SYNC_TABLE, 0);
			int syncStatus = intent.getIntExtra(BundleParamName.SYNC_STATUS, 0);
			switch (tableName) {
			case SyncManager.SYNC_CONTACT:
				switch (syncStatus) {
				// Only a contact-table sync that finished with results refreshes the list; other
				// tables and statuses are ignored.
				case SyncManager.SYNC_STATUS_COMPLETE_HAS_RESULT:
					syncBackRefreshUI();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Merges fresh rows into the existing list: removeAll then addAll replaces entries equal to
	 * fresh ones (per Contacts.equals) and moves them to the end. When the list started empty
	 * the adapter is made now, for the first synced rows.
	 */
	private void syncBackRefreshUI() {
		List<Contacts> theNews = getContactFromLocal();
		// After onDestroy nulls contacts, nothing is merged.
		if (null != contacts && null != theNews) {
			contacts.removeAll(theNews);
			contacts.addAll(theNews);
		}
		if (null != contactAdapter) {
			contactAdapter.notifyDataSetChanged();
		} else {
			// If the list is still empty after the merge, setAdapter again makes no adapter.
			setAdapter(contacts);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case INVITE_CONTACT:
			// String.valueOf turns a null payload into the text "null" rather than throwing.
			String json = String.valueOf(msg.obj);
			if (JsonUtils.isSuccess(json)) {
				Contacts contact = JsonUtils.getObject(json, Contacts.class);
				// A reply with a name shows it in the toast and starts a sync; a blank name shows
				// the other success toast and starts none.
				if(StringUtils.isNotEmptyWithTrim(contact.getName())){
					ToastUtils.showToast(getApplicationContext(), String.format(getString(R.string.invite_success_with_name, contact.getName())));
					SyncDataUtils.syncContact(application);
				}else {
					ToastUtils.showToast(getApplicationContext(), R.string.invite_success_with_no_register);
				}
			} else {
				ToastUtils.showErrorToast(getApplicationContext(), JsonUtils.getErrorInfo(getApplicationContext(), json));
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// The back key sets the same RESULT_SYNC as the back view, before super handles the
			// key.
			setResult(DesktopActivity.RESULT_SYNC);
		}
		return super.onKeyDown(keyCode, event);
	}
}
