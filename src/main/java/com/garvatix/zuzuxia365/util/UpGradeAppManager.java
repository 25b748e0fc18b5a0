/*
 * Runs an apk download on a new plain thread and relays progress and the outcome through a
 * main-looper Handler. The worker writes the body to apkPath and posts onProgress values as they
 * change. It always posts onFinished last. Because every post goes through the same Handler in
 * order, the listener sees all progress before the finish.
 */
package com.garvatix.zuzuxia365.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new version's apk to a file, reporting progress on the main thread.
 */
public class UpGradeAppManager {

    /**
     * Returns at once; each call starts its own thread, and nothing stops two downloads writing
     * the same apkPath.
     */
    public static void start(Context context, String url, String apkPath, AppUpdateService.UpdateListener listener) {
        new Thread(new AppUpdateService(url, apkPath, listener)).start();
    }

    /**
     * One download, run off the main thread.
     */
    public static class AppUpdateService implements Runnable {

        public interface UpdateListener {
            /** Percent done, 0 to 100. */
            void onProgress(int progress);

            /** done is false when the download failed. */
            void onFinished(boolean done);
        }

        private final String url;
        private final String apkPath;
        private final UpdateListener listener;
        /**
         * Bound to the main looper, so it can be created on the worker thread and still deliver on
         * the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        AppUpdateService(String url, String apkPath, UpdateListener listener) {
            this.url = url;
            this.apkPath = apkPath;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Stays false for a non-2xx status, an empty body or any exception, and that is what
            // onFinished reports.
            boolean done = false;
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                ResponseBody body = response.body();
                // A failed status never opens apkPath, so an earlier file there is left as it was.
                if (response.isSuccessful() && body != null) {
                    download(body);
                    done = true;
                }
                response.close();
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: the url is not an http(s) address.
                e.printStackTrace();
            }
            // A final copy is needed because the anonymous Runnable can only capture final locals.
            final boolean result = done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(result);
                }
            });
        }

        private void download(ResponseBody body) throws IOException {
            // -1 when the server sends no Content-Length.
            long total = body.contentLength();
            long read = 0;
            int lastProgress = -1;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(new File(apkPath));
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    // An unknown length reports no progress until the end.
                    if (total > 0) {
                        // Computed in long to avoid overflow on large files; 4096 bytes read of
                        // 10000 gives 409600 / 10000 = 40.
                        final int progress = (int) (read * 100 / total);
                        // Posts only when the whole percent changes, so the listener gets at most
                        // 101 calls.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postProgress(progress);
                        }
                    }
                }
                // Guarantees one final 100, for example when the length was unknown and no
                // progress was posted.
                if (lastProgress != 100) {
                    postProgress(100);
                }
            } finally {
                // Both streams are closed even when a read or write throws; the output goes first
                // so the file is flushed.
                out.close();
                in.close();
            }
        }

        /**
         * Every progress update goes through the main Handler, so listener methods run on the main
         * thread.
         */
        private void postProgress(final int progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }
}
