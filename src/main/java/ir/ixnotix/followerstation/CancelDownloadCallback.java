package ir.ixnotix.followerstation;

import dialogs.Dialog;

import java.io.File;

/**
 * Cancel button of the download dialog. It cancels the download, dismisses the dialog and deletes
 * the partial file in the File it was given, which is the download folder.
 */
class CancelDownloadCallback extends Dialog.DialogCallback {
    final DownloadClickListener clickListener;
    final File file;

    @Override
    public void onPositive(Dialog dialog) {
        super.onPositive(dialog);
        clickListener.download.cancel();
        clickListener.viewer.downloadDialog.dismiss();
        // A failed delete is only logged.
        try {
            new File(file, PostViewer.getFileName(clickListener.url)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CancelDownloadCallback(DownloadClickListener listener, File file) {
        clickListener = listener;
        this.file = file;
    }
}
