/*
 * On a finished download, closes the progress dialog and passes the saved file to
 * FileUtils.processSavedFile. It then shows a toast, in the app's language, that names the folder
 * where the file was saved.
 */
package ir.ixnotix.followerstation;

import files.FileUtils;

import java.io.File;

class DownloadSuccessTask implements Runnable {
    final DownloadResultCallback resultCallback;

    @Override
    public void run() {
        resultCallback.clickListener.viewer.downloadDialog.dismiss();
        // Rebuilds the file path from the folder and the same URL-derived name that the download
        // was given.
        FileUtils.processSavedFile(new File(resultCallback.file, PostViewer.getFileName
                (resultCallback.clickListener.url)));
        if(Application.isEnglish()) {
            MainActivity.Toast(resultCallback.clickListener.viewer.activity, "Media download successfully in folder : " + resultCallback.file.getAbsolutePath());
        }else {
            MainActivity.Toast(resultCallback.clickListener.viewer.activity, "دانلود مدیا با موفقیت انجام و در آدرس " + resultCallback.file.getAbsolutePath() + " ذخیره شد");
        }
    }

    DownloadSuccessTask(DownloadResultCallback callback) {
        this.resultCallback = callback;
    }
}
