package com.lanvenix.midetec.database.querybuilder;

import java.util.List;

/**
 * One slice of a query result: the rows from offset start (at most limit of them) and the total
 * number of rows the query matches without the slice.
 */
public class Page<M> {

    private final List<M> list;
    private final int start;
    private final int limit;
    private final int totalCount;

    /**
     * The list is stored as given, not copied. When more pages follow, start + list.size() is less
     * than totalCount. Example: start 20, limit 10, totalCount 35.
     */
    public Page(List<M> list, int start, int limit, int totalCount) {
        this.list = list;
        this.start = start;
        this.limit = limit;
        this.totalCount = totalCount;
    }

    public List<M> getList() {
        return list;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
