/*
 * Converts the total byte count that StorageUtil.dirSize reports for a path into bytes, KB, MB or
 * GB by dividing by powers of 1024.
 */
package com.mv.kyshop.util;

import java.io.File;

public class GetFileSize {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    // 文件或文件夹的大小，sizeType为单位
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        double size = StorageUtil.dirSize(new File(filePath));
        // Any sizeType other than the KB, MB or GB constants returns raw bytes; e.g. 3145728 bytes
        // with SIZETYPE_MB gives 3.0.
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024;
            case SIZETYPE_MB:
                return size / 1048576;
            case SIZETYPE_GB:
                return size / 1073741824;
            default:
                return size;
        }
    }
}
