/*
 * Tests helpers from bundled plugin libraries: the fingerprint-settings intent chosen by device
 * brand, camera orientation derived from accelerometer readings and the lens, EXIF orientation
 * codes from a rotation and a mirror flag, and the map form of an image-save result. Device state
 * is faked through Robolectric shadows for the build brand, the sensor manager and the camera
 * characteristics.
 */
package io.flutter.plugins.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.media.ExifInterface;

import com.example.appsettings.Utils;
import com.example.imagegallerysaver.SaveResultModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void fingerprintSettingsFollowTheBrand() {
        // Brands appear in mixed case, and the last row expects the generic Settings screen.
        String[][] brands = {
                {"Xiaomi", "com.android.settings.NewFingerprintActivity"},
                {"samsung", "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity"},
                {"zte", "com.android.settings.ChooseLockGeneric"},
                {"Nokia", "com.android.settings.Settings"}};
        for (String[] brand : brands) {
            ShadowBuild.setBrand(brand[0]);
            Intent intent = Utils.getInstance().getStartFingerprint();
            assertEquals(brand[0], "com.android.settings", intent.getComponent().getPackageName());
            assertEquals(brand[0], brand[1], intent.getComponent().getClassName());
            // The flags are compared with equals, so any flag besides NEW_TASK fails.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        }
    }

    /**
     * Both test cameras have a sensor orientation of 90 and differ only in which way they face.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    @Test
    public void orientationFollowsTheDeviceRelativeToTheLens() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        OrientationLiveData front = new OrientationLiveData(context, camera(CameraCharacteristics.LENS_FACING_FRONT));
        OrientationLiveData back = new OrientationLiveData(context, camera(CameraCharacteristics.LENS_FACING_BACK));
        front.startListen();
        back.startListen();

        // device turned a quarter (orientation 270): gravity along the x axis
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0, 0}).build());
        // The same reading gives different results per lens, consistent with (90 + 270) mod 360 =
        // 0 for the back camera and (90 − 270 + 360) mod 360 = 180 for the front.
        assertEquals(180, front.getValue());
        assertEquals(0, back.getValue());

        // After front stops listening, the opposite reading moves only back, to 180 ((90 + 90) mod
        // 360), while front keeps its last value of 180.
        front.endListen();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0, 0}).build());
        assertEquals(180, front.getValue());
        assertEquals(180, back.getValue());
    }

    @Test
    public void exifOrientationPerRotationAndMirror() {
        int[][] table = {
                {0, ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_FLIP_HORIZONTAL},
                {90, ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE},
                {180, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL},
                {270, ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE},
                {45, ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_UNDEFINED}};
        // Plain rotations map to the ROTATE codes and mirrored ones to the flip or transpose
        // codes. 45 is not a multiple of 90 and gives UNDEFINED either way.
        for (int[] row : table) {
            assertEquals(row[0] + "", row[1], ExifUtils.computeExifOrientation(row[0], false));
            assertEquals(row[0] + " mirrored", row[2], ExifUtils.computeExifOrientation(row[0], true));
        }
    }

    @Test
    public void saveResultHasItsFourKeys() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("isSuccess", true);
        expected.put("filePath", "/x.png");
        expected.put("errorMessage", null);
        expected.put("code", 0);
        // toHashMap must hold exactly these four keys, including errorMessage with a null value.
        // HashMap.equals treats a key mapped to null as present, so omitting the key fails.
        assertEquals(expected, new SaveResultModel(true, "/x.png", null, 0).toHashMap());
    }
}
