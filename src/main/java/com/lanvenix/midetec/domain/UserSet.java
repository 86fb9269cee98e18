/*
 * Holds a user's profile fields plus three uid and token pairs, one each for qq, wb and gm, and
 * each pair has a has_ flag. The isHas_ getters and setHas_ setters keep each flag linked to its
 * pair. A true flag wins on read, and writing false clears the pair.
 * StringUtils.isNotEmptyWithTrim decides whether a stored pair counts.
 */
package com.lanvenix.midetec.domain;

import com.lanvenix.midetec.util.StringUtils;

public class UserSet {

    private String id;

    private String name;

    private String email;

    private int cover;

    private int email_vs;

    private String phone;

    private String qq_uid;

    private String qq_token;

    private boolean has_qq;

    private String wb_uid;

    private String wb_token;

    private boolean has_wb;

    private String gm_uid;

    private String gm_token;

    private boolean has_gm;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns true if has_wb is set. Otherwise it returns true only when both wb_uid and wb_token
     * pass StringUtils.isNotEmptyWithTrim.
     */
    public boolean isHas_wb() {
        return has_wb ? has_wb : StringUtils.isNotEmptyWithTrim(wb_uid) && StringUtils.isNotEmptyWithTrim(wb_token);
    }

    /**
     * Same rule as isHas_wb, applied to the qq pair.
     */
    public boolean isHas_qq() {
        return has_qq ? has_qq : StringUtils.isNotEmptyWithTrim(qq_uid) && StringUtils.isNotEmptyWithTrim(qq_token);
    }

    /**
     * Same rule as isHas_wb, applied to the gm pair.
     */
    public boolean isHas_gm() {
        return has_gm ? has_gm : StringUtils.isNotEmptyWithTrim(gm_uid) && StringUtils.isNotEmptyWithTrim(gm_token);
    }

    public String getQq_uid() {
        return qq_uid;
    }

    public void setQq_uid(String qq_uid) {
        this.qq_uid = qq_uid;
    }

    public String getQq_token() {
        return qq_token;
    }

    public void setQq_token(String qq_token) {
        this.qq_token = qq_token;
    }

    public String getWb_uid() {
        return wb_uid;
    }

    public void setWb_uid(String wb_uid) {
        this.wb_uid = wb_uid;
    }

    public String getWb_token() {
        return wb_token;
    }

    public void setWb_token(String wb_token) {
        this.wb_token = wb_token;
    }

    public String getGm_uid() {
        return gm_uid;
    }

    public void setGm_uid(String gm_uid) {
        this.gm_uid = gm_uid;
    }

    public String getGm_token() {
        return gm_token;
    }

    public void setGm_token(String gm_token) {
        this.gm_token = gm_token;
    }

    /**
     * Passing false also sets wb_token and wb_uid to null, so isHas_wb then returns false. Passing
     * true leaves the pair untouched, and the flag alone makes isHas_wb return true.
     */
    public void setHas_wb(boolean has_wb) {
        this.has_wb = has_wb;
        if (!has_wb) {
            this.wb_token = null;
            this.wb_uid = null;
        }
    }

    /**
     * Same as setHas_wb, applied to the qq pair.
     */
    public void setHas_qq(boolean has_qq) {
        this.has_qq = has_qq;
        if (!has_qq) {
            this.qq_token = null;
            this.qq_uid = null;
        }
    }

    /**
     * Same as setHas_wb, applied to the gm pair.
     */
    public void setHas_gm(boolean has_gm) {
        this.has_gm = has_gm;
        if (!has_gm) {
            this.gm_token = null;
            this.gm_uid = null;
        }
    }
}
