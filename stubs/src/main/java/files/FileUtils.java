// Stand-in for the outside file helper library (no served package): hands a saved file to the
// device's media library.
package files;

import android.media.MediaScannerConnection;

import java.io.File;

public class FileUtils {
    public static void processSavedFile(File file) {
        MediaScannerConnection.scanFile(ir.ixnotix.followerstation.Application.appContext,
                new String[]{file.getAbsolutePath()}, null, null);
    }
}
