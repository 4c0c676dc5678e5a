/*
 * Downloads a URL over HttpURLConnection into a local file and reports whole-percent progress,
 * completion with the saved path, or failure. Each report goes to the Handler if one is set, as a
 * message with what 2022 (progress in arg1), 2023 (path in obj) or 2024 (error code in arg1).
 * Otherwise it goes straight to the DownloadCallback on the thread running download(). The
 * three-argument constructor can build a Handler that turns those messages back into callback
 * calls. Set the URL and an optional save path before start(), which runs download() on a new
 * thread.
 */
package com.elvoria.model.net;

import android.os.Handler;
import android.os.Message;

import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * APK 下载器
 */

public final class ApkDownloader{
    
    /**
     * Receives the result of a download: onProgress gets a whole percentage, onFinished gets the
     * saved file path, and onFailed carries no error code.
     */
    public static interface DownloadCallback{
        public void onProgress(int progress);
        public void onFinished(String savePath);
        public void onFailed();
    }
    
    private boolean running = false;
    private long downloadedBytes = 0;
    private Thread downloadThread = null;
    private String url;
    private String savePath = null;
    /**
     * When true, download keeps the existing file and requests only the bytes after its current
     * length.
     */
    private boolean resumeEnabled = false;
    /**
     * Expected full size in bytes, used only when resuming, as the Range end and as the base for
     * the percentage.
     */
    private long totalSize = 0;
    /**
     * When non-null, every notification is posted here as a message instead of calling callback
     * directly.
     */
    private Handler handler = null;
    private DownloadCallback callback = null;
    
    public ApkDownloader(){
    }
    
    /**
     * Notifications arrive only as messages on this handler, so its owner must handle the what
     * codes 2022, 2023 and 2024 itself.
     */
    public ApkDownloader(String url, Handler handler){
        this.url = url;
        this.handler = handler;
    }
    
    /**
     * With uiHandle true, the no-argument Handler binds to the constructing thread's Looper, so
     * the callback runs on that thread. With false, the callback is invoked on the download
     * thread.
     */
    public ApkDownloader(String url, DownloadCallback callback, boolean uiHandle){
        this.url = url;
        this.callback = callback;
        if(uiHandle){
            this.handler = new Handler(){
                public final void handleMessage(Message msg){
                    if(callback == null)
                        return;
                    switch(msg.what){
                    case 2022:
                        callback.onProgress(msg.arg1);
                        break;
                    case 2023:
                        callback.onFinished((String) msg.obj);
                        break;
                    case 2024:
                        callback.onFailed();
                        break;
                    }
                }
            };
        }
    }
    
    public final void setSavePath(String savePath){
        this.savePath = savePath;
    }
    
    public final void setUrl(String url){
        this.url = url;
    }
    
    /**
     * Each call creates and starts a new thread and overwrites downloadThread.
     */
    public final void start(){
        downloadThread = new Thread(){
            public final void run(){
                download();
            }
        };
        downloadThread.start();
    }
    
    /**
     * Runs on the caller's thread and returns true only after the body is written and finish is
     * notified. Failures pass a code to notifyError: 0 for a malformed URL, 1 for
     * FileNotFoundException (which getInputStream also throws for an HTTP 404), 2 for other I/O
     * errors, and 3 when the save file could not be created.
     */
    public final boolean download() {
        try{
            if(StringUtil.isEmpty(savePath))
                savePath = AppDirectories.apksDir + "update.apk";
            System.out.println("mSavePath=" + savePath);
            File savefile = new File(savePath);
            // A false result from createFileIfAbsent skips the whole transfer and falls through to
            // error code 3.
            if(AppDirectories.createFileIfAbsent(savefile, (!resumeEnabled))){
                long beginPos = 0;
                int updateRatio = 0;
                if(resumeEnabled){
                    try {
                        // The resume point is the existing file's byte length; any exception
                        // leaves it at 0, which means a full download.
                        beginPos = new RandomAccessFile(savefile, "r").length();
                    } catch (Exception e2) {
                    }
                }
                URL aUrl = new URL(this.url);
                HttpURLConnection conn=(HttpURLConnection)aUrl.openConnection();
                conn.setRequestProperty("User-Agent", HttpHelper.getUserAgent());
                conn.setRequestProperty("X-API-UA", HttpHelper.getUserAgent());
                if(beginPos>0){
                    // For example, with 4096 bytes already saved and totalSize 1048576, this sends
                    // bytes=4096-1048576.
                    conn.setRequestProperty("Range", "bytes=" + beginPos + "-" + totalSize);
                }
                InputStream input=conn.getInputStream();
                FileOutputStream output = null;
                try {
                int read;
                int numread = 0;
                byte buffer[] = new byte[6*1024];
                long fileSize;
                if(!resumeEnabled){ //not resume break
                    // Without resume, the percentage base is the Content-Length header, which
                    // HttpURLConnection reports as -1 when the server sends none.
                    fileSize = conn.getContentLength();
                }else{
                    fileSize = totalSize;
                    if(beginPos>0){
                        // Reports the share already on disk first; for example, 262144 of 1048576
                        // bytes gives 25.
                        updateRatio = (int)(100 * beginPos / fileSize);
                        notifyProgress(updateRatio);
                    }
                }
                // Append mode, so resumed bytes follow the existing content.
                output = new FileOutputStream(savePath, true);
                while ((read=input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    numread += read;
                    // The multiplication is done in long, so numread * 100 cannot overflow int. A
                    // notification goes out only when the whole percent rises; for example, 61440
                    // of 1048576 bytes gives 5.
                    int tmpRatio = (int) (numread * 100L / fileSize);
                    if (tmpRatio > updateRatio) {
                        updateRatio = tmpRatio;
                        notifyProgress(updateRatio);
                    }
                }
                
                } finally {
                    // The nested finally closes the output even when closing the input throws.
                    try {
                        input.close();
                    } finally {
                        if (output != null)
                            output.close();
                    }
                }
                
                //notify finish
                String path = savePath;
                // Same rule as the other notifications: the handler wins, and the callback is used
                // only when there is no handler.
                if (handler != null) {
                    Message m = new Message();
                    m.what = 2023;
                    m.obj = path;
                    handler.sendMessage(m);
                } else if(callback != null){
                    callback.onFinished(path);
                }
                
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyError(0);
            return false;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            notifyError(1);
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            notifyError(2);
            return false;
        }
        // the save file could not be created
        notifyError(3);
        return false;
    }
    
    /**
     * With neither a handler nor a callback set, progress is dropped.
     */
    private void notifyProgress(int updateRatio) {
        if (handler != null) {
            Message m = new Message();
            m.what = 2022;
            m.arg1 = updateRatio;
            handler.sendMessage(m);
        } else if(callback != null){
            callback.onProgress(updateRatio);
        }
    }
    
    /**
     * Only the handler path carries errorCode, in arg1; the callback's onFailed receives no code.
     */
    private void notifyError(int errorCode) {
        if (handler != null) {
            Message m = new Message();
            m.what = 2024;
            m.obj = null;
            m.arg1 = errorCode;
            handler.sendMessage(m);
        }else if(callback != null){
            callback.onFailed();
        }
    }
}
