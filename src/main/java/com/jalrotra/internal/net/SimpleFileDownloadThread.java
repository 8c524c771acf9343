/*
 * Downloads files into memory on one background thread and checks each file against an expected
 * MD5 hex digest. Callers queue tasks with downloadFileToMemoryAsync, and run takes them one at a
 * time in FIFO order. For each task it follows redirects, reads the body into a byte array while
 * updating the digest, then calls the task's observer on a cached thread pool, so a slow callback
 * does not delay the next download. init must be called once to start the thread; tasks queued
 * before then wait in the queue.
 */
package com.jalrotra.internal.net;

import com.jalrotra.internal.utils.IOUtil;
import com.jalrotra.internal.utils.LogUtil;
import com.jalrotra.internal.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SimpleFileDownloadThread extends Thread {

    public static final String LOG_TAG = "SimpleFileDownloadThread";

    /**
     * The queue has no set capacity, so put does not block for space; its catch only covers
     * interruption.
     */
    private LinkedBlockingQueue<FileDownloadTask> tasksQueue = new LinkedBlockingQueue<FileDownloadTask>();

    /**
     * Observer callbacks run here, each on a pooled or newly created thread, never on the download
     * thread.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public static final int BYTES_BLOCK = 1024;

    public SimpleFileDownloadThread() {
    }

    /**
     * setDaemon must come before start, or Thread throws IllegalThreadStateException. As a daemon,
     * the thread waiting in take does not keep the process alive.
     */
    public void init() {
        setDaemon(true);
        start();
    }

    /**
     * md5 must equal MD5Util.getHexDigest's output exactly, because the check uses case-sensitive
     * equals. A null md5 makes every download report failure.
     */
    public void downloadFileToMemoryAsync(String url,
                                          String md5,
                                          SimpleFileDownloadObserver observer,
                                          boolean stopThreadWhenFinished) {
        FileDownloadTask task = new FileDownloadTask();
        task.setUrl(url);
        task.setMd5Digest(md5);
        task.setObserver(observer);
        task.setStopThreadWhenFinished(stopThreadWhenFinished);

        try {
            // If the caller is interrupted here, the task is dropped and its observer is never
            // called.
            tasksQueue.put(task);
        } catch (InterruptedException e) {
            LogUtil.w(LOG_TAG, "put download file task failed", e);
        }
    }

    @Override
    public void run() {
        while (true) {
            FileDownloadTask task = null;
            InputStream inputStream = null;
            try {
                // Blocks until a task is queued.
                task = tasksQueue.take();

                String url = task.getUrl();
                HttpURLConnection conn = excuteGet(new URL(url).openConnection());


                byte[] block = new byte[BYTES_BLOCK];
                int count;
                // This is the status of the final connection after any redirects.
                int statusCode = conn.getResponseCode();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Only 200 counts as success; any other status, such as 404, leaves the byte array
                // empty.
                boolean succeed = statusCode == HttpURLConnection.HTTP_OK;
                boolean isValidFile = false;
                if (succeed) {
                    inputStream = conn.getInputStream();
                    // Each block is both buffered and fed to the digest, so the hash covers
                    // exactly the bytes given to the observer.
                    while ((count = inputStream.read(block, 0, block.length)) > 0) {
                        byteArrayOutputStream.write(block, 0, count);
                        md.update(block, 0, count);
                    }
                    byte[] digest = md.digest();
                    String realMd5 = MD5Util.getHexDigest(digest);
                    String targetMd5 = task.getMd5Digest();
                    if (targetMd5 != null && targetMd5.equals(realMd5)) {
                        isValidFile = true;
                    } else {
                        LogUtil.i(LOG_TAG, "SimpleFileDownloadManager invalid file content " + conn.getURL());
                        isValidFile = false;
                    }
                } else {
                    LogUtil.i(LOG_TAG, "SimpleFileDownloadManager get download file  " + conn.getURL() + "failed with status code " + statusCode);
                }

                // This is empty, not null, on a non-200 status. The observer gets true only when
                // both the status and the digest check pass.
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                final boolean finalSucceed = succeed;
                final boolean finalIsValidFile = isValidFile;
                final FileDownloadTask finalTask = task;

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        finalTask.getObserver().onAsyncFileDownloadComplete(finalSucceed && finalIsValidFile, byteArray);
                    }
                });

                // The loop ends only here, after a task flagged to stop has finished without
                // throwing.
                if (task.isStopThreadWhenFinished()) {
                    break;
                }
            } catch (Throwable e) {
                // A null task means take itself threw, so there is no observer to notify.
                if (task != null) {
                    final FileDownloadTask finalTask = task;
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            finalTask.getObserver().onAsyncFileDownloadComplete(false, null);
                        }
                    });
                }
                LogUtil.w(LOG_TAG, "download file task failed", e);
            } finally {
                IOUtil.closeQuiet(inputStream);
            }
        }
    }


    // follows 301/302 redirects via the "location" header
    private HttpURLConnection excuteGet(URLConnection urlcon) throws Exception {
        // Connect and read timeouts are each 10000 ms, that is 10 seconds per hop.
        HttpURLConnection http = (HttpURLConnection) urlcon;
        http.setDoInput(true);
        http.setConnectTimeout(10000);// 设置连接超时时间
        http.setReadTimeout(10000);// 设置读取超时时间
        http.connect();
        int statusCode = http.getResponseCode();
        // Only 302 and 301 are followed; the method recurses until some other status comes back,
        // and run treats any status but 200 as a failure.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
            // If the header is missing, new URL(null) throws MalformedURLException, which reaches
            // run's catch and reports failure to the observer.
            String location = http.getHeaderField("location");
            // The hop's connection is released before the next one opens.
            http.disconnect();
            return excuteGet(new URL(location).openConnection());
        } else {
            return http;
        }
    }

}
