// Stand-in for the outside download library (no served package): a plain HTTP download on a
// background thread into the folder and file name given.
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private final String url;
    private final File file;
    private volatile boolean cancelled;

    private DownloadManager(String url, String folderPath, String fileName) {
        this.url = url;
        this.file = new File(folderPath, fileName);
    }

    public static DownloadManager download(String url, String folderPath, String fileName) {
        return new DownloadManager(url, folderPath, fileName);
    }

    public DownloadManager build() {
        return this;
    }

    /** Downloads on a new thread; the callback is called on that thread, unless cancelled. */
    public void start(final TaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save();
                } catch (IOException e) {
                    file.delete();
                    if (!cancelled) callback.onError(new TaskException("Download failed: " + url, e));
                    return;
                }
                if (!cancelled) callback.onComplete();
            }
        }).start();
    }

    /** Stops the download: what was written is deleted and the callback is not called. */
    public void cancel() {
        cancelled = true;
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (cancelled) throw new IOException("cancelled");
    }
}
