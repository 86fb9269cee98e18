package com.lanvenix.midetec.domain;

/**
 * Reply of a book upload (/api/book/upload): the book as the server stored it. id is the book id
 * (it becomes Entry.bid), type the format, cover an image id, uid the owner.
 */
public class Book {

    private String id;

    private int type;

    /**
     * The int fields start at 0, so a reply that leaves out cover or type gives 0, which reads the
     * same as a real 0.
     */
    private int cover;

    private String uid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
