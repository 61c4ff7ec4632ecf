/*
 * Static holder created by init and read through getInstance, which returns null until init runs;
 * each init replaces it, dropping any earlier items and flag. getCheckedItems returns the live
 * list, so callers clear and fill it in place. LocalFile wraps one image URI string.
 */
package com.mv.kyshop.photopicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选中的图片，在LocalAlbumActivity与调用它的页面之间传递
 */
public class LocalImageHelper {
    private static LocalImageHelper instance;
    private final List<LocalFile> checkedItems = new ArrayList<>();
    private boolean resultOk;

    public static void init(Context context) {
        instance = new LocalImageHelper();
    }

    public static LocalImageHelper getInstance() {
        return instance;
    }

    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    public static class LocalFile {
        private final String originalUri;

        public LocalFile(String originalUri) {
            this.originalUri = originalUri;
        }

        public String getOriginalUri() {
            return originalUri;
        }
    }
}
