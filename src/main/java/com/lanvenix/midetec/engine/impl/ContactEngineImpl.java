/*
 * Queries and updates the local contacts table through an IBaseService and links contacts to
 * threads and dynamic messages. Lookups filter by deleted state, by thread id, or by a uid and fid
 * pair. Updates by fid copy over only a few display fields, and deleting a contact also deletes
 * the dynamic messages that share its fid.
 */
package com.lanvenix.midetec.engine.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.lanvenix.midetec.HzPlatform;
import com.lanvenix.midetec.database.base.IBaseService;
import com.lanvenix.midetec.database.querybuilder.IExecuteCallback;
import com.lanvenix.midetec.database.querybuilder.QueryBuilder;
import com.lanvenix.midetec.domain.Contacts;
import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.engine.IContactEngine;
import com.lanvenix.midetec.util.StringUtils;

import java.util.List;

public class ContactEngineImpl  implements IContactEngine{


    private IBaseService baseService;

    public ContactEngineImpl(IBaseService baseService) {
        this.baseService = baseService;
    }


    @Override
    public List<Contacts> getAllContacts() {
        // Returns contacts not marked deleted, with higher status first and names ascending within
        // each status; no uid condition is applied.
        QueryBuilder queryBuilder = QueryBuilder.newInstance();
        queryBuilder.eq("deleted", 0);
        queryBuilder.orderByDesc("status");
        queryBuilder.orderByAsc("name");
        return baseService.findList(Contacts.class, queryBuilder);
    }

    @Override
    public List<Contacts> getContactsByTid(String tid) {
        if(tid!=null&&tid.length()>0){
            // Joins contacts to the threadmessage rows of thread tid on c.id=t.uid. Parameters
            // fill in tid, then the deleted value 1 to exclude, then the current user id. A null
            // or empty tid returns null.
            String sql = "SELECT * FROM contacts c INNER JOIN threadmessage t ON c.id=t.uid AND t.tid=? WHERE (c.deleted !=? and c.uid=?) ORDER BY c.name";
            return baseService.findList(Contacts.class, sql, new String[]{tid,"1",HzPlatform.currentUserID}, new IExecuteCallback() {
                @Override
                public Contacts execute(Cursor cursor) {
                    Contacts c = new Contacts();
                    c.init(cursor);
                    return c;
                }
            });
        }
        return null;
    }

    @Override
    public Contacts getContactsByUidAndFid(String uid, String fid) {
        Contacts contacts = null;
        // Both ids are required; if either is null or empty the result is null and no query runs.
        if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(fid)){
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("uid", uid);
            queryBuilder.eq("fid", fid);
            contacts = baseService.findOne(Contacts.class, queryBuilder);
        }
        return contacts;
    }

    @Override
    public void updateContactByFid(String fid, Contacts contact) {
        // A fid that is blank after trimming, a null contact, or a fid with no stored row all
        // leave the table unchanged.
        if(StringUtils.isNotEmptyWithTrim(fid)&&contact!=null){
            QueryBuilder queryBuilder = QueryBuilder.newInstance();
            queryBuilder.eq("fid", fid);
            Contacts temp = baseService.findOne(Contacts.class, queryBuilder);
            // Only cover, name and status are copied onto the stored row; its other fields stay as
            // they were.
            if(temp!=null){
                temp.setCover(contact.getCover());
                temp.setName(contact.getName());
                temp.setStatus(contact.getStatus());
                baseService.save(temp);
            }
        }
    }

    @Override
    public boolean deleteContact(Contacts contact) {
        boolean deleteMessage = false;
        if(contact!=null&&StringUtils.isNotEmptyWithTrim(contact.getId())) {
            // The return value reports only whether messages were deleted, so a contact with no
            // messages under its fid gives false even though it was deleted.
            baseService.delete(Contacts.class, contact.getId());
            deleteMessage = deleteMessage(contact);
        }
        return deleteMessage;
    }
    private boolean deleteMessage(Contacts contact){
        QueryBuilder queryBuilder = QueryBuilder.newInstance();
        queryBuilder.eq("fid", contact.getFid());
        List<DynamicMessage> messages = baseService.findList(DynamicMessage.class, queryBuilder);
        if(messages!=null&&messages.size()>0){
            for(DynamicMessage msg : messages){
                baseService.delete(DynamicMessage.class,msg.getId());
            }
            return true;
        }
        return false;
    }
}
