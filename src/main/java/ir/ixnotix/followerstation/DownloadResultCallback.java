/*
 * Receives the download outcome and posts the success or error task through runOnUiThread, so
 * dialog and toast work runs on the UI thread. It passes itself so the task can reach the listener
 * and the folder.
 */
package ir.ixnotix.followerstation;

import download.TaskCallback;
import download.TaskException;

import java.io.File;

class DownloadResultCallback implements TaskCallback {
    /**
     * The download folder, not the file itself; tasks join it with the name taken from the URL.
     */
    final File file;
    final DownloadClickListener clickListener;

    @Override
    public void onComplete() {
        try {
            clickListener.viewer.activity.runOnUiThread(new DownloadSuccessTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(TaskException error) {
        try {
            clickListener.viewer.activity.runOnUiThread(new DownloadErrorTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DownloadResultCallback(DownloadClickListener listener, File file) {
        this.clickListener = listener;
        this.file = file;
    }
}
