/*
 * Manages the members of the discussion group tied to the Entry passed in the intent. It loads
 * members from the server, falling back to the local database when there is no network. Users can
 * invite someone by phone number or email, open contact or phone screens to add members, and
 * remove members through the adapter's delete callback. Every network result arrives in
 * handleMessage under a what-code. A successful member load is saved locally, updates the entry's
 * member count and sets RESULT_REFRESH; a successful invite re-requests the member list.
 */
package com.lanvenix.midetec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.ThreadContacts;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.engine.IThreadContactsEngine;
import com.lanvenix.midetec.listitem.adapter.InviteAdapter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.util.InputMethodUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.MyTask;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

@NavigationBar(title=R.string.invite_title)
public class TeamInviteActivity extends BaseActivity implements Handler.Callback{

	private EditText editor;
	private MySwipeListView inviteList;
	private InviteAdapter inviteAdapter;
	private IContactEngine engine;
	/**
	 * The list the adapter shows. It is replaced on every load and is also the list a delete
	 * removes from.
	 */
	private List<ThreadContacts> threadContacts = null;
	private Entry entry;
	private IThreadContactsEngine threadContactsEngine;

	/**
	 * What-codes for handleMessage: server member list, local member list, invite response and
	 * remove response.
	 */
	private final static int GET_THREAD_MEMBERS = 1;
	private final static int GET_THREAD_CONTACTS = 2;
	private final static int THREAD_INVITE = 3;
	private final static int REMOVE_CONTACT = 4;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invite);
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		editor = (EditText) findViewById(R.id.sv_add_contact);
		inviteList = (MySwipeListView) findViewById(R.id.lv_invite_list);
	}

	@Override
	public void initData() {
		handler = new Handler(this);
		engine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
		threadContactsEngine = HzPlatform.getBeanFactory().getBean(IThreadContactsEngine.class);
		// When the entry is null or not uploaded, getThreadContact does nothing and the list stays
		// empty.
		entry = getIntent().getParcelableExtra(BundleParamName.OPEN_BOOK);
		
		getThreadContact(true);
	}
	
	/**
	 * 获取已邀请的邀请人
	 * @param refresh 是否显示加载进度
	 */
	private void getThreadContact(boolean refresh){
		// Members are requested only for a non-null entry with a nonzero uploaded flag and an
		// available network, with start index START_INDEX and page size 20480.
		if(entry != null && entry.getUploaded() != 0 && NetWorkManager.checkNetWork(this)){
			params = new HashMap<String, String>();
			params.put("tid", entry.getTid());
			params.put("si", String.valueOf(START_INDEX));
			params.put("ps", String.valueOf(20480));
			new NetWorkManager(Apps.getAppContext(), NetWorkConfig.THREAD_CONTACTS,
					handler, GET_THREAD_MEMBERS, params, NetWorkManager.GET_REQUEST, refresh, null, false){
				
				@Override
				public void noNetWork() {
					super.noNetWork();
					new MyTask<List<ThreadContacts>>(TeamInviteActivity.this, handler, GET_THREAD_CONTACTS){

						@Override
						protected List<ThreadContacts> doInBackground(
								Void... params) {
							return threadContactsEngine.getThreadContactsByTid(entry.getTid());
						}
						
					}.execute();
				}
			}.execute();
		}
	}
	
	
	

	@Override
	public void setListener() {
		findViewById(R.id.iv_to_add).setOnClickListener(this);
		findViewById(R.id.ll_to_contact).setOnClickListener(this);
		findViewById(R.id.ll_to_phone).setOnClickListener(this);
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.i(TAG, "Action:" + String.valueOf(actionId));
				// Only the IME "go" action sends an invite. Returning false leaves the event to
				// default handling.
				if(EditorInfo.IME_ACTION_GO == actionId){
					InputMethodUtils.hideSoftInput(TeamInviteActivity.this);
					threadContactInvite(v.getText().toString().trim());
				}
				return false;
			}
		});
		
		inviteList.setMySwipeListViewListener(new MySwipeListView.MySwipeListListener() {
			
			@Override
			public void onDimiss(int reverseSortedPositions) {
				
			}
		});
	}
	
	/**
	 * 当前操作删除的条目
	 */
	private ThreadContacts mDeleteContact;
	
	/**
	 * 移除联系人
	 */
	private void removeThreadContact(ThreadContacts tcontact){
		// Posts the entry's tid and the member's uid as mid; the result comes back as
		// REMOVE_CONTACT.
		params = new HashMap<String, String>();
		params.put("tid", tcontact.getTid());
		params.put("mid", tcontact.getUid());
		new NetWorkManager(Apps.getAppContext(), NetWorkConfig.REMOVE_THREAD_CONTACT,
				handler, REMOVE_CONTACT, params, NetWorkManager.POST_REQUEST).execute();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.navigation_back:
			finish();
			break;
			// 发起邀请
		case R.id.iv_to_add:
			// 获取编辑的信息
			threadContactInvite(editor.getText().toString().trim());
			break;
		case R.id.ll_to_contact:
			// Passes the current member list and the entry to the contact picker.
			intent = new Intent(getApplicationContext(),
					InviteContactActivity.class);
			// 当前讨论组所有用户
			intent.putParcelableArrayListExtra(BundleParamName.THREAD_CONTACTS,
					(ArrayList<? extends Parcelable>) threadContacts);
			// 当前讨论组
			intent.putExtra(BundleParamName.OPEN_ENTRY, entry);
			break;
		case R.id.ll_to_phone:
			intent = new Intent(getApplicationContext(), AddContactActivity.class);
			intent.putExtra(BundleParamName.OPEN_ENTRY, entry);
			intent.putExtra(BundleParamName.ADD_CONTACT_TYPE, AddContactActivity.THREAD_CONTACT);
			break;
		}
		// Both child screens use request code 0; onActivityResult looks only at the result code.
		if (intent != null) {
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * 邀请讨论组成员
	 * 
	 * @param word
	 *            需要邀请的电子邮件或手机号码
	 */
	private void threadContactInvite(String word) {
		// Empty input and input that is neither a phone number nor an email each stop with a toast
		// before any request.
		if(TextUtils.isEmpty(word)){
			Toast.makeText(this, R.string.no_message,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(getParamsName(word))){
			Toast.makeText(this, R.string.email_format_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A local map, separate from the params field, keyed "eid" with the entry id plus "phone"
		// or "email" depending on the input.
		Map<String, String> params =  new HashMap<String, String>();
		params.put("eid", entry.getId());
		params.put(getParamsName(word), word);
		// Shows the inviting progress text while the POST runs; the response arrives as
		// THREAD_INVITE.
		new NetWorkManager(Apps.getAppContext(), NetWorkConfig.M_INVITE_CONTACT,
				handler, THREAD_INVITE, params, NetWorkManager.POST_REQUEST, true, getString(R.string.inviting),
				false, true).execute();

	}
	private String getParamsName(String info){
		String result = null;
		// 如果是电话
		if(info.matches("\\d+")){
			result = "phone";
		}
		// 如果是邮箱
		else if(info.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+")){
			result = "email";
		}
		return result;
	}

	/*----------------------------------Activity相关方法---------------------------------*/
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that reports RESULT_REFRESH triggers a reload without the progress
		// display.
		if(DesktopActivity.RESULT_REFRESH == resultCode){
			getThreadContact(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/*----------------------------------Activity相关方法---------------------------------*/

	/*----------------------------------Handler回调方法----------------------------------*/
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 联网成功，保存讨论组成员到数据库
		case GET_THREAD_MEMBERS:
			// A non-empty server list is saved locally, shown in a new adapter, and written back
			// as the entry's member count before RESULT_REFRESH is set. A null or empty list only
			// shows the not-synced error.
			threadContacts = disPoseMessageList(msg, ThreadContacts.class);
			if (threadContacts != null && threadContacts.size() > 0) {
				
				threadContactsEngine.addThreadContacts(threadContacts);
				inviteAdapter = new InviteAdapter(getApplicationContext(),
						threadContacts, bitmapUtils, inviteList);
				setInviteListener(inviteAdapter);
				inviteList.setAdapter(inviteAdapter);
				// 修改讨论组已加入的人数
				entry.setScount(threadContacts.size());
				IEntryEngine entryEngine = HzPlatform.getBeanFactory().getBean(IEntryEngine.class);
				entryEngine.setShared(entry);
				setResult(DesktopActivity.RESULT_REFRESH);
			}else{
				ToastUtils.showErrorToast(getApplicationContext(), R.string.sorry_book_not_sync);
			}
			break;
		// 联网失败，从本地数据库获取
		case GET_THREAD_CONTACTS:
			// The local fallback list is only shown; it is not saved again, and the count and
			// result are not updated.
			if (msg.obj != null) {
				threadContacts = (List<ThreadContacts>) msg.obj;
				inviteAdapter = new InviteAdapter(getApplicationContext(),
						threadContacts, bitmapUtils,  inviteList);
				// 设置删除联系人
				setInviteListener(inviteAdapter);
				inviteList.setAdapter(inviteAdapter);
			}
			break;
		case THREAD_INVITE :
			// A "result" key means success. Otherwise a response that disPoseMessage cannot parse
			// shows its error text and returns early, skipping the reload below.
			Map<String, Object> map = JsonUtils.getMapFromJson(String.valueOf(msg.obj));
			// 成功添加讨论组
			if(map != null && map.get("result") != null){
				PromptManager.showSuccessToast(this, getString(R.string.invite_contact_success));
			}
			else{
				if(disPoseMessage(msg, ThreadContacts.class) == null){
					PromptManager.showSuccessToast(this, JsonUtils.getErrorInfo(getApplicationContext(), String.valueOf(msg.obj)));
					return true;
				}
				PromptManager.showSuccessToast(this, getString(R.string.operate_success));
			}
			// After any accepted invite the member list is requested again, and the reply is
			// handled as GET_THREAD_MEMBERS.
			params = new HashMap<String, String>();
			params.put("tid",entry.getTid());
			params.put("si", String.valueOf(START_INDEX));
			params.put("ps", String.valueOf(20480));
			new NetWorkManager(Apps.getAppContext(), NetWorkConfig.THREAD_CONTACTS,
					handler, GET_THREAD_MEMBERS, params).execute();
			
			break;
		case REMOVE_CONTACT : 
			// Only a result equal to "success" removes the member from the shown list; any other
			// reply leaves the list unchanged without a message.
			Map<String, Object> removeMap = JsonUtils.getMapFromJson(String.valueOf(msg.obj));
			// 成功移除联系人
			if(removeMap != null 
					&& removeMap.get("result") != null
					&& "success".equals(removeMap.get("result"))){
				PromptManager.showSuccessToast(this, getString(R.string.remove_success));
				// The member kept by the delete listener is removed, also from a list reloaded
				// since the delete began.
				threadContacts.remove(mDeleteContact);
				inviteAdapter.notifyDataSetChanged();
			}
			break;
		}
		return false;
	}
	
	private void setInviteListener(InviteAdapter inviteAdapter){
		// Each new adapter gets its own delete listener, which reads the row from threadContacts
		// at the given position.
		inviteAdapter.setListener(new InviteAdapter.DelItemListener() {
			
			@Override
			public void deleteItem(int position) {
				// The member is kept in a field because the remove response arrives later in
				// handleMessage without identifying the row.
				mDeleteContact = threadContacts.get(position);
				removeThreadContact(mDeleteContact);
			}
		});
	}
	/*----------------------------------Handler回调方法----------------------------------*/

}
