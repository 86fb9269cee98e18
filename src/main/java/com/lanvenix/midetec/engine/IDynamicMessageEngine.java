package com.lanvenix.midetec.engine;

import com.lanvenix.midetec.domain.DynamicMessage;
import com.lanvenix.midetec.domain.Entry;

import java.util.List;

public interface IDynamicMessageEngine {
    /**
     * currentIndex is the offset of the first row to return and maxSize the most rows returned.
     */
    List<DynamicMessage> getInformation(int currentIndex, int maxSize);

    void updateTalkInformation(DynamicMessage message, Entry entry);

    int getMessageSize(int messageType);
}
