/*
 * Key names for values kept in preference files: login data, third-party account data, guide flags
 * and reading settings.
 */
package com.lanvenix.midetec.preference;

public interface PreferenceName {
    String USER_UID = "uid";
    String USER_TOKEN = "token";
    String USER_NAME = "un";
    String USER_EMAIL = "ue";
    String USER_PASSWORD = "pw";
    String USER_IMAGE_URL = "user_image_url";
    String USER_COOKIE = "cookie";

    String THIRD_UID_VALUE = "third_uid_value";
    String WALL_POSITION = "wall";
    String GUIDE_1 = "guide1";
    String GUIDE_2 = "guide2";
    String READ_GUIDE = "read_guide";

    String QQ_TOKEN_EXPIRE = "qq_token_expire";
    String THIRD_COVER = "third_cover";
    String THIRD_TOKEN_KEY = "third_token";
    String THIRD_UID_KEY = "third_uid";
    String THIRD_NAME = "third_name";
    String THIRD_EMAIL = "third_email";
    String THIRD_PASD = "thrid_pasd";
    String THIRD_SCREEN_NAME = "third_screen_name";
    String USER_PLAT_NAME = "plat_name";

    String BIND_QQ = "QZone";
    String BIND_SINA = "SinaWeibo";

    String AUTO_UPDATE = "update";
    String WIFI_DOWNLOAD = "wifi_download";
    String AUTO_BRITHNESS = "auto";
    String BRIGTHNESS = "brigthness";

    /**
     * Keys are case-sensitive, so "Cookie" here and "cookie" in USER_COOKIE name two separate
     * entries.
     */
    String WEB_SOCKET_COOKIE = "Cookie";
}
