package com.lanvenix.midetec.domain;

/**
 * 手机通讯录联系人
 *
 * A contact read from the phone's address book: display name and 11-digit mobile number.
 * invite marks a number already invited (from the invite history or after a successful invite).
 */
public class TelContact {

    private String name;

    /**
     * The number is kept as a String. An 11-digit number such as 12345678901 is above
     * Integer.MAX_VALUE and would not fit in an int.
     */
    private String number;

    private boolean invite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }
}
