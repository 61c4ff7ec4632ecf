/*
 * Recursively deletes a file or a directory tree, emptying each directory before removing it,
 * because delete fails on a non-empty directory.
 */
package com.mv.kyshop.util;

import java.io.File;

public class SdCardUrl {

    // 删除文件或文件夹及其中的内容
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
