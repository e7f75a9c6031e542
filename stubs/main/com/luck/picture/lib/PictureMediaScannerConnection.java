// Stand-in for the PictureSelector 2.x SDK's PictureMediaScannerConnection: has the media scanner scan one file.
package com.luck.picture.lib;

import android.content.Context;
import android.media.MediaScannerConnection;

public class PictureMediaScannerConnection {

    public PictureMediaScannerConnection(Context context, String path, final ScanListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (p, uri) -> listener.onScanFinish());
    }

    public interface ScanListener {

        void onScanFinish();
    }
}
