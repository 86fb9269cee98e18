/*
 * Holds the JSON key names for outgoing socket payloads. sendTalkMessage puts ID, the caller's
 * key, MESSAGE_CONTENT and, for SEND_MESSAGE events, SEND_NAME and SEND_COVER into a map before
 * encoding it.
 */
package com.lanvenix.midetec.network.websocket;

/**
 * socket send
 * 发送消息的参数列表
 */
public interface EmitParams {
    String MESSAGE_CONTENT = "content";
    String THREAD_TID = "tid";
    String RECEIVE_RID = "rid";
    /**
     * Added only for SEND_MESSAGE events, together with SEND_COVER.
     */
    String SEND_NAME = "sname";
    String SEND_COVER = "scover";
    String BOOK_TYPE = "btype";
    String READ_BNAME = "bname";
    String READ_CHAPTER = "chapter";
    String READ_INTRO = "intro";
    String READ_RATE = "rate";
    String READ_UNAME = "uname";
    String READ_UCOVER = "ucover";
    String BOOK_EID = "eid";
    String BOOK_TPC = "tpc";
    String BOOK_CHAPTER_INDEX = "ci";
    String BOOK_PARAGRAPH_COUNT = "pc";
    String BOOK_PARAGRAPH_OFFSET = "po";
    String UPDATE_TIME = "ut";
    String BOOK_ID = "bid";
    String ID = "id";
    String UP = "up";
    String UP_VALUE = "0";
}
