package com.zenrelio.splashchat.distribute;

import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriUtils {
    /**
     * Copies the content behind uri into the app cache directory as targetFileName and returns
     * that file, or null when the uri cannot be opened or copied.
     */
    public static File copyUri2Cache(Uri uri, String targetFileName) {
        Log.d("UriUtils", "copyUri2Cache() called");
        File cacheFile = null;
        InputStream is = null;
        try {
            is = Utils.getApp().getContentResolver().openInputStream(uri);
            cacheFile = new File(Utils.getApp().getCacheDir(), targetFileName);
            if (!FileIOUtils.writeFileFromIS(cacheFile.getAbsolutePath(), is)) {
                cacheFile = null;
            }
        } catch (FileNotFoundException e) {
            cacheFile = null;
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not the copy succeeded.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheFile;
    }
}
