/*
 * Downloads one image on a worker thread and saves it, decoded, as the download file of cover
 * storage. A bound activity polls isDownloading and hasResult, and cancel interrupts the worker.
 */
package com.valrotra.codex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the "imageUrl" extra on a worker thread and saves it as the download
 * file of the cover folder.
 */
public class ImageDownloadService extends Service {

    /**
     * Both flags are written by the worker and read by callers on other threads, hence volatile.
     */
    private volatile boolean downloading;

    private volatile boolean result;

    private Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("imageUrl");
        downloading = true;
        result = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Stops at end of stream or once the thread is interrupted. The interrupt is
                    // only checked between reads.
                    for (int n; (n = in.read(buffer)) > 0 && !Thread.currentThread().isInterrupted(); ) {
                        bytes.write(buffer, 0, n);
                    }
                    // An interrupt after the last read leaves result false without saving.
                    result = !Thread.currentThread().isInterrupted() && BitmapUtils.save(
                            BitmapUtils.decode(bytes.toByteArray()),
                            new FileStorage(ImageDownloadService.this).getDownloadFile().getAbsolutePath());
                } catch (IOException e) {
                    result = false;
                } finally {
                    // The finally block runs on success and failure alike, so downloading turns
                    // false only after result is set.
                    downloading = false;
                }
            }
        });
        worker.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder(this);
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * True when the last download was saved.
     */
    public boolean hasResult() {
        return result;
    }

    /**
     * Stops a running download; it ends without a result.
     */
    public void cancel() {
        if (worker != null) {
            worker.interrupt();
        }
    }
}
