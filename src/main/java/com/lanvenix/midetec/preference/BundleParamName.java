/*
 * Key names for extras put into Intents and Bundles shared across components. SyncReceiver and
 * DownSerivce pass an Entry under DOWN_BOOK together with the LAST_SYNC_BOOK flag, and
 * NotifyReceiver reads an int under NOTIFY_TYPE.
 */
package com.lanvenix.midetec.preference;

public interface BundleParamName {
    String BOOK_PATH_KEY = "BookPath";
    String AUTO_OPEN = "open";
    String ISBACK = "isBack";
    String TRY_READ_BOOK = "book";
    /**
     * SyncReceiver reads this as an int and treats 0 or a missing extra as no sync table, so the
     * broadcast falls through to its download path.
     */
    String SYNC_TABLE = "sync_table";
    String SYNC_STATUS = "sync_status";
    String LAST_SYNC_BOOK = "last_book";
    String OPEN_MESSAGE = "message";
    String SMS_CHECK_WORD = "sms_check_word";
    String VALID_SUCCESS = "valid_success";
    String OPEN_BOOK = "open_book";
    String OPEN_TALK = "open_talk";
    String TALK_CONTACT = "contact";
    String THREAD_CONTACTS = "thread_contacts";
    String RECONNTECT_SOCKET = "socket";
    String OPEN_ENTRY = "open_entry";
    String CHANGE_FOLDER = "folder";
    String BOOK_MARK = "book_mark";

    String FOLDER_UUID = "folder_uuid";
    String FOLDER_NAME = "folder_name";
    String FOLDER_COLOR = "folder_color";
    String FOLDER_PARENT_ID = "folder_pid";
    String IS_LOGIN = "is_login";
    String IS_LOGIN_OUT = "is_login_out";

    String DOWN_BOOK = "down_book";
    /**
     * Several values here are generic words such as "id", "progress", "success" and "type", so two
     * constants used in the same Intent must have different values or one extra overwrites the
     * other.
     */
    String DOWN_BOOK_ID = "id";
    String DOWN_BOOK_PROGRESS = "progress";
    String DOWN_BOOK_SUCCESS = "success";
    String DOWN_BOOKS = "down_books";

    String LOGIN_TYPE = "type";
    String IS_LOGIN_SUCCESS = "isLoginSuccess";
    String ADD_CONTACT_TYPE = "add_contact_type";
    String READ_TYPE = "read_type";
    String TRY_READ_BOOK_DETAIL = "read_detail";
    /**
     *        判断是否URL跳转打开
     */
    String WEB_OPEN_TYPE = "open_type";

    String SEARCH_BOOKS = "books";
    String MOVE_TYPE = "move_type";
    String UPLOAD_BOOK = "upload_book";
    String UPLOAD_BOOKS = "upload_books";

    /**
     * 消息栏
     */
    String NOTIFY_TYPE = "notify_type";
}
