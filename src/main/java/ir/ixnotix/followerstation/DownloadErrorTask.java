package ir.ixnotix.followerstation;

import java.io.File;

/**
 * On download failure, dismisses the dialog, shows an error and deletes the partial file in the
 * File held by the callback, which is the download folder.
 */
class DownloadErrorTask implements Runnable {
    final DownloadResultCallback resultCallback;

    @Override
    public void run() {
        resultCallback.clickListener.viewer.downloadDialog.dismiss();
        if (Application.isEnglish()){
            MainActivity.Toast(resultCallback.clickListener.viewer.activity, "Error To Download Media !");
        }else {
            MainActivity.Toast(resultCallback.clickListener.viewer.activity, "خطا در دانلود مدیا !");
        }

        try {
            new File(resultCallback.file, PostViewer.getFileName(resultCallback.clickListener.url)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DownloadErrorTask(DownloadResultCallback callback) {
        this.resultCallback = callback;
    }
}
