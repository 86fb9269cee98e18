/*
 * Exercises the shared IBaseService against the app's SQLite database. Each test runs under a
 * fresh current user id, set before it and cleared after, and the mine() and live() builders limit
 * every query to that user, so rows saved under earlier ids stay out of the counts. Rows are
 * created through entry(), which saves them at once, then read back three ways: through
 * QueryBuilder conditions, ordering and paging; through raw SQL with an IExecuteCallback that maps
 * one cursor row; and through get by id. The last test follows one row through insert, update,
 * soft delete and physical removal.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.database.querybuilder.SqlQueryBuilder;
import com.lanvenix.midetec.domain.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The data layer the start rests on: QueryBuilder reads, raw SQL, save/delete on the app's SQLite. */
public class DataLayerTest extends AppTestCase {

    /**
     * Looked up from the platform's bean factory on each call rather than kept in a field.
     */
    private static IBaseService service() {
        return HzPlatform.getBeanFactory().getBean(IBaseService.class);
    }

    /**
     * Saves at once, so the returned entry already carries the id assigned on save; the distinct
     * seq values give the ordering and paging assertions a fixed sort key.
     */
    private static Entry entry(String name, int type, String pid, int seq) {
        Entry entry = new Entry();
        entry.setName(name);
        entry.setType(type);
        entry.setPid(pid);
        entry.setSeq(seq);
        entry.save();
        return entry;
    }

    /**
     * Keeps the query's order, so the assertions check both which rows matched and in what order.
     */
    private static List<String> names(List<Entry> entries) {
        List<String> names = new ArrayList<String>();
        for (Entry entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }

    /** This test's rows: saves take the current user's id as uid. */
    private static QueryBuilder mine() {
        return QueryBuilder.newInstance().eq(Entry.UID, HzPlatform.currentUserID);
    }

    /**
     * Adds deleted = 0 to the user filter, so soft-deleted rows such as "gone" drop out here while
     * mine() still sees them.
     */
    private static QueryBuilder live() {
        return mine().eq(Entry.DELETED, 0);
    }

    @Before
    public void setUser() {
        // nanoTime makes each test's user id distinct, so a count such as the 5 from mine()
        // includes only this test's rows.
        HzPlatform.currentUserID = "data-" + System.nanoTime();
    }

    @After
    public void clearUser() {
        // Cleared so a later test that sets no user of its own does not inherit this one.
        HzPlatform.currentUserID = null;
    }

    @Test
    public void queryBuilderConditionsOrderAndPagingSelectTheRightRows() {
        // Five rows with seq 1 to 5: a has a null pid, b an empty pid, c and d have b's id as pid,
        // and "gone" is deleted at once, so only mine() sees it.
        entry("a", 0, null, 1);
        Entry b = entry("b", 1, "", 2);
        entry("c", 1, b.getId(), 3);
        entry("d", 2, b.getId(), 4);
        entry("gone", 1, null, 5).delete();
        IBaseService service = service();

        assertEquals(Arrays.asList("d", "c", "b", "a"),
                names(service.findList(Entry.class, live().orderByDesc(Entry.SEQ))));
        assertEquals(Arrays.asList("b", "c"), names(service.findList(Entry.class,
                live().eq(Entry.TYPE, 1).orderByAsc(Entry.NAME))));
        // A null pid and an empty pid both count as top level, so the raw condition has to match
        // both; c and d are left out by their pid.
        assertEquals(Arrays.asList("a", "b"), names(service.findList(Entry.class,
                live().addSql("pid='' or pid is null").orderByAsc(Entry.SEQ))));
        // Conditions chain together: pid = b, type != 0 and seq > 2 leave c (seq 3) and d (seq 4).
        assertEquals(Arrays.asList("c", "d"), names(service.findList(Entry.class,
                live().eq(Entry.PID, b.getId()).ne(Entry.TYPE, 0).gt(Entry.SEQ, 2).orderByAsc(Entry.SEQ))));
        // Uses mine() rather than live(), so the deleted "gone" (seq 5) is found by in().
        assertEquals(Arrays.asList("a", "c", "gone"), names(service.findList(Entry.class,
                mine().in(Entry.SEQ, Arrays.asList(1, 3, 5)).orderByAsc(Entry.SEQ))));
        // An empty in() list matches no rows rather than all of them.
        assertEquals(0, service.count(Entry.class, live().in(Entry.SEQ, new ArrayList<Integer>())));
        assertEquals(4, service.count(Entry.class, live()));
        // 4 live rows plus the soft-deleted one make 5.
        assertEquals(5, service.count(Entry.class, mine()));
        assertEquals("gone", service.findOne(Entry.class,
                mine().eq(Entry.DELETED, 1)).getName());
        // findOne takes the first row of the ordered result: d, which has the highest seq, 4.
        assertEquals("d", service.findOne(Entry.class, live().orderByDesc(Entry.SEQ)).getName());
        // The two numbers act as offset and limit: from a, b, c, d ordered by seq, skipping 1 and
        // taking 2 gives b and c.
        assertEquals(Arrays.asList("b", "c"), names(service.findList(Entry.class,
                live().orderByAsc(Entry.SEQ), 1, 2)));
        // With 4 live rows, the page holds only 1 row while the total count stays 4, so
        // getTotalCount ignores the paging.
        assertEquals(4, service.findPage(Entry.class, live(), 3, 2).getTotalCount());
        assertEquals(1, service.findPage(Entry.class, live(), 3, 2).getList().size());
    }

    @Test
    public void rawSqlAndMissingRowsGiveNullWithoutTheCallback() {
        Entry a = entry("a", 1, null, 7);
        // A one-element array so the anonymous callback can increment it; it counts how often the
        // callback runs.
        final int[] calls = new int[1];
        IExecuteCallback name = new IExecuteCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T execute(Cursor cursor) {
                calls[0]++;
                // Reads column 0, so each query below has to select name first.
                return (T) cursor.getString(0);
            }
        };
        IBaseService service = service();

        // SqlQueryBuilder binds a's id to the ? placeholder.
        String found = service.findOne(String.class,
                new SqlQueryBuilder("select name from entry where id=?", a.getId()), name);
        assertEquals("a", found);
        String missing = service.findOne(String.class,
                new SqlQueryBuilder("select name from entry where id=?", "no-such-id"), name);
        // A query that matches no row returns null without calling the callback, which is why
        // calls is still 1, from the found lookup only.
        assertNull(missing);
        assertEquals(1, calls[0]);
        assertEquals(Arrays.asList("a"), service.findList(String.class,
                "select name from entry where uid=? and seq>?", new String[] { a.getUid(), "6" }, name));
        assertEquals(1, service.count("select count(*) from entry where uid=? and seq=?",
                new String[] { a.getUid(), "7" }));
        // get returns null both for an unknown id and for a null id.
        assertNull(service.get(Entry.class, "no-such-id"));
        assertNull(service.get(Entry.class, null));
        assertEquals("a", service.<Entry>get(Entry.class, a.getId()).getName());
    }

    @Test
    public void saveInsertsThenUpdatesDeleteFlagsAndPhysicsRemoves() {
        IBaseService service = service();
        Entry entry = entry("first", 1, null, 1);
        String id = entry.getId();
        // Saving a new entry fills in both its id and its creation time.
        assertTrue(id != null && entry.getCt() != null);
        entry.setName("renamed");
        // A ut set by hand survives the update, as the read below shows; delete, by contrast, sets
        // ut itself.
        entry.setUt(1000L);
        entry.save();
        // The second save updates the row in place: there is still exactly one row with this id.
        assertEquals(1, service.count(Entry.class, QueryBuilder.newInstance().eq(Entry.ID, id)));
        Entry read = service.get(Entry.class, id);
        assertEquals("renamed", read.getName());
        assertEquals(1000L, read.getUt());

        // An entry built with its id already set is inserted by service.save even though no row
        // with that id exists yet.
        Entry remote = new Entry("remote-" + System.nanoTime());
        remote.setName("from server");
        // uid is set by hand so that the final mine() count also covers this row.
        remote.setUid(HzPlatform.currentUserID);
        service.save(remote);
        assertEquals("from server", service.<Entry>get(Entry.class, remote.getId()).getName());

        // Captured before the delete so the ut that delete writes can be checked to be no earlier.
        long before = System.currentTimeMillis();
        // delete() is soft: the row stays, with deleted = 1, a fresh ut and its other fields
        // unchanged.
        read.delete();
        Entry deleted = service.get(Entry.class, id);
        assertEquals(Integer.valueOf(1), deleted.getDeleted());
        assertTrue(deleted.getUt() >= before);
        assertEquals("renamed", deleted.getName());
        // The service's delete by id also only flags the row.
        service.delete(Entry.class, remote.getId());
        assertEquals(Integer.valueOf(1), service.<Entry>get(Entry.class, remote.getId()).getDeleted());

        // deletePhysics removes the row itself, so get afterwards returns null.
        deleted.deletePhysics();
        assertNull(service.get(Entry.class, id));
        // A null id in the list sits next to a real one; afterwards no row of this user remains,
        // deleted or not.
        service.deletePhysicsList(Entry.class, Arrays.asList(null, remote.getId()));
        assertEquals(0, service.count(Entry.class, mine()));
    }
}
