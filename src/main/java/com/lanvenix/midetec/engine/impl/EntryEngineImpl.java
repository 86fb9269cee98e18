/*
 * Reads and updates the entry table. Its rows are books and folders (type DIR), linked into a tree
 * by pid; root rows hold an empty or null pid. Most methods build a QueryBuilder and pass it to
 * baseService, but setShared writes through the raw SQLiteDatabase. updateDownloaded and
 * setBookDownFailed both set the downloaded and uploaded flags to 1, which drops the rows from
 * getUnDownloads and getUnUploads. Deleting a book removes its file only when no other live row
 * shares its bid, and then removes DynamicMessage rows that share its tid.
 */
package com.lanvenix.midetec.engine.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.BookType;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IEntryEngine;
import com.lanvenix.midetec.engine.base.BaseEngineImpl;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.Logger;
import com.lanvenix.midetec.util.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntryEngineImpl extends BaseEngineImpl implements IEntryEngine {

    public EntryEngineImpl(IBaseService baseService) {
        super(baseService);
    }

    @Override
    public List<Entry> getUnDownloads() {
        QueryBuilder qb = QueryBuilder.newInstance();
        qb.ne("type", BookType.DIR);
        qb.eq("downloaded", 0);
        return baseService.findList(Entry.class, qb);
    }

    @Override
    public List<Entry> getUnUploads() {
        // Like getUnDownloads but keyed on the uploaded flag, so folders are again left out.
        QueryBuilder qb = QueryBuilder.newInstance();
        qb.eq("uploaded", 0);
        qb.ne("type", BookType.DIR);
        return baseService.findList(Entry.class, qb);
    }
    
    @Override
    public Entry getEntryByTid(String tid) {
        QueryBuilder qb = QueryBuilder.newInstance();
        qb.eq("tid", tid);
        return baseService.findOne(Entry.class, qb);
    }
    
    @Override
    public Entry getBookByBookIdAndParentId(String bookId, String parentId) {
        QueryBuilder qb = QueryBuilder.newInstance();
        // An empty or null parentId means the root, which is stored either as '' or as NULL, so
        // both forms must match.
        if (TextUtils.isEmpty(parentId)) {
            qb.addSql("(pid='' or pid is null)");
        } else {
            qb.eq("pid", parentId);
        }
        qb.eq("bid", bookId);
        return baseService.findOne(Entry.class, qb);
    }
    
    /**
     * 根据parentEntry是否为empty（即不再任何一个文件夹下面 ，根目录）来切换pid为空或者parentEntry.id
     * 根据backOrUpward判断，是向上意思，当前目录下的所有，还是返回上一层，不包括上一层了
     * @param parentEntry parentEntry为null或者为空的时候，为获取根目录下面所有的书
     */
    @Override
    public List<Entry> getEntrys(Entry parentEntry, boolean backOrUpward) {
        QueryBuilder qb = QueryBuilder.newInstance();
        // A null id from getWhereId selects root rows. Deleted rows are dropped, and the list is
        // ordered by lrt newest first, with ct breaking ties.
        String id = getWhereId(parentEntry,backOrUpward);
        if (id != null) {
            qb.eq("pid", id);
        } else {
            qb.addSql("(pid='' or pid is null)");
        }
        qb.eq("deleted", 0);
        qb.orderByDesc("lrt");
        qb.orderByDesc("ct");
        Logger.i("parentEntry", id == null ? "pid='' or pid is null" : "pid='"+id+"'");
        return baseService.findList(Entry.class, qb);
    }
    
    /**
     * With backOrUpward true it returns the parent's own pid, one level up; with false it returns
     * the parent's id, listing its children. Example: for folder F with id 7 and pid 3, true gives
     * 3 and false gives 7. If F sits at root with an empty pid, true gives null, which getEntrys
     * reads as the root; a null parentEntry also gives null.
     */
    private String getWhereId(Entry parentEntry, boolean backOrUpward){
        String id = null;
        if (parentEntry != null) {
            if (backOrUpward) {
                if (!TextUtils.isEmpty(parentEntry.getPid())) {
                    id = parentEntry.getPid();
                }
            }else {
                id = parentEntry.getId();
            }
        }
        return id;
    }
    
    
    @Override
    public List<Entry> getEntrysByBids(List<String> bids) {
        List<Entry> entrys = null;
        // Null or empty input returns null rather than an empty list.
        if(bids!=null && bids.size() > 0){
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.in("bid", bids);
            entrys = baseService.findList(Entry.class, queryBuilder);
        }
        return entrys;
    }
    
    @Override
    public void updateDownloaded(Entry downloadedEntry){
        if (downloadedEntry==null || downloadedEntry.getBid() == null)return;
        long but;
        // A nonzero but on the passed entry is kept; zero counts as unset and is replaced by the
        // current time.
        if (downloadedEntry.getBut() == 0) {
            but = System.currentTimeMillis();
        }else {
            but = downloadedEntry.getBut();
        }
        QueryBuilder queryBuilder = QueryBuilder.newInstance();
        queryBuilder.eq("bid", downloadedEntry.getBid());
        // Every row sharing the bid gets the same but, path and flags, since several rows in
        // different folders can point at one book.
        List<Entry> entrys = baseService.findList(Entry.class, queryBuilder);
        if (entrys != null && entrys.size() > 0) {
            for (Entry e : entrys) {
                e.setBut(but);
                e.setPath(downloadedEntry.getPath());
                e.setDownloaded(1);
                e.setUploaded(1);
                baseService.save(e);
            }
        }
    }

    @Override
    public List<Entry> getMoveDirs(Entry needMoveEntry) {
        // Stays null, and is returned as null, when needMoveEntry is null or the folder query
        // returns null.
        CopyOnWriteArrayList<Entry> list = null;
        if (needMoveEntry!=null) {
            String needMoveEntryId = needMoveEntry.getId();
            QueryBuilder qb = QueryBuilder.newInstance();
            qb.eq("type", BookType.DIR);
            qb.eq("deleted", 0);
            qb.orderByDesc("lrt");
            List<Entry> allDirs = baseService.findList(Entry.class, qb);
            
            Map<String,Entry> allDirsMap = new HashMap<String,Entry>();
            if (allDirs != null) {
                for (Entry e : allDirs) {
                    allDirsMap.put(e.getId(), e);
                }
                list = new CopyOnWriteArrayList<Entry>(allDirs);
                // The moved entry, matched by equals, cannot be its own target, and filterEntrys
                // then drops its whole subtree, since moving a folder under its own descendant
                // would close a loop in the pid chain.
                list.remove(needMoveEntry);
                
                filterEntrys(list,needMoveEntryId);
                
                //设置路径
                setPath(list, allDirsMap);
            }
        }
        return list;
    }

    /**
     * Walks pid links through entryMap until a pid is not found, prefixing each folder name.
     * Example: C with pid B, B with pid A, and A at root give "C", then "B/C", then "A/B/C", then
     * "/A/B/C". Only the in-memory objects change; nothing is saved.
     */
    private void setPath(CopyOnWriteArrayList<Entry> entrys,Map<String,Entry> entryMap){
        for (Entry e : entrys) {
            Entry pe = entryMap.get(e.getPid());
            e.setPath(e.getName());
            while (pe != null) {
                e.setPath(pe.getName()+"/"+e.getPath());
                pe = entryMap.get(pe.getPid());
            }
            e.setPath("/"+e.getPath());
        }
    }
    
    /**
     * 过滤
     * @param entrys 所有目录的集合
     * @param pid 要移除其子目录的目录id
     */
    private void filterEntrys(CopyOnWriteArrayList<Entry> entrys ,String pid) {
        // Depth-first removal of every descendant of pid. CopyOnWriteArrayList allows removal
        // while iterating, because each iterator walks a snapshot and never throws
        // ConcurrentModificationException. Each removed folder's id is passed down so its children
        // go too.
        for (Entry e : entrys) {
            if (pid.equals(e.getPid())) {
                entrys.remove(e);
                filterEntrys(entrys, e.getId());
            }
        }
    }

    /*
     * 更新upward的所有文件夹的时间
     */
    @Override
    public void updateBookLrtTime(Entry entry){
        if (entry != null) {
            // Stamps lrt on the stored row and then recurses on the parent looked up by pid, so
            // every folder up the chain moves up in lists ordered by lrt. The recursion stops when
            // that lookup yields null.
            Entry currentEntry = baseService.get(Entry.class, entry.getId());
            currentEntry.setLrt(System.currentTimeMillis());
            baseService.save(currentEntry);
            updateBookLrtTime(baseService.get(Entry.class, entry.getPid()));
        }
    }
    
    /**
     * 获取数据库有记录，但是sd卡没有记录的书
     */
    @Override
    public List<Entry> getUserDeletedBooks(Entry upwardOrBackEntry){
        QueryBuilder queryBuilder = QueryBuilder.newInstance();
        queryBuilder.ne("type", BookType.DIR);
        queryBuilder.eq("downloaded", 1);
        queryBuilder.eq("uploaded", 1);
        // Unlike getEntrys, a non-null entry is used directly as the folder, and its children are
        // selected by its id.
        if (upwardOrBackEntry == null) {
            queryBuilder.addSql("(pid='' or pid is null)");
        } else {
            queryBuilder.eq("pid", upwardOrBackEntry.getId());
        }
        queryBuilder.orderByDesc("lrt");
        List<Entry> entrys = baseService.findList(Entry.class, queryBuilder);
        // Null when the query finds nothing; otherwise a possibly empty list of rows whose file
        // FileUtils.hasBook reports as absent for that bid and type.
        if (entrys != null && entrys.size() > 0) {
            List<Entry> deletedEntrys = new ArrayList<Entry>();
            for (Entry e : entrys) {
                if (! FileUtils.hasBook(e.getBid(), e.getType())) {
                    deletedEntrys.add(e);
                }
            }
            return deletedEntrys;
        }
        return null;
    }
    
    @Override
    public boolean deleteBook(Entry entry){
        boolean deleted = false;
        if (entry != null) {
            baseService.delete(Entry.class, entry.getId());
            // Counts other live rows sharing this bid, excluding the row just deleted. The file is
            // removed only when that count is 0, because other rows still point at it.
            int count = baseService.count("select count(*) from entry where bid=? and deleted != 1 and id != ?", new String[]{entry.getBid(), entry.getId()});
            if (count == 0 && !TextUtils.isEmpty(entry.getPath())) {
                if (new File(entry.getPath()).exists()) {
                    SDCardUtils.deleteFile(entry.getPath());
                }
            }
            // The result comes only from deleteInformations: true when at least one DynamicMessage
            // was removed, even though the entry row was deleted either way.
            deleted = deleteInformations(entry);
        }
        return deleted;
    }
    
    /**
     * Deletes each DynamicMessage with the entry's tid one at a time by id; a null tid or no
     * matches yields false.
     */
    private boolean deleteInformations(Entry entry){
        if (entry.getTid() != null) {
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("tid", entry.getTid());
            List<DynamicMessage> infromations = baseService.findList(DynamicMessage.class, queryBuilder);
            if (infromations != null && infromations.size() > 0) {
                for (DynamicMessage info : infromations) {
                    baseService.delete(DynamicMessage.class, info.getId());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public Entry getEntryByBid(String bid){
        Entry entry = null;
        if (!TextUtils.isEmpty(bid)) {
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("bid", bid);
            entry = baseService.findOne(Entry.class, queryBuilder);
        }
        return entry;
    }
    
    @Override
    public void updateReadProgress(Entry entry){
        if (entry != null && entry.getId() != null) {
            // Reloads the stored row and copies only the reading fields onto it, so other columns
            // keep their stored values. It also marks the row dirty and stamps ut. A missing row
            // is ignored.
            Entry e = baseService.get(Entry.class, entry.getId());
            if (e != null) {
                e.setPc(entry.getPc());
                e.setPo(entry.getPo());
                e.setCi(entry.getCi());
                e.setTpc(entry.getTpc());
                e.setRate(entry.getRate());
                e.setDirty(1);
                e.setUt(System.currentTimeMillis());
                baseService.save(e);
            }
        }
    }

    
    /**
     * 先删除本身，然后递归删除子类
     */
    @Override
    public void deleteFolder(Entry entry){
        if (entry!=null) {
            String parentId = entry.getId();
            baseService.delete(Entry.class, parentId);
            deleteInformations(entry);
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            // Children are found by pid after the folder row is deleted, which still works because
            // their pid names it. Each child, book or folder, runs through the same recursion. No
            // files on the SD card are removed on this path.
            queryBuilder.eq("pid", parentId);
            List<Entry> childrenEntrys = baseService.findList(Entry.class, queryBuilder);
            if (childrenEntrys != null && childrenEntrys.size()>0) {
                for (Entry e : childrenEntrys) {
                    deleteFolder(e);
                }
            }
        }
    }

    @Override
    public boolean hasChild(Entry entry){
        boolean hasChild = false;
        if (entry != null) {
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("pid", entry.getId());
            // Counts every row whose pid is this id, with no deleted filter, so rows flagged
            // deleted still count as children.
            int count = baseService.count(Entry.class, queryBuilder);
            if (count > 0) {
                hasChild = true;
            }
        }
        return hasChild;
    }

    @Override
    public void setBookDownFailed(Entry entry){
        if (entry != null && entry.getId() != null) {
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("id", entry.getId());
            Entry waitDownloadEntry = baseService.findOne(Entry.class, queryBuilder);
            if (waitDownloadEntry != null) {
                // Setting both flags and clearing path takes the entry out of getUnDownloads and
                // getUnUploads.
                waitDownloadEntry.setDownloaded(1);
                waitDownloadEntry.setUploaded(1);
                waitDownloadEntry.setPath(null);
                baseService.save(waitDownloadEntry);
            }
        }
    }
    
    @Override
    public void setShared(Entry entry) {
        if (entry != null && entry.getId() != null) {
            // Writes only ut and scount, leaving the other columns unchanged; an id with no row
            // updates nothing.
            SQLiteDatabase db = HzPlatform.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ut", System.currentTimeMillis());
            cv.put("scount", entry.getScount());
            db.update("entry", cv, "id=?", new String[]{entry.getId()});
        }
    }
}
