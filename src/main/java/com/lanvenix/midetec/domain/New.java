package com.lanvenix.midetec.domain;

/**
 * 推送书籍
 *
 * One pushed book of /api/push_books/ls. id is the push's own number (used in its page URL),
 * bid the book id, bname the title, cover an image id, ut the push time in milliseconds.
 */
public class New {

    /**
     * id is the push's number and bid the book id. They are separate values and must not be
     * swapped.
     */
    private int id;

    private String bid;

    private String bname;

    private String intro;

    private int cover;

    /**
     * ut is a long because a millisecond time does not fit in an int. For example,
     * 1,500,000,000,000 ms is far above Integer.MAX_VALUE, 2,147,483,647.
     */
    private long ut;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public long getUt() {
        return ut;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }
}
