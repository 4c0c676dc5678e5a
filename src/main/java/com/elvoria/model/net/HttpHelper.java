/*
 * Sends GET and POST requests over HttpURLConnection and returns the status and body in an
 * HttpResult. get and post both go through request, which sets the timeouts and the common
 * headers. For POST it writes either a URL-encoded form or a multipart body, as
 * PostParams.isMultipart decides. The instance fields configure every later call on the same
 * instance. The static helpers give xUtils requests the same headers and read status codes from
 * xUtils errors, and BaseResponse pulls errno out of a JSON body.
 */
package com.elvoria.model.net;

import android.os.Build;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.model.net.parse.JsonUtil;
import com.telrivio.ApplicationBase;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP 请求 (HttpURLConnection). 每个请求都带上 User-Agent 及登录用户的 X-API-USERID / X-API-TOKEN 头.
 */
public final class HttpHelper {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 20 s per read.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 20000;
    /** 非空时作为 If-Modified-Since 头发送 */
    public String ifModifiedSince = null;
    /** 读取返回内容时去掉换行 */
    public boolean stripLineBreaks = true;

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public HttpResult get(String url) {
        return request(url, null);
    }

    /**
     * A null params still sends a POST, with an empty form body of length 0.
     */
    public HttpResult post(String url, PostParams params) {
        return request(url, params == null ? new PostParams() : params);
    }

    /**
     * A null params means GET. success only says the exchange finished, so a 404 still gives
     * success true, statusCode 404 and the error body. Any exception gives success false,
     * statusCode -1 and a null body.
     */
    private HttpResult request(String url, PostParams params) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", getUserAgent());
            conn.setRequestProperty("X-API-UA", getUserAgent());
            conn.setRequestProperty("X-API-USERID", loginValue(true));
            conn.setRequestProperty("X-API-TOKEN", loginValue(false));
            // An empty string counts as unset, so no header is sent for it.
            if (ifModifiedSince != null && ifModifiedSince.length() > 0) {
                conn.setRequestProperty("If-Modified-Since", ifModifiedSince);
            }
            if (params == null) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (params.isMultipart()) {
                    writeMultipart(conn, params);
                } else {
                    // The length is taken after UTF-8 encoding, so the fixed streaming length
                    // matches the bytes written; a multi-byte character counts at its full byte
                    // size.
                    byte[] form = params.toForm().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(form.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                }
            }
            result.statusCode = conn.getResponseCode();
            // A status of 400 or above is read from the error stream, and a null stream leaves the
            // body empty.
            InputStream in = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.body = in == null ? "" : readBody(in);
            result.success = true;
        } catch (Exception e) {
            AppLogs.logWarning("HttpHelper", url + " " + e);
            result.success = false;
            result.statusCode = -1;
            result.body = null;
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * With stripLineBreaks on, "a\nb\n" reads as "ab". With it off, lines are joined with '\n' and
     * the last line break is dropped, giving "a\nb".
     */
    private String readBody(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (!stripLineBreaks && !first) {
                sb.append('\n');
            }
            sb.append(line);
            first = false;
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Writes each parameter as its own part: a delimiter line, Content-Disposition, a blank line,
     * the content and CRLF. A closing delimiter ending in "--" follows the last part. Chunked mode
     * is used because the total length is not computed in advance.
     */
    private void writeMultipart(HttpURLConnection conn, PostParams params) throws Exception {
        String boundary = "----HttpHelper" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (PostParam p : params.params) {
            out.writeBytes("--" + boundary + "\r\n");
            if (p.isFile) {
                // For a file part the value is turned into a path with String.valueOf, and the
                // file is streamed in 8 KB reads. Only the file name, not the path, goes into
                // filename.
                File file = new File(String.valueOf(p.value));
                out.write(("Content-Disposition: form-data; name=\"" + p.name + "\"; filename=\""
                        + file.getName() + "\"\r\n").getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                FileInputStream fin = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = fin.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    fin.close();
                }
            } else {
                // Values are sent as String.valueOf text in UTF-8, so a null value is sent as
                // "null".
                out.write(("Content-Disposition: form-data; name=\"" + p.name + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(String.valueOf(p.value).getBytes("UTF-8"));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
        out.close();
    }

    /**
     * Reads the user id when the flag is true and the token when it is false. A missing login or
     * value gives an empty header instead of null.
     */
    private static String loginValue(boolean userid) {
        if (ApplicationBase.loginInfo == null) {
            return "";
        }
        String v = userid ? ApplicationBase.loginInfo.getUserid() : ApplicationBase.loginInfo.getToken();
        return v == null ? "" : v;
    }

    /**
     * Example form: name/versionName (Android release; model), with the name taken from
     * getAppName.
     */
    public static String getUserAgent() {
        return getAppName() + "/" + DeviceUtils.getVersionName() + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    /** SIP 的 oem */
    public static String getAppName() {
        return "telrivio";
    }

    /** SIP 的 code */
    public static String getAppKey() {
        return "YOUR_SIP_APP_KEY";
    }

    /** xUtils 请求带上与 HttpHelper 相同的公共头 */
    public static void applyRequestParams(RequestParams params) {
        // Adds the same four headers that request sets on HttpURLConnection, with the same
        // empty-string fallback.
        params.addHeader("User-Agent", getUserAgent());
        params.addHeader("X-API-UA", getUserAgent());
        params.addHeader("X-API-USERID", loginValue(true));
        params.addHeader("X-API-TOKEN", loginValue(false));
    }

    /** xUtils 错误里的 HTTP 状态码, 没有时为 -1 */
    public static int resolveErrorCode(Throwable ex) {
        // Only an HttpException carries a status; any other Throwable, including null, gives -1.
        if (ex instanceof HttpException) {
            return ((HttpException) ex).getCode();
        }
        return -1;
    }

    /**
     * Returns the same code as the one-argument form and also logs it with the url.
     */
    public static int resolveErrorCode(Throwable ex, String url) {
        int code = resolveErrorCode(ex);
        AppLogs.logWarning("HttpHelper", url + " code=" + code + " " + ex);
        return code;
    }

    /**
     * Filled by request, which sets what success, statusCode and body hold on each path.
     */
    public static final class HttpResult {
        public boolean success;
        public int statusCode;
        public String body;
    }

    public static final class PostParam {
        public String name;
        public Object value;
        public boolean isFile;

        public PostParam(String name, Object value) {
            this(name, value, false);
        }

        public PostParam(String name, Object value, boolean isFile) {
            this.name = name;
            this.value = value;
            this.isFile = isFile;
        }
    }

    public static final class PostParams {
        /**
         * Set true to force multipart even when no parameter is a file.
         */
        public boolean hasFile = false;
        private final List<PostParam> params = new ArrayList<PostParam>();

        public PostParams() {
        }

        public PostParams(PostParam param) {
            addParam(param);
        }

        public PostParams addParam(String name, Object value) {
            return addParam(new PostParam(name, value, false));
        }

        public PostParams addParam(PostParam param) {
            params.add(param);
            return this;
        }

        boolean isMultipart() {
            if (hasFile) {
                return true;
            }
            for (PostParam p : params) {
                if (p.isFile) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Example: a=1 and b="x y" become "a=1&b=x+y". A null value is sent as an empty string.
         */
        String toForm() throws Exception {
            StringBuilder sb = new StringBuilder();
            for (PostParam p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.value == null ? "" : String.valueOf(p.value), "UTF-8"));
            }
            return sb.toString();
        }
    }

    /** errno 及整段返回内容 (content 为原始 body, 调用方自己再解析) */
    public static final class BaseResponse {
        /**
         * errno stays -1 when the body does not parse as JSON or has no errno, and content always
         * keeps the raw body.
         */
        public int errno = -1;
        public String content;

        public static BaseResponse parse(String body) {
            BaseResponse r = new BaseResponse();
            r.content = body;
            JSONObject json = JsonUtil.parse(body);
            if (json != null) {
                r.errno = json.optInt("errno", -1);
            }
            return r;
        }
    }
}
