// Stand-in for xUtils3's org.xutils.ex.HttpException: a non-2xx answer; getCode() is the HTTP status
// (HttpHelper.resolveErrorCode reads it).
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
