/*
 * Third-party platforms with labels; saveQQTokenInfo stores QQ's label as plat_name.
 */
package com.lanvenix.midetec.thirdshare;

public enum ThirdPlat {
    QQ("QQ"), SINA("Weibo");
    private String value;
    private ThirdPlat(String plat) {
        this.value = plat;

    }

    public String getValue() {
        return value;
    }
}
