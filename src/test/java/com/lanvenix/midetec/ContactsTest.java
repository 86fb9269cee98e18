/*
 * Tests the contact screens end to end. Accounts are registered and linked by posting invites to
 * the server, one of them logs in, and the contact list is opened from the shelf and polled until
 * its rows match. PhoneBook serves a fixed address book to the app under the system contacts
 * authority. Other tests call engines, listeners and utilities directly on the local database: the
 * pinyin filter, the no-repeat click, the phone-number filter and the delete rule, checked with
 * count over raw tables.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.TelContact;
import com.lanvenix.midetec.engine.ICacheEngine;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.listener.MyOnItemClick;
import com.lanvenix.midetec.service.SyncManager;
import com.lanvenix.midetec.ui.CircleImageView;
import com.lanvenix.midetec.ui.MyProgressDialog;
import com.lanvenix.midetec.ui.MySwipeListView;
import com.lanvenix.midetec.ui.MySwipeSlideView;
import com.lanvenix.midetec.util.ContactUtils;
import com.lanvenix.midetec.util.HistoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The contact list with online status, adding a contact, inviting from the phone's contacts,
 * deleting a contact; and the pinyin filter, the phone-number clean-up and the delete rule they
 * rest on.
 */
public class ContactsTest extends SocialCase {

    /** The phone's address book, read only: names and numbers (or null), id = index + 1. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Flat pairs: a name at each even index, followed by its number or null.
         */
        static String[] rows;

        static void fill(String... nameNumber) {
            rows = nameNumber;
            // Registers this provider under the system contacts authority, so the app's contact
            // queries reach it.
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The phone URI gets a single data1 column; any other URI is answered as the contact
            // list, with id and name.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(phones ? new String[] { "data1" } : new String[] { "_id", "display_name" });
            for (int i = 0; i < rows.length; i += 2) {
                if (!phones) {
                    cursor.addRow(new Object[] { i + 1, rows[i] });
                } else if (rows[i + 1] != null && selection.equals("contact_id = " + (i + 1))) {
                    cursor.addRow(new Object[] { rows[i + 1] });
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds each row afresh through getView, so the result follows the adapter's order,
            // not what the list has laid out.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names;
    }

    private static Contacts contact(String name, String fid) {
        Contacts contact = new Contacts();
        contact.setName(name);
        contact.setFid(fid);
        contact.save();
        return contact;
    }

    /** a logs in and opens the contacts from the shelf; b, when given, has made a its contact. */
    private ContactActivity contactsOf(Account a, Account b) throws Exception {
        if (b != null) {
            // b invites a's email, which gives a the contact b before a logs in.
            post(b, "/api/contacts/m_invite", "email", a.email);
        }
        DesktopActivity desktop = logIn(a);
        desktop.findViewById(R.id.iv_to_contact).performClick();
        // next(desktop) gives the intent the shelf started for the click.
        return Robolectric.buildActivity(ContactActivity.class, next(desktop)).setup().get();
    }

    private static CircleImageView icon(ListView list, int position) {
        // Each row is tagged with its position; the icon sits in the slide view's content view.
        return (CircleImageView) ((MySwipeSlideView) list.findViewWithTag(position)).getContentView()
                .findViewById(R.id.iv_contact_icon);
    }

    @Test
    public void contactListShowsOnlineFriendsFirstAndOfflineOnesGreyed() throws Exception {
        Account a = register("reader");
        Account b = register("friend" + System.nanoTime());
        Account c = register("quiet" + System.nanoTime());
        // c also adds a but stays offline for now.
        post(c, "/api/contacts/m_invite", "email", a.email);
        ContactActivity activity = contactsOf(a, b);
        ListView list = (ListView) activity.findViewById(R.id.lv_contact_list);
        // While both are offline the list goes by name, and "friend…" sorts before "quiet…".
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList(b.name, c.name))));
        IContactEngine engine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
        // Status 0 here is offline.
        assertEquals(0, engine.getAllContacts().get(0).getStatus());

        // c comes online: its name sorts after b's, so only its status puts it first
        assertTrue(appSocketUp());
        socket(c);
        // c connecting sets its status to 1, which puts it ahead of b despite the name order.
        assertTrue(waitFor(() -> engine.getAllContacts().get(0).getStatus() == 1));
        assertEquals(c.name, engine.getAllContacts().get(0).getName());
        assertEquals(0, engine.getAllContacts().get(1).getStatus());
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList(c.name, b.name))));
        Contacts shown = ((MySwipeListView.MySwipeListViewItem<Contacts>) list.getAdapter().getItem(0)).itemValue;
        assertEquals(1, shown.getStatus());
        // The online icon has no colour filter and the offline one has one; tags 0 and 1 follow
        // the new order.
        assertTrue(waitFor(() -> icon(list, 0).getColorFilter() == null && icon(list, 1).getColorFilter() != null));
    }

    @Test
    public void contactFilterMatchesNamesAndPinyinInitials() throws Exception {
        // Saved straight to the local table, with no server or login involved.
        contact("张三", "f1");
        contact("李四", "f2");
        contact("Zoe", "f3");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_contact_list);
        activity.findViewById(R.id.iv_search_btn).performClick();
        TextView search = (TextView) activity.findViewById(R.id.et_content_editor);

        // "zs" matches 张三 by its pinyin initials; "李" matches 李四 by its text.
        search.setText("zs");
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("张三"))));
        search.setText("李");
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("李四"))));
        search.setText("");
        // Empty text brings back all three.
        assertTrue(waitFor(() -> names(list).size() == 3));

        // a contact deleted since stays out of the filtered and the whole list
        swipeOpen((MySwipeListView) list, list.getChildAt(0));
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        // The deleted contact stays out of the filtered results too.
        search.setText("李");
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("李四"))));
        search.setText("");
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("张三", "李四"))));
    }

    @Test
    public void addingByEmailMakesARegisteredUserAContactAndInvitesAStranger() throws Exception {
        Account b = register("friend" + System.nanoTime());
        ContactActivity activity = contactsOf(register("reader"), null);
        ListView list = (ListView) activity.findViewById(R.id.lv_contact_list);
        TextView editor = (TextView) activity.findViewById(R.id.sv_add_contact);

        // b's address belongs to a registered user, so b becomes a contact and the toast names b.
        editor.setText(b.email);
        activity.findViewById(R.id.iv_to_add).performClick();
        assertTrue(waitFor(() -> names(list).equals(Collections.singletonList(b.name))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(b.name));

        // An unregistered address gets an invite mail instead, which the server's log records.
        String stranger = "nobody" + System.nanoTime() + "@shelfapp.example";
        editor.setText(stranger);
        activity.findViewById(R.id.iv_to_add).performClick();
        String sent = activity.getString(R.string.invite_success_with_no_register);
        assertTrue(waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StandInServer.lastInLog("MAIL to (" + stranger + ")") != null);

        // A text that is not an address is rejected with a toast that is checked without waiting.
        editor.setText("not an address");
        activity.findViewById(R.id.iv_to_add).performClick();
        assertEquals(activity.getString(R.string.user_name_error_info2), ShadowToast.getTextOfLatestToast());
    }

    /** Threads of scheduled pools, waiting for their next task. */
    private static long timerThreads() {
        // Counts live threads parked in a scheduled pool's take by searching their stack traces,
        // so the dialog's timer thread can be seen to end.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.toString(stack).contains("ScheduledThreadPoolExecutor$DelayedWorkQueue.take")).count();
    }

    @Test
    public void noRepeatClickTakesTheFirstRowAndAnEarlyDismissLeavesNoThread() throws Exception {
        List<Integer> taken = new ArrayList<Integer>();
        MyOnItemClick click = new MyOnItemClick(MyOnItemClick.ItemClickType.NO_REPEAT_CLICK) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position) {
                taken.add(position);
            }
        };
        // Clicks 0, 0, 1, 0: the second 0 repeats the last row and is dropped, while the 0 after 1
        // is a new row and is kept.
        for (int position : new int[] { 0, 0, 1, 0 }) {
            click.onItemClick(null, null, position, position);
        }
        assertEquals(Arrays.asList(0, 1, 0), taken);

        // The base count is taken before the dialog, so threads started by earlier work don't
        // affect the check.
        long timers = timerThreads();
        MyProgressDialog dialog = new MyProgressDialog(Robolectric.buildActivity(ContactActivity.class).setup().get());
        dialog.show();
        dialog.dismiss();
        // dismiss right after show does not close the dialog at once; it closes later, and its
        // scheduled thread ends so no more threads wait than before.
        assertTrue(dialog.isShowing());
        assertTrue(waitFor(() -> !dialog.isShowing() && timerThreads() <= timers));
    }

    @Test
    public void phoneContactsKeepElevenDigitMobileNumbersWithoutSpacesOrCountryCode() {
        // Of five entries only 甲 and 乙 are kept, in that order; 甲's number loses its +86 prefix
        // and its spaces.
        PhoneBook.fill("甲", "+86 138 0013 8000", "乙", "13912345678", "丙", "010 8888 6666",
                "丁", "138 0013 800", "戊", null);
        List<TelContact> contacts = ContactUtils.getContacts(app());
        assertEquals(2, contacts.size());
        assertEquals("甲", contacts.get(0).getName());
        assertEquals("13800138000", contacts.get(0).getNumber());
        assertEquals("13912345678", contacts.get(1).getNumber());
    }

    @Test
    public void invitingAPhoneContactMarksItInvitedNowAndNextTime() throws Exception {
        // Adding 100000000 before substring(1) pads to 8 digits, e.g. a remainder of 42 gives
        // 100000042, then 00000042; with 139 in front the number has 11 digits.
        String number = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
        // Same last eight digits, but beginning with 138, so the second number differs from the
        // first.
        String second = "138" + number.substring(3);
        PhoneBook.fill("王五", "+86 " + number, "赵六", second);
        // Makes the cache engine reread the phone book after fill.
        HzPlatform.getBeanFactory().getBean(ICacheEngine.class).refreshSystemContact();
        ContactActivity contacts = contactsOf(register("reader"), null);
        contacts.findViewById(R.id.ll_to_phone).performClick();
        Intent open = next(contacts);
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
        ListView list = (ListView) add.findViewById(R.id.lv_add_contact_list);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        TextView invite = (TextView) list.getChildAt(0).findViewById(R.id.tv_contact_add);
        TextView invite2 = (TextView) list.getChildAt(1).findViewById(R.id.tv_contact_add);
        // the second tap comes before the first reply: each reply marks its own row
        invite.performClick();
        invite2.performClick();
        String invited = add.getString(R.string.also_invite);
        // Both rows must end up showing also_invite.
        assertTrue(waitFor(() -> invited.equals(invite.getText().toString()) && invited.equals(invite2.getText().toString())));
        // The history under contact_history records both invited numbers.
        assertTrue(HistoryUtils.getHistorys("contact_history").containsAll(Arrays.asList(number, second)));
        // The server logs an SMS to the first number that names the inviter, reader.
        assertTrue(StandInServer.lastInLog("SMS to (" + number + "): reader invites you") != null);

        // A new screen from the same intent reads that history, so row 0 starts out marked
        // invited.
        AddContactActivity again = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.lv_add_contact_list);
        assertTrue(waitFor(() -> list2.getChildCount() == 2));
        assertEquals(invited, ((TextView) list2.getChildAt(0).findViewById(R.id.tv_contact_add)).getText().toString());
    }

    /** Slides the row open to the left, as a finger does, showing its delete button. */
    private static void swipeOpen(MySwipeListView list, View row) {
        // Down at x 300, a drag left through 200 to 60, and a lift there, all on the row's
        // vertical centre within 150 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, y, 0));
        assertTrue(((MySwipeSlideView) row).isOpen());
    }

    @Test
    public void swipingAContactAwayDeletesItHereAndOnTheServer() throws Exception {
        Account a = register("reader");
        Account b = register("friend" + System.nanoTime());
        ContactActivity activity = contactsOf(a, b);
        MySwipeListView list = (MySwipeListView) activity.findViewById(R.id.lv_contact_list);
        // the shelf's and this screen's syncs are done: a reply purges every local delete
        assertTrue(waitFor(() -> list.getChildCount() == 1 && synced(SyncManager.SYNC_CONTACT) == 2));

        View row = list.getChildAt(0);
        swipeOpen(list, row);
        // The holder view is the delete control that the swipe uncovered.
        row.findViewById(R.id.holder).performClick();

        // The row leaves the adapter and the engine at once.
        assertEquals(0, list.getAdapter().getCount());
        IContactEngine engine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
        assertTrue(engine.getAllContacts().isEmpty());
        // the sync's reply purges the deleted row
        assertTrue(waitFor(() -> count("contacts", null) == 0));
        // A full sync from ut 0 with no local changes no longer returns b's id, so the link is
        // gone on the server too.
        assertFalse(post(a, "/api/sync", "table", "contacts", "ut", "0", "data", "{}").contains(b.id));
    }

    @Test
    public void deletingAContactDeletesOnlyItsMessages() {
        Contacts friend = contact("friend", "f1");
        Contacts quiet = contact("quiet", "f3");
        // Two type-2 messages from f1 and one from f2.
        for (String fid : new String[] { "f1", "f1", "f2" }) {
            DynamicMessage message = new DynamicMessage();
            message.setType(2);
            message.setFid(fid);
            message.save();
        }
        IContactEngine engine = HzPlatform.getBeanFactory().getBean(IContactEngine.class);
        // Deleting friend marks it and both of its messages deleted, and leaves f2's message as it
        // was.
        assertTrue(engine.deleteContact(friend));
        assertEquals(1L, count("contacts", "deleted = 1"));
        assertEquals(2L, count("activities", "deleted = 1 and fid = 'f1'"));
        assertEquals(1L, count("activities", "deleted = 0 and fid = 'f2'"));
        // quiet has no messages, and deleteContact returns false for it; even so its row is marked
        // deleted, which makes two.
        assertFalse(engine.deleteContact(quiet));
        assertEquals(2L, count("contacts", "deleted = 1"));
    }

    private static long count(String table, String where) {
        // Counts the rows of table that match where; a null where counts them all.
        return DatabaseUtils.queryNumEntries(HzPlatform.getDatabase(), table, where);
    }
}
