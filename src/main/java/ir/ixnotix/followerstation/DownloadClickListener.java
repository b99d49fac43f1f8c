/*
 * Starts a media download when its view is clicked. It shows a progress dialog the user cannot
 * dismiss, whose only button cancels, then gives the URL, an app-named folder under the download
 * directory and a name taken from the URL to the download manager. The same folder goes to both
 * the cancel callback and the result callback, so each looks for the file at one path.
 */
package ir.ixnotix.followerstation;

import android.view.View;

import dialogs.Dialog;

import download.DownloadManager;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
    final PostViewer viewer;
    /**
     * The video URL to download.
     */
    final String url;
    /**
     * Set on each click and read by the cancel callback when its button is pressed; a second click
     * replaces both this and the viewer's dialog.
     */
    DownloadManager download;

    @Override
    public void onClick(View view) {
        // Example: a download directory of /sdcard/Download and an app name of App give
        // /sdcard/Download/App/.
        File existPath = new File(Application.getDownloadDirectory().getAbsolutePath() + "/" + viewer.activity.getResources().getString(R.string.app_name) + "/");
        String cancelText;
        String downloadText;

        if (Application.isEnglish()){
            cancelText = "Cancel";
            downloadText = "Downloading Media ...";
        }else{
            cancelText = "انصراف";
            downloadText = "درحال دانلود مدیا ...";
        }

        viewer.downloadDialog = new Dialog.DialogBuilder(viewer.activity)
                .content(downloadText)
                .progress(true, 100)
                .positiveText(cancelText)
                .cancelable(false)
                .callback(new CancelDownloadCallback(this, existPath))
                .show();

        download = DownloadManager
                .download(url, String.valueOf(existPath), PostViewer.getFileName(url))
                .build();
        download.start(new DownloadResultCallback(this, existPath));
    }

    DownloadClickListener(PostViewer viewer, String url) {
        this.viewer = viewer;
        this.url = url;
    }
}
