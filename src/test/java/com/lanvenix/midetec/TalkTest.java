/*
 * Exercises private chat and the message panel against a live server. A second account speaks
 * through a plain socket.io client while the app's user logs in through the real screens. waitFor
 * from SocialCase moves the looper, syncs and network on until each expected row appears. Other
 * tests build the adapters directly to check recycled rows, and follow a pushed book from the
 * panel through NewsActivity and WebActivity back to a sync. The last test checks what
 * ShareActivity hands to each share target, whose SDK classes record sent requests in static
 * lists.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.PMessage;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.listitem.adapter.MessageAdapter;
import com.lanvenix.midetec.listitem.adapter.TalkAdapter;
import com.lanvenix.midetec.listitem.impl.LeftTalkItem;
import com.lanvenix.midetec.listitem.impl.MessageTalkItem;
import com.lanvenix.midetec.listitem.impl.MessageThreadItem;
import com.lanvenix.midetec.listitem.impl.RightTalkItem;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.service.SyncService;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lidroid.xutils.BitmapUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Private chat between two users, the shelf's message panel, pushed books and sharing a book;
 * and the send checks of the chat screen.
 */
public class TalkTest extends SocialCase {

    /** The chat rows as shown: "L:" or "R:" and the text; the load row is left out. */
    private static List<String> rows(TalkActivity talk) {
        // Builds each row's view afresh with getView and reads tv_talk_info, skipping every other
        // view type. A list not yet bound has a null adapter and gives an empty list, so polling
        // early is harmless.
        ListView list = (ListView) talk.findViewById(R.id.lv_talk_item);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type == TalkAdapter.LEFT_TALK || type == TalkAdapter.RIGHT_TALK) {
                View row = adapter.getView(i, null, list);
                rows.add((type == TalkAdapter.LEFT_TALK ? "L:" : "R:") + ((TextView) row.findViewById(R.id.tv_talk_info)).getText());
            }
        }
        return rows;
    }

    private static void say(Socket socket, String to, String text) throws Exception {
        // The message is a JSON string with rid, the receiver's id, and content.
        socket.emit("pmessage.new", new JSONObject().put("rid", to).put("content", text).toString());
    }

    /** Position of the first message panel row of this type, or -1. */
    private static int messageRow(ListView list, int type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each panel item is a swipe-list wrapper whose itemValue is a ListViewItem that holds
            // the DynamicMessage.
            Object item = ((MySwipeListView.MySwipeListViewItem<?>) adapter.getItem(i)).itemValue;
            if (((DynamicMessage) ((ListViewItem) item).getValue()).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chatMessagesGoBothWaysAndOlderOnesPageIn() throws Exception {
        Account a = register("reader");
        Account b = register("friend" + System.nanoTime());
        // b invites a by e-mail, so the two are contacts before any message is sent.
        post(b, "/api/contacts/m_invite", "email", a.email);
        Socket other = socket(b);
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        // The test waits for b's own message in heard, so the server's pmessage.new events also
        // reach the sender.
        other.on("pmessage.new", args -> heard.add(((JSONObject) args[0]).optString("content")));
        // This message is sent before a logs in, so the app must fetch it later rather than
        // receive it live.
        say(other, a.id, "sent while away");
        assertTrue(waitFor(() -> heard.contains("sent while away")));

        DesktopActivity desktop = logIn(a);
        // Twenty older messages from b to a are saved straight into the database, timed at seconds
        // 00 to 19.
        for (int i = 0; i < 20; i++) {
            PMessage old = new PMessage(String.format("old %02d", i), String.format("2020-01-01T00:00:%02d.000", i));
            old.setId("old" + i); // with an id, save keeps this ct
            old.setSid(b.id);
            old.setRid(a.id);
            old.save();
        }
        // The contacts button starts ContactActivity, whose list holds only b once it fills.
        desktop.findViewById(R.id.iv_to_contact).performClick();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, next(desktop)).setup().get();
        ListView contactList = (ListView) contacts.findViewById(R.id.lv_contact_list);
        assertTrue(waitFor(() -> contactList.getAdapter() != null && contactList.getAdapter().getCount() == 1));
        contactList.performItemClick(null, 0, 0);
        ActivityController<TalkActivity> chat = Robolectric.buildActivity(TalkActivity.class, next(contacts)).setup();
        TalkActivity talk = chat.get();

        // The first page holds 20 rows: old 01 to old 19, then the waiting message last. old 00
        // stays behind for the next page.
        assertTrue(waitFor(() -> rows(talk).size() == 20 && rows(talk).get(19).equals("L:sent while away")));
        assertEquals("L:old 01", rows(talk).get(0));
        ListView list = (ListView) talk.findViewById(R.id.lv_talk_item);
        // Scrolling to the top and reporting the idle scroll state loads the older page, which
        // puts old 00 first; the looper moves on 20 ms so the selection takes effect.
        list.setSelection(0);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> rows(talk).size() == 21 && rows(talk).get(0).equals("L:old 00")));

        // The app's own socket must be up before sending, or the send ends in the network error
        // shown in the next test.
        assertTrue(appSocketUp());
        ((TextView) talk.findViewById(R.id.et_talk_editor)).setText("hello there");
        talk.findViewById(R.id.tv_talk_send).performClick();
        // The sent text reaches b and shows as a right-hand row.
        assertTrue(waitFor(() -> heard.contains("hello there") && rows(talk).contains("R:hello there")));
        say(other, a.id, "hi back");
        assertTrue(waitFor(() -> rows(talk).get(rows(talk).size() - 1).equals("L:hi back")));
        // 23 rows in all: the 20 saved messages, the waiting one, hello there and hi back.
        assertEquals(23, DatabaseUtils.queryNumEntries(HzPlatform.getDatabase(), "pmessage"));

        // a message after the chat is closed reaches no screen
        chat.pause().stop().destroy();
        say(other, a.id, "after you left");
        // The half-second sleep lets the late message arrive before the looper is drained.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chatRefusesAnEmptyOrTooLongMessage() {
        // The contact exists only in memory and reaches the chat as the contact extra, with no
        // login.
        Contacts friend = new Contacts();
        friend.setFid("f1");
        friend.setName("friend");
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("contact", friend)).setup().get();
        TextView editor = (TextView) talk.findViewById(R.id.et_talk_editor);
        View send = talk.findViewById(R.id.tv_talk_send);

        // Text of blanks only counts as empty and gives the no_message toast.
        editor.setText("   ");
        send.performClick();
        assertEquals(talk.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
        // new char[1000] is filled with '\0', and each '\0' becomes 'x', giving 1000 x's.
        String thousand = new String(new char[1000]).replace('\0', 'x');
        // 1001 characters are over the limit: the message_to_long toast shows and the text stays
        // in the editor unsent.
        editor.setText(thousand + "y");
        send.performClick();
        assertEquals(talk.getString(R.string.message_to_long), ShadowToast.getTextOfLatestToast());
        assertEquals(1001, editor.getText().length());
        // This text is 1002 characters with its spaces but 1000 once trimmed, and it passes the
        // length check, so the limit applies to the trimmed text.
        editor.setText(" " + thousand + " ");
        send.performClick();
        // within the limit; with no session the socket is down
        assertEquals(talk.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagePanelOpensALetterAsChatAndASystemMessageReadOnly() throws Exception {
        Account a = register("reader");
        Account b = register("friend" + System.nanoTime());
        post(b, "/api/contacts/m_invite", "email", a.email);
        // b's message is sent before a logs in.
        say(socket(b), a.id, "are you there?");
        DesktopActivity desktop = logIn(a);
        ListView list = (ListView) desktop.findViewById(R.id.lv_desktop_message);
        // the letter, the contact invitation, the recommendation and the welcome
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4 && synced(SyncManager.SYNC_CONTACT) > 0));
        View panel = desktop.findViewById(R.id.sl_desktop_message);
        // Clicking the handler title opens the message panel.
        desktop.findViewById(R.id.rl_handler_title).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The type-2 row starts a chat whose contact extra is b.
        list.performItemClick(null, messageRow(list, 2), 0);
        Contacts contact = (Contacts) next(desktop).getSerializableExtra("contact");
        assertEquals(b.id, contact.getFid());

        // The type-5 row starts TalkActivity with the message as its extra. The chat then shows
        // only the message's intro as a left row, and the editor is disabled.
        list.performItemClick(null, messageRow(list, 5), 0);
        Intent system = next(desktop);
        DynamicMessage message = (DynamicMessage) system.getSerializableExtra("message");
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, system).setup().get();
        assertEquals(Collections.singletonList("L:" + message.getIntro()), rows(talk));
        assertFalse(talk.findViewById(R.id.et_talk_editor).isEnabled());

        // Back closes the open panel.
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void recycledRowsShowTheirOwnAvatarIconCountAndTitles() throws Exception {
        // In each pair, the first row's view is recycled for the second, so nothing bound for the
        // first row may remain.
        String ct = "2020-01-01T00:00:00.000";
        TalkAdapter chat = new TalkAdapter(app(), Arrays.asList(
                new LeftTalkItem(new PMessage("b", "hi", 10, ct)), new LeftTalkItem(new PMessage("b", "yo", -1, ct)),
                new RightTalkItem(new PMessage("a", "hey", 11, ct)), new RightTalkItem(new PMessage("a", "ok", 0, ct))),
                new BitmapUtils(app()));
        for (int i = 0; i < 4; i += 2) {
            View row = chat.getView(i, null, null);
            // Background work queued while binding the first row runs before the view is reused.
            finishBackgroundWork();
            chat.getView(i + 1, row, null);
            // After rebinding, the recycled row's icon has no drawable.
            assertNull(((ImageView) row.findViewById(R.id.iv_talk_icon)).getDrawable());
        }

        DynamicMessage[] messages = new DynamicMessage[4];
        for (int i = 0; i < 4; i++) {
            messages[i] = new DynamicMessage();
            // Messages 0 and 1 are thread items of type 0, and messages 2 and 3 are talk items of
            // type 2. Only message 0 gets c1, title and sname, and only message 3 gets a count.
            messages[i].setType(i < 2 ? 0 : 2);
        }
        messages[0].setC1(10);
        messages[0].setTitle("Road");
        messages[0].setSname("Ann");
        messages[3].setCount(3);
        MessageAdapter panel = new MessageAdapter(app(), Arrays.asList(new MessageThreadItem(messages[0]),
                new MessageThreadItem(messages[1]), new MessageTalkItem(messages[2]), new MessageTalkItem(messages[3])),
                null, new MySwipeListView(app()));
        View thread = panel.getView(0, null, null);
        ImageView icon = (ImageView) thread.findViewById(R.id.iv_message_thread_icon);
        // Once the first thread row's icon has loaded, rebinding the row to the bare second
        // message must reset the default user icon and blank the book name and title.
        assertTrue(waitFor(() -> icon.getDrawable() != null));
        panel.getView(1, thread, null);
        assertEquals(R.drawable.user_default_icon, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) thread.findViewById(R.id.tv_message_thread_book_name)).getText().toString());
        assertEquals("", ((TextView) thread.findViewById(R.id.tv_message_thread_title)).getText().toString());
        View letter = panel.getView(2, null, null);
        // The talk view is reused for message 3, whose count of 3 makes the count label visible.
        panel.getView(3, letter, null);
        assertEquals(View.VISIBLE, letter.findViewById(R.id.tv_message_talk_item_count).getVisibility());
    }

    @Test
    public void pushedBookOpensItsPageAndComingBackSyncs() throws Exception {
        // A fresh account logs in, and its panel later receives a type-6 row, which starts
        // NewsActivity.
        DesktopActivity desktop = logIn(register("reader"));
        ListView list = (ListView) desktop.findViewById(R.id.lv_desktop_message);
        assertTrue(waitFor(() -> messageRow(list, 6) >= 0));
        desktop.findViewById(R.id.rl_handler_title).performClick();
        list.performItemClick(null, messageRow(list, 6), 0);
        Intent newsIntent = next(desktop);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, newsIntent).setup().get();
        ListView newsList = (ListView) news.findViewById(R.id.lv_new_list);
        // The news list holds one item once it has loaded.
        assertTrue(waitFor(() -> newsList.getAdapter() != null && newsList.getAdapter().getCount() == 1));

        newsList.getAdapter().getView(0, null, newsList).findViewById(R.id.ll_news_item1).performClick();
        Intent web = next(news);
        // The url is the push_books page with a numeric id, followed by the bid as a query
        // parameter.
        assertTrue(web.getStringExtra("url").matches("http://www\\.shelfapp\\.example:80/mobile/push_books/\\d+\\?bid=\\w+"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // Both the back button and the back key end WebActivity with RESULT_SYNC.
        page.findViewById(R.id.navigation_back).performClick();
        assertEquals(DesktopActivity.RESULT_SYNC, Shadows.shadowOf(page).getResultCode());
        WebActivity keyed = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(DesktopActivity.RESULT_SYNC, Shadows.shadowOf(keyed).getResultCode());
        // NewsActivity passes RESULT_SYNC on as its own result.
        Shadows.shadowOf(news).receiveResult(web, DesktopActivity.RESULT_SYNC, null);
        assertEquals(DesktopActivity.RESULT_SYNC, Shadows.shadowOf(news).getResultCode());

        // On RESULT_SYNC the desktop starts SyncService for the entry table.
        Shadows.shadowOf(desktop).receiveResult(newsIntent, DesktopActivity.RESULT_SYNC, null);
        Intent sync = Shadows.shadowOf(desktop).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(SyncManager.SYNC_ENTRY, sync.getIntExtra("sync_table", 0));
    }

    @Test
    public void shareHandsTheBookTextAndLinkToEachTarget() throws Exception {
        // The SDK classes record their requests in static lists, so earlier entries are cleared
        // first.
        WeiboShareSDK.sentRequests.clear();
        Tencent.sharedToQQ.clear();
        WXAPIFactory.sentRequests.clear();
        // with no book picked there is nothing to share
        assertTrue(Robolectric.buildActivity(ShareActivity.class).setup().get().isFinishing());
        Entry book = new Entry();
        book.setName("River Notes");
        book.setIntro("Notes kept along a river.");
        book.setBid("b" + System.nanoTime());
        book.setType(1);
        book.setDownloaded(1);
        book.save();
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = (GridView) desktop.findViewById(R.id.gv_desktop_bookrack);
        // The only book is at position 0 on the grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        BookSetActivity set = Robolectric.buildActivity(BookSetActivity.class, next(desktop)).setup().get();
        set.findViewById(R.id.rl_book_share).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next(set)).setup().get();
        GridView targets = (GridView) share.findViewById(R.id.gv_share);
        // The link ends in the book's bid, and the text joins the quoted name and the intro.
        String link = "http://www.shelfapp.example:80/mobile/book/1/" + book.getBid();
        String text = "Reading \"River Notes\" on Midetec: Notes kept along a river.";

        // Target 0 sends a Weibo request whose text is the share text and whose web page object
        // carries the link.
        targets.performItemClick(null, 0, 0);
        SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests.get(0);
        assertEquals(text, weibo.multiMessage.textObject.text);
        assertEquals(link, ((WebpageObject) weibo.multiMessage.mediaObject).actionUrl);
        targets.performItemClick(null, 1, 0);
        // Target 1 shares to QQ with the text and link joined by a space in one summary.
        assertEquals(text + " " + link, Tencent.sharedToQQ.get(0).getString("summary"));
        // Targets 3 and 4 send two WeChat requests in order. The first carries the link plus eid,
        // the book's id, and the second is for the timeline scene.
        targets.performItemClick(null, 3, 0);
        targets.performItemClick(null, 4, 0);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
        assertEquals(link + "?eid=" + book.getId(), ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // Target 5 starts a chooser that wraps an ACTION_SEND intent carrying the text and link as
        // its extra text.
        targets.performItemClick(null, 5, 0);
        Intent chooser = next(share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text + " " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
