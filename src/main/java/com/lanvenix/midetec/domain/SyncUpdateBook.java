/*
 * Plain holder that pairs the bid string with the ut long value and has no persistence of its own.
 */
package com.lanvenix.midetec.domain;

public class SyncUpdateBook {

    private String bid;

    private long ut;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public long getUt() {
        return ut;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }
}
