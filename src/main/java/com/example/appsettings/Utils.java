/*
 * Builds an Intent that opens a fingerprint-related screen of the Android Settings app chosen by
 * the device brand. getStartFingerprint tests each known brand in order through compareTextSame,
 * which compares against Build.BRAND. It then targets the matching Settings activity with an
 * explicit component. Brands with no match get the general Settings screen.
 */
package com.example.appsettings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class Utils {
    /**
     * Created lazily by getInstance on its first call and reused by every later call.
     */
    private static Utils INSTANCE;
    private final String SONY = "sony";
    private final String  OPPO = "oppo";
    private final String  Realme = "realme";
    private final String  HUAWEI = "huawei";
    private final String  HONOR = "honor";
    private final String  XIAOMI = "xiaomi";
    private final String  Redmi = "Redmi";
    private final String  KNT = "knt";
    private final String  OnePlus = "OnePlus";
    private final String  samsung = "samsung";
    private final String   meizu = "meizu";
    private final String vivo = "vivo";
    private final String ZTE = "zte";

    public static Utils getInstance(){
        if(INSTANCE == null){
            INSTANCE = new Utils();
        }
        return INSTANCE;
    }

    /**
     * Only the activity class name varies by brand; the package is always com.android.settings,
     * and the first brand test that matches in this chain decides the class.
     */
    public Intent getStartFingerprint(){
        String act = "";
        // Example: Build.BRAND "Honor" becomes "HONOR", which is not inside "SONY" or "HUAWEI" but
        // is inside "HONOR", so the Huawei/Honor activity is chosen.
        if (compareTextSame(SONY)) {
            // 索尼
            act = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
        } else if (compareTextSame(HUAWEI) || compareTextSame(HONOR)) {
            // 华为
            act = "com.android.settings.fingerprint.FingerprintSettingsActivity";
        } else if (compareTextSame(XIAOMI) || compareTextSame(Redmi)) {
            // 小米
            act = "com.android.settings.NewFingerprintActivity";
        } else if (compareTextSame(OnePlus)) {
            // 一加
            act = "com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
        } else if (compareTextSame(samsung)) {
            // 三星
            act = "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity";
        } else if (compareTextSame(meizu)) {
            // 魅族
            act = "com.android.settings.Settings$SecurityDashboardActivity";
        } else if (compareTextSame(vivo)) {
            // vivo
            act = "com.android.settings.Settings$FingerpintAndFaceSettingsActivity";
        }else if(compareTextSame(ZTE)){
            //zte 记录指纹的地方在com.android.settings.ChooseLockGeneric中
            act = "com.android.settings.ChooseLockGeneric";
        } else {
            // An unmatched brand returns here directly and skips the try block, opening the
            // top-level Settings activity.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            // NEW_TASK lets the Intent be started from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        try {
            if (!TextUtils.isEmpty("com.android.settings")
                    && !TextUtils.isEmpty(act)) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings",
                        act);
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(comp);
                return intent;
            } else {
                return null;
            }
        } catch (Exception e) {
            // If building the brand-specific Intent throws, the same general Settings Intent as
            // the unmatched-brand case is returned.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    private String getBrand() {
        return Build.BRAND;
    }

    /**
     * Tests whether the uppercased brand occurs inside the uppercased constant, not the reverse.
     * For example, brand "Redmi" matches "Redmi", but a brand longer than the constant never
     * matches it.
     */
    private boolean compareTextSame(String text) {
        // Logs at error level for every comparison, so one call can write several log lines before
        // a match.
        Log.e("openSettingsWithCustomIntent", "品牌"+text + "====" + getBrand());
        return text.toUpperCase().indexOf(getBrand().toUpperCase()) >= 0;
    }
}
