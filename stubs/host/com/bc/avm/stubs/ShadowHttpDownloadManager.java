/*
 * Stand-in for the device's download service behind android.app.DownloadManager, which Robolectric's
 * own shadow only records. enqueue really fetches the request's http(s) address into its file://
 * destination with the request's headers, synchronously, so the download is finished (or failed)
 * when enqueue returns; query reports it and remove drops it with its file.
 */
package com.bc.avm.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(DownloadManager.class)
public class ShadowHttpDownloadManager {

    private static final String[] COLUMNS = {
            DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE,
            DownloadManager.COLUMN_DESCRIPTION};

    private static final Map<Long, Object[]> downloads = new LinkedHashMap<>();
    private static long lastId;

    @Resetter
    public static synchronized void reset() {
        downloads.clear();
        lastId = 0;
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        Uri uri = shadowRequest.getUri();
        Uri destination = shadowRequest.getDestination();
        long id;
        synchronized (ShadowHttpDownloadManager.class) {
            id = ++lastId;
        }
        File file = destination == null ? null : new File(destination.getPath());
        int status = DownloadManager.STATUS_SUCCESSFUL;
        int reason = 0;
        long size = 0;
        HttpURLConnection connection = null;
        try {
            if (file == null) {
                throw new IOException("no destination");
            }
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            for (Pair<String, String> header : shadowRequest.getRequestHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                status = DownloadManager.STATUS_FAILED;
                reason = code;
            } else {
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        size += read;
                    }
                }
            }
        } catch (IOException e) {
            status = DownloadManager.STATUS_FAILED;
            reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status == DownloadManager.STATUS_FAILED) {
            size = 0;
            if (file != null) {
                file.delete();
            }
        }
        synchronized (ShadowHttpDownloadManager.class) {
            downloads.put(id, new Object[] {id, status, reason, size, size,
                    status == DownloadManager.STATUS_SUCCESSFUL ? destination.toString() : null, uri.toString(),
                    shadowRequest.getTitle(), shadowRequest.getDescription()});
        }
        return id;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (ShadowHttpDownloadManager.class) {
            for (Object[] row : downloads.values()) {
                if (ids == null || contains(ids, (Long) row[0])) {
                    cursor.addRow(row);
                }
            }
        }
        return cursor;
    }

    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        synchronized (ShadowHttpDownloadManager.class) {
            for (long id : ids) {
                Object[] row = downloads.remove(id);
                if (row != null) {
                    removed++;
                    if (row[5] != null) {
                        new File(Uri.parse((String) row[5]).getPath()).delete();
                    }
                }
            }
        }
        return removed;
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }
}
