package com.alledex.common;

import android.content.Context;

// Splits a "Download/.../name" path into its name and its folders
public class MediaStoreHelper {
    public MediaStoreHelper(Context context) {
    }

    public String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // MediaStore RELATIVE_PATH form: the folders ending with "/"
    public String getRelativePath(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }
}
