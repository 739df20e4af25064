/*
 * Tracks how far a camera's image must be rotated to look upright for the device's current
 * physical orientation. startListen registers a sensor listener that snaps each reading to a
 * quarter turn, combines it with the camera's sensor orientation and lens facing, and stores the
 * result. getValue reads that stored rotation, and endListen stops the listener, so startListen
 * must run before endListen.
 */
package io.flutter.plugins.camera.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.view.OrientationEventListener;
import android.view.Surface;

/** camera orientation live data it will update /listen to camera data */

public class OrientationLiveData {
    private OrientationEventListener listener;
    private Context context;
    /**
     * Rotation in degrees, 0 to 270 in steps of 90; it stays 0 until the first sensor reading.
     */
    private int value;
    private CameraCharacteristics characteristics;

    public OrientationLiveData(Context context, CameraCharacteristics cameraCharacteristics) {
        this.context = context;
        this.characteristics = cameraCharacteristics;
    }


    public int getValue() {
        return this.value;
    }

    public void startListen() {
        listener = new OrientationEventListener(this.context) {
            @Override
            public void onOrientationChanged(int orientation) {
                int surfaceRotation = Surface.ROTATION_0;
                // Readings snap to the nearest quarter turn: 46 to 135 is 90, 136 to 225 is 180,
                // 226 to 315 is 270, and 0 to 45 or 316 to 359 stays 0. An unknown reading of -1
                // is not above 45, so it also counts as 0.
                if (orientation > 45) {
                    if (orientation <= 135) {
                        surfaceRotation = Surface.ROTATION_90;
                    } else if (orientation <= 225) {
                        surfaceRotation = Surface.ROTATION_180;
                    } else if (orientation <= 315) {
                        surfaceRotation = Surface.ROTATION_270;
                    }
                }

               Integer rotation = computeRelativeRotation(characteristics, surfaceRotation);

                // The field changes only when the computed rotation differs from the stored one.
                if (rotation != OrientationLiveData.this.value) {
                    OrientationLiveData.this.value = rotation;

                }
            }
        };
        listener.enable();
    }

    public void endListen() {
        listener.disable();
    }

    private static Integer computeRelativeRotation(
            CameraCharacteristics characteristics, Integer surfaceRotation) {
        Integer sensorOrientationDegrees = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Converts the Surface rotation constant to degrees; the caller only passes the four
        // constants, so the default 0 is never used.
        Integer deviceOrientationDegrees = 0;
        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                deviceOrientationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                deviceOrientationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                deviceOrientationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                deviceOrientationDegrees = 270;
                break;
        }
        // Reverse device orientation for back-facing cameras
        int sign = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT ? 1 : -1;

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation

        return  (sensorOrientationDegrees - (deviceOrientationDegrees * sign) + 360) % 360;
    }
}
