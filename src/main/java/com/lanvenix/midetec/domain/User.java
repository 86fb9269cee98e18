package com.lanvenix.midetec.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvenix.midetec.database.domain.base.Base;

import java.io.Serializable;

/**
 * 用户
 *
 * A row of the "user" table, also the body of the login/register replies. password holds the MD5
 * hex of the password (the server does not send it; it is set locally before the user is saved).
 * email_vs is the e-mail verified flag, 1 = verified.
 */
public class User extends Base implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "user";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String COVER = "cover";
    public static final String EMAIL_VS = "email_vs";

    private String name;
    private String email;
    private String phone;
    /**
     * An MD5 hex digest is 32 characters. A user parsed from a server reply has null here until it
     * is set locally.
     */
    private String password;
    private int cover;
    private int email_vs;

    public User() {
    }

    /**
     * A probe for finding a stored user by the name typed into the login field, which is either
     * an e-mail address or a phone number (the login request sends both as "email"); see equals.
     */
    public User(String email) {
        // Only email is set, even when a phone number was typed. equals compares it against both
        // the email and the phone of the other user.
        this.email = email;
    }

    @Override
    protected void doInit(Cursor c) {
        super.doInit(c);
        name = c.getString(c.getColumnIndex(NAME));
        email = c.getString(c.getColumnIndex(EMAIL));
        phone = c.getString(c.getColumnIndex(PHONE));
        password = c.getString(c.getColumnIndex(PASSWORD));
        cover = c.getInt(c.getColumnIndex(COVER));
        email_vs = c.getInt(c.getColumnIndex(EMAIL_VS));
    }

    @Override
    protected void processContentValues(ContentValues vs) {
        // The password digest is written too. These are the same six columns doInit reads.
        put(vs, NAME, name);
        put(vs, EMAIL, email);
        put(vs, PHONE, phone);
        put(vs, PASSWORD, password);
        put(vs, COVER, cover);
        put(vs, EMAIL_VS, email_vs);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Two users are equal when they share a login name: any non-empty email or phone of one equals
     * the email or phone of the other. So new User(text).equals(stored) holds when the text is the
     * stored user's e-mail or phone. Users with neither are equal to nothing. hashCode is not
     * overridden (no single value follows this rule), so do not use users as hash keys.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User u = (User) o;
        // Example: new User("12345678901") equals a stored user whose phone is "12345678901",
        // because the probe's email is checked against u.phone.
        return sameLoginName(email, u) || sameLoginName(phone, u);
    }

    private static boolean sameLoginName(String loginName, User u) {
        // Empty or null names never match. Two users who both lack an e-mail are not made equal by
        // that shared empty field.
        return !TextUtils.isEmpty(loginName)
                && (loginName.equals(u.email) || loginName.equals(u.phone));
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public int getEmail_vs() {
        return email_vs;
    }

    public void setEmail_vs(int email_vs) {
        this.email_vs = email_vs;
    }
}
