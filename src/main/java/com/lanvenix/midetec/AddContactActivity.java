/*
 * Lists the phone's contacts and sends invitations, either to join the app or, in thread mode, to
 * the reading circle given by the intent's entry. initData loads the contacts and the invite
 * history on a background thread and marks numbers already invited; the handler then builds the
 * adapter. Tapping a row's invite sends one request, whose reply handler first records that row in
 * position. On success the row's view, its model and the saved history are updated. A long press
 * copies a contact's number to the clipboard.
 */
package com.lanvenix.midetec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ID;
import com.lanvenix.midetec.annotation.NavigationBar;
import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.TelContact;
import com.lanvenix.midetec.engine.ICacheEngine;
import com.lanvenix.midetec.listener.OnQueryListener;
import com.lanvenix.midetec.listener.OnSearchListener;
import com.lanvenix.midetec.listitem.adapter.TelContactAdapter;
import com.lanvenix.midetec.network.NetWorkManager;
import com.lanvenix.midetec.ui.MySearchView;
import com.lanvenix.midetec.util.EmptyLayout;
import com.lanvenix.midetec.util.HistoryUtils;
import com.lanvenix.midetec.util.JsonUtils;
import com.lanvenix.midetec.util.PromptManager;
import com.lanvenix.midetec.util.StringUtils;
import com.lanvenix.midetec.util.ToastUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.network.NetWorkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.Apps;

/**
 * 
 * 邀请阅读圈里面的好友
 *
 */
@NavigationBar(title=R.string.tel_contact_title)
public class AddContactActivity extends BaseActivity implements Handler.Callback {
    /**
     * 获取联系人返回
     *
     */
    private static final int BACK_GET_CONTACTS = 10;
    private static final int CONTACT_INVITE = 1;
    private static final int INVITE_SUCCESS = 2;
    /**
     * 邀请圈子里面的成员
     */
    private static final int PHONE_INVITE = 3;
    /**
     * The history key, chosen in initData from the invite mode.
     */
    public String INVITE_HISTORY = null;
    private List<TelContact> contacts;
    private TelContactAdapter telContactAdapter;
    private ListView telContactList = null;
    @ID(resId = R.id.navigation_search)
    private MySearchView search = null;
    @ID(resId = R.id.navigation_back)
    private View back = null;
    /**
     * 阅读圈
     */
    private Entry entry = null;
    /**
     * The row of the invite whose reply is being handled; inviteHandler sets it just before
     * handleMessage, and inviteSuccess reads it.
     */
    private int position;

    /**
     * 邀请联系人
     */
    public static final int CONTACT = 0;
    /**
     * 邀请阅读圈里面的人
     */
    public static final int THREAD_CONTACT = 1;
    /**
     * Numbers already invited in this mode; the loader thread fills it and each success adds to
     * it.
     */
    private List<String> historys = null;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_contact);
        ViewHelper.init(this);
    }

    @Override
    public void findIDs() {
        telContactList = (ListView) findViewById(R.id.lv_add_contact_list);
    }

    @Override
    public void initData() {
        handler = new Handler(this);
        entry = getIntent().getParcelableExtra(BundleParamName.OPEN_ENTRY);
        EmptyLayout.setEmptyView(telContactList,
                getString(R.string.no_tel_contact));
        // Contact mode uses "contact_history"; any other mode uses the entry's bid plus
        // "thread_history", e.g. bid 42 gives "42thread_history". Thread mode therefore needs an
        // entry in the intent.
        INVITE_HISTORY = (getIntent().getIntExtra(BundleParamName.ADD_CONTACT_TYPE,
                CONTACT) == CONTACT) ? "contact_history"
                : (entry.getBid() + "thread_history");
        // The contacts and history are read off the main thread; the list is shown only when
        // BACK_GET_CONTACTS reaches handleMessage.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop reads a local: onDestroy may clear the field meanwhile.
                List<TelContact> list = contacts = HzPlatform.getBeanFactory()
                        .getBean(ICacheEngine.class).getSystemContact();
                historys = HistoryUtils.getHistorys(INVITE_HISTORY);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // A contact counts as invited when its exact number is in the history.
                        list.get(i).setInvite(
                        		historys.contains(list.get(i).
                                        getNumber()));
                    }
                }
                handler.sendEmptyMessage(BACK_GET_CONTACTS);
            }
        }).start();
        // setContacts closes this dialog once loading ends.
        PromptManager.showProgressDialog(Apps.getApps());
    }

    @Override
    public void setListener() {
        search.setOnQueryListener(new OnQueryListener() {
            @Override
            public void textChange(CharSequence text) {
                if (telContactAdapter != null) {
                    // Typing filters only after the adapter exists, that is, after loading.
                    telContactAdapter.filter(text);
                }
            }

            @Override
            public void submitText(CharSequence text) {
            }
        });
        search.setSearchListener(new OnSearchListener() {
            @Override
            public void searchIsOpen(boolean isOpen) {
                back.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            }
        });
        telContactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // The position is checked against the list, and contacts with no number are
                // skipped. The toast text has the number put in place of %s.
                if (contacts != null && position < contacts.size()) {
                    if (!TextUtils.isEmpty(contacts.get(position).getNumber())) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(contacts.get(position).
                        		getNumber());
                        String content = getString(R.string.clip_content)
                                .replace("%s", contacts.get(position)
                                		.getNumber());
                        ToastUtils.showToast(getApplicationContext(), content);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (R.id.navigation_back == v.getId()) {
            // Both back paths return RESULT_REFRESH, whether or not anything was invited.
            setResult(DesktopActivity.RESULT_REFRESH);
            finish();
        }
    }

    private void setAddContactListener() {
        // Set right after the adapter is built, before the adapter is attached to the list.
        telContactAdapter.setContactListener(new TelContactAdapter.ContactListener() {
            @Override
            public void addContact(int position) {
                // Already invited rows are ignored. The reply arrives later through a handler
                // that carries this position, for inviteSuccess to find the row.
                if (!contacts.get(position).isInvite()) {
                    contactInvite(getIntent().getIntExtra(
                            "add_contact_type", CONTACT), position);
                }
            }
        });
    }

    /**
     * 判断邀请类型，并邀
     */
    private void contactInvite(int type, int position) {
        // Any type other than CONTACT or THREAD_CONTACT sends nothing.
        switch (type) {
            case CONTACT:
                inviteContact(position);
                break;
            case THREAD_CONTACT:
                inviteTelContact(position);
                break;
        }
    }

    /**
     * 阅读圈里面邀请好友,邀请单一联系人
     *
     */
    private void inviteContact(int position) {
        if (contacts != null && contacts.get(position) != null) {
            params = new HashMap<String, String>();
            // The number is sent as stored; the reply is tagged INVITE_SUCCESS.
            params.put("phone", contacts.get(position).getNumber());
            NetWorkManager netWorkManager = new NetWorkManager(getApplicationContext(), NetWorkConfig.CONTACT_INVITE,
                    inviteHandler(position), INVITE_SUCCESS, params, NetWorkManager.POST_REQUEST);
            netWorkManager.execute();
        }
    }

    /**
     * 邀请阅读圈里面的好
     *
     * @param position
     */
    private void inviteTelContact(int position) {
        TelContact tel = contacts.get(position);
        if (tel != null && !TextUtils.isEmpty(tel.getNumber()) && entry != null) {
            // Here the number goes through StringUtils.replaceAllSpace and is sent with the entry
            // id; the reply is tagged PHONE_INVITE.
            String phone = StringUtils.replaceAllSpace(tel.getNumber());
            params = new HashMap<String, String>();
            params.put("eid", entry.getId());
            params.put("phone", phone);
            NetWorkManager netWorkManager = new NetWorkManager(Apps.getAppContext(), NetWorkConfig.M_INVITE_CONTACT,
                    inviteHandler(position), PHONE_INVITE, params, NetWorkManager.POST_REQUEST);
            netWorkManager.execute();
        } else {
            // Also shown when the activity has no entry.
            PromptManager.showToast(this, R.string.number_is_empty);
        }
    }

    /**
     * The handler for one invite's reply: it sets position to that invite's row first, as a tap
     * on another row may send a second invite before this reply arrives.
     */
    private Handler inviteHandler(final int row) {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                position = row;
                return AddContactActivity.this.handleMessage(msg);
            }
        });
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BACK_GET_CONTACTS:
                setContacts();
                break;
            case PHONE_INVITE:
            case CONTACT_INVITE:
            case INVITE_SUCCESS:
                inviteFinish(msg);
                break;
        }
        return false;
    }

    private void inviteFinish(Message msg) {
        Map<String, Object> map = JsonUtils.getMapFromJson(String
                .valueOf(msg.obj));
        // A reply counts as success if it parses to a map with a "result" value, or if
        // disPoseMessage returns a Contacts object. Otherwise the error text from the reply is
        // shown.
        if ((map != null && map.get("result") != null)
                || disPoseMessage(msg, Contacts.class) != null) {
            inviteSuccess();
        } else {
            PromptManager.showSuccessToast(this, JsonUtils.getErrorInfo(
                    getApplicationContext(), String.valueOf(msg.obj)));
        }
    }

    private void inviteSuccess() {
        // Rows are tagged with their position. If that row is not currently attached, or the screen
        // is gone, nothing is updated or saved.
        TextView invite = (TextView) telContactList
                .findViewWithTag(position);
        if (invite != null && contacts != null) {
        	PromptManager.showSuccessToast(this, 
                    getString(R.string.invite_contact_success));
            // 如果是为了更新好友列表
            setResult(DesktopActivity.RESULT_REFRESH);
            // 直接改变当前item视图
            invite.setText(R.string.also_invite);
            invite.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            // The model, the in-memory history and the stored history are all updated, so a reload
            // shows the row as invited.
            contacts.get(position).setInvite(true);
            historys.add(contacts.get(position).getNumber());
            HistoryUtils.saveHistory(INVITE_HISTORY, contacts.get(position)
                    .getNumber(), historys);
        }
    }

    private void setContacts() {
        PromptManager.closeProgressDialog();
        // With no contacts, no adapter is set and the empty view from initData stays, so invites
        // and filtering do nothing.
        if (contacts != null && contacts.size() > 0) {
            telContactAdapter = new TelContactAdapter(this, contacts);
            setAddContactListener();
            telContactList.setAdapter(telContactAdapter);
        }
    }

    @Override
    public void netWorkChange(int netWorkState) {
        super.netWorkChange(netWorkState);
    }

    @Override
    protected void onDestroy() {
        // With contacts null, a later invite reply or long press finds nothing to update.
        contacts = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key does the same as the navigation back button and is consumed.
            setResult(DesktopActivity.RESULT_REFRESH);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
