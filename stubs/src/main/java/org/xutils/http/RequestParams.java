// Stand-in for xUtils3's org.xutils.http.RequestParams: the URL, headers and body parameters of one request.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String uri;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private boolean multipart;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    /** A File value is sent as a file part, anything else as its text. */
    public void addBodyParameter(String name, Object value) {
        bodyParams.add(new Object[]{name, value});
    }

    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /** Multipart when asked for or when a file is among the body parameters. */
    public boolean isMultipart() {
        if (multipart) return true;
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) return true;
        }
        return false;
    }

    /** When set, the response is written to this file and the callback gets the File. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    /** Kept for the callers; this stand-in caches nothing. */
    public void setCacheMaxAge(long cacheMaxAge) {
    }
}
