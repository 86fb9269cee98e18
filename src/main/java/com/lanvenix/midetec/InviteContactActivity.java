/*
 * Lists local contacts who are not yet members of an entry, and sends an invite when one is
 * tapped. The entry and its current members come from the starting intent, and the members are
 * removed from the contact list. The remaining contacts are shown with a search box that refilters
 * on every keystroke. The invite reply returns to handleMessage, which on success sets
 * DesktopActivity.RESULT_REFRESH and closes the screen.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.ThreadContacts;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.listener.MyOnItemClick;
import com.lanvenix.midetec.listener.OnQueryListener;
import com.lanvenix.midetec.listener.OnSearchListener;
import com.lanvenix.midetec.listitem.adapter.ContactAdapter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.ui.MySearchView;
import com.lanvenix.midetec.util.Cn2Spell;
import com.lanvenix.midetec.util.EmptyLayout;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * <p>功能说明：邀请联系人列表</p>
 */
@NavigationBar(title = R.string.contact_list)
public class InviteContactActivity extends BaseActivity implements Handler.Callback {
	
	/**
	 * 邀请成员请求码
	 */
	private static final int INVITE_THREAD_CONTACT = 1;
	
	private MyListView contactList = null;
	/**
	 * 联系人数据库工程对象
	 */
	private IContactEngine engine = null;
	
	/**
	 * 所有联系人
	 */
	private List<Contacts> allContacts = null;
	
	/**
	 * 适配器展示数据源
	 */
	private List<Contacts> contacts = null;
	/**
	 * 联系人列表适配器
	 */
	private ContactAdapter contactAdapter = null;
	/**
	 * 搜索联系人
	 */
	@ID(resId = R.id.navigation_search)
	private MySearchView search = null;
	/**
	 * 返回按钮，也是标题栏普通状态下的指示器
	 */
	@ID(resId = R.id.navigation_back)
	private View title = null;
	/**
	 * 要邀请到哪个书单
	 */
	private Entry entry = null;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invite_contact);
		// ViewHelper.init fills the @ID fields search and title from the layout just set; they
		// stay null until it runs.
		ViewHelper.init(this);
	}

	@Override
	public void findIDs() {
		contactList = (MyListView) findViewById(R.id.lv_contact_list);
	}

	@Override
	public void initData() {
		handler = new Handler(this);
		contacts = new ArrayList<Contacts>();
		entry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
		//设置没有成员的时候展示的空布局信息
		EmptyLayout.setEmptyView(contactList, getString(R.string.no_contact));
		//获得上一个界面传递过来的书单成员列表
		ArrayList<ThreadContacts> threadContacts = getIntent().getParcelableArrayListExtra(BundleParamName.THREAD_CONTACTS);
		//从数据库获取所有本地联系人
		engine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
		allContacts = engine.getAllContacts();
		// A list is shown only when both the contacts and the passed member list are present;
		// otherwise no adapter is set.
		if (allContacts != null&&threadContacts != null) {
			//去除已经存在的成员 (a member matches a contact of its name: ThreadContacts.equals)
			for (ThreadContacts member : threadContacts) {
				// remove drops one match per call, so looping until it returns false removes every
				// duplicate of a member.
				while (allContacts.remove(member)) {
				}
			}
			setAdapter(allContacts, null);
		}
	}
	
	/**
	 * 设置联系人适配器
	 * @param allContacts
	 * @param word 搜索的关键词
	 */
	private void setAdapter(List<Contacts> allContacts,final String word) {
		if (allContacts != null) {
			// contacts always gets a copy of the full list before filtering. That keeps
			// contacts.get(position) in the click handler matched to the shown row, even
			// unfiltered, when the adapter wraps allContacts in the same order.
			contacts.clear();
			contacts.addAll(allContacts);
			if (!TextUtils.isEmpty(word)) {
				for (Iterator<Contacts> iterator = contacts.iterator(); iterator
						.hasNext();) {
					Contacts contact = iterator.next();
					// A contact is kept when the word occurs, case-sensitively, in its name or in
					// Cn2Spell.cn2FirstSpell of its name. Example: word "Li" keeps "Li Lei" and
					// removes "Han Mei" unless its cn2FirstSpell value contains "Li".
					if (!contact.getName().contains(word) && !Cn2Spell.cn2FirstSpell(contact.getName()).contains(word)) {
						iterator.remove();
					}
				}
				contactAdapter = new ContactAdapter(getApplicationContext(), contacts, bitmapUtils);
				contactAdapter.setWord(word);
			} else {
				contactAdapter = new ContactAdapter(getApplicationContext(), allContacts, bitmapUtils);
			}
			contactList.setAdapter(contactAdapter);
		}
	}

	@Override
	public void setListener() {
		contactList.setOnItemClickListener(new MyOnItemClick(MyOnItemClick.ItemClickType.DURATION_CLICK) {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position) {
				params = new HashMap<String, String>();
				// The invite pairs the entry id from the intent with the tapped contact's fid, and
				// the reply arrives in handleMessage as INVITE_THREAD_CONTACT.
				params.put("eid", entry.getId());
				params.put("fid", contacts.get(position).getFid());
				new NetWorkManager(Apps.getAppContext(), NetWorkConfig.M_INVITE_CONTACT,
						handler, INVITE_THREAD_CONTACT, params, NetWorkManager.POST_REQUEST).execute();
			}
		});
		//搜索联系人
		search.setSearchListener(new OnSearchListener() {
			@Override
			public void searchIsOpen(boolean isOpen) {
				title.setVisibility(isOpen ? View.GONE : View.VISIBLE);
			}
		});
		
		search.setOnQueryListener(new OnQueryListener() {
			@Override
			public void textChange(CharSequence text) {
				// Each change rebuilds from allContacts, so filters never stack and clearing the
				// text restores the full list.
				setAdapter(allContacts, text.toString());
			}
			
			@Override
			public void submitText(CharSequence text) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (R.id.navigation_back == v.getId()) {
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//邀请成员
		case INVITE_THREAD_CONTACT:
			Map<String, Object> map = JsonUtils.getMapFromJson(String.valueOf(msg.obj));
			// A reply map with a non-null result counts as success. Failing that, a reply that
			// disPoseMessage turns into a ThreadContacts also succeeds, with a different toast.
			// Both paths set RESULT_REFRESH and finish; anything else shows the error and keeps
			// the screen open.
			if (map != null&&map.get("result")!= null) {
				PromptManager.showSuccessToast(this, getString(R.string.invite_contact_success));
				setResult(DesktopActivity.RESULT_REFRESH);
				finish();
			} else if(disPoseMessage(msg,ThreadContacts.class) != null){
				PromptManager.showSuccessToast(this, getString(R.string.operate_success));
				setResult(DesktopActivity.RESULT_REFRESH);
				finish();
			} else {
				PromptManager.showSuccessToast(this, JsonUtils.getErrorInfo(getApplicationContext(), String.valueOf(msg.obj)));
			}
			break;

		default:
			break;
		}
		return false;
	}

}
