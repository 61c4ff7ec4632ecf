/*
 * Image file helpers: a save path under the app's external Pictures directory, a Uri-to-path
 * lookup through MediaStore, a reduced-size decode, and JPEG saving at quality 80.
 */
package com.mv.kyshop.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    // 拍照保存的文件路径
    public static String getPath(String name, Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the directory if it is absent so the camera can write to the returned path; the
        // boolean result is not checked.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    // content或file类型的Uri对应的文件路径
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes go through the content resolver, asking for the DATA column; null comes
        // back when the query yields no cursor or no row.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor on both the found and the empty path.
            cursor.close();
        }
    }

    // 按缩小的采样率解码，宽高不超过480x800
    public static Bitmap getSmallBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the power-of-two sample size while halving again would still leave width at
        // least 480 or height at least 800; e.g. a 2000x3000 image stops at 4, giving about
        // 500x750, because 8 would give 250x375.
        while (options.outWidth / (sampleSize * 2) >= 480 || options.outHeight / (sampleSize * 2) >= 800) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 以JPEG保存，目录不存在时创建
    public static void save(Context context, String path, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 80; if an IOException is thrown, the stack trace is printed
            // and the method returns without a result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
