/*
 * Computes the total byte length of a file or directory tree by recursion, counting a missing path
 * as 0 and a directory whose listing fails as empty.
 */
package com.mv.kyshop.util;

import java.io.File;

public class StorageUtil {

    // 文件夹的总字节数
    public static long dirSize(File dir) {
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }
}
