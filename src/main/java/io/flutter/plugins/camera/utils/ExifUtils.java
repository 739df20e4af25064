/*
 * Maps a rotation in degrees plus a mirror flag to the matching EXIF orientation constant, for
 * tagging captured images.
 */
package io.flutter.plugins.camera.utils;

import android.media.ExifInterface;

/** Exif utils */

public class ExifUtils {

    private static final String TAG = "ExifUtils";


    /**
     * Only exact multiples 0, 90, 180 and 270 match; any other angle, such as 45 or -90, falls
     * through to ORIENTATION_UNDEFINED. Example: 90 with mirrored true gives
     * ORIENTATION_TRANSPOSE, while 90 unmirrored gives ORIENTATION_ROTATE_90.
     */
    public static int computeExifOrientation(int rotationDegrees, boolean mirrored) {

        return rotationDegrees == 0 && !mirrored ? ExifInterface.ORIENTATION_NORMAL
                : (rotationDegrees == 0 && mirrored ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                : (rotationDegrees == 180 && !mirrored ? ExifInterface.ORIENTATION_ROTATE_180
                : ((rotationDegrees == 180 && mirrored ? ExifInterface.ORIENTATION_FLIP_VERTICAL
                : (rotationDegrees == 90 && !mirrored) ? ExifInterface.ORIENTATION_ROTATE_90
                : (rotationDegrees == 90 && mirrored) ? ExifInterface.ORIENTATION_TRANSPOSE
                : (rotationDegrees == 270 && !mirrored) ? ExifInterface.ORIENTATION_ROTATE_270
                : (rotationDegrees == 270 && mirrored) ? ExifInterface.ORIENTATION_TRANSVERSE
                : ExifInterface.ORIENTATION_UNDEFINED))));
    }

}
