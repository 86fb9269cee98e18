package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;

import java.util.List;

public interface IDynamicMessageEngine {
    /**
     * startRow is the offset of the first row to return in the page for the given message type.
     */
    List<DynamicMessage> getInformation(int messageType, int startRow);

    void updateTalkInformation(DynamicMessage message, Entry entry);

    int getMessageSize(int messageType);
}
