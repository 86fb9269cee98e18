// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's calls only.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Headers, query-string parameters and body parameters (text or file) of one request. Each
 * entry is kept as a {name, value} pair, in the order added. HttpUtils reads them back.
 */
public class RequestParams {
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    /** Adds a header; an earlier header of the same name is kept. */
    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    /** Sets a header, replacing any earlier header of the same name (case-insensitive). */
    public void setHeader(String name, String value) {
        for (Iterator<String[]> it = headers.iterator(); it.hasNext();) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        headers.add(new String[] { name, value });
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** A file parameter makes the body multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[] { name, file });
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** Each entry is {String name, File file}. */
    public List<Object[]> getFileParams() {
        return fileParams;
    }
}
