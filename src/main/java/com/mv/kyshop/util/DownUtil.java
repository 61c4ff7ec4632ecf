/*
 * Delegates to ConfigUtil.getApkFilePath for a named file's path in the app's Downloads directory.
 */
package com.mv.kyshop.util;

public class DownUtil {

    public static String getApkFilePath(String name) {
        return ConfigUtil.getApkFilePath(name);
    }
}
