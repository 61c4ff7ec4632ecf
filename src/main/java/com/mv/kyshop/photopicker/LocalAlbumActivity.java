/*
 * Loads external images from MediaStore newest first, shows their file names in a multiple-choice
 * ListView, and keeps each content URI in uris at the same index as its name. The done button
 * copies the checked URIs into LocalImageHelper's shared list and finishes. LocalImageHelper.init
 * must have run before this, or getInstance returns null.
 */
package com.mv.kyshop.photopicker;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mv.kyshop.R;
import com.mv.kyshop.util.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出设备中的图片，最多勾选maxSelectCount张，点“完成”后通过LocalImageHelper返回
 */
public class LocalAlbumActivity extends Activity {
    /**
     * Parallel to the adapter's names: list position i is the image at uris.get(i).
     */
    private final List<String> uris = new ArrayList<>();
    private ListView albumList;
    private int maxSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        String max = getIntent().getStringExtra("maxSelectCount");
        // The limit arrives as a string extra. When it is absent the limit is 9, and a non-numeric
        // value throws NumberFormatException here.
        maxSelectCount = max == null ? 9 : Integer.parseInt(max);
        List<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0)).toString());
                // String.valueOf keeps a null DATA column from throwing; such a row shows the name
                // "null".
                names.add(new File(String.valueOf(cursor.getString(1))).getName());
            }
            cursor.close();
        }
        albumList = (ListView) findViewById(R.id.album_list);
        albumList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        albumList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the item, so the count includes it. With a limit
                // of 9, the tenth check makes 10 > 9 and is undone; unchecking never trips this.
                if (albumList.getCheckedItemCount() > maxSelectCount) {
                    albumList.setItemChecked(position, false);
                    MyToast.initToast(LocalAlbumActivity.this, "最多只能选择" + maxSelectCount + "张图片");
                }
            }
        });
        Button done = (Button) findViewById(R.id.album_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalImageHelper helper = LocalImageHelper.getInstance();
                // Cleared first so an earlier selection does not carry over.
                helper.getCheckedItems().clear();
                SparseBooleanArray checked = albumList.getCheckedItemPositions();
                for (int i = 0; i < uris.size(); i++) {
                    if (checked.get(i)) {
                        helper.getCheckedItems().add(new LocalImageHelper.LocalFile(uris.get(i)));
                    }
                }
                helper.setResultOk(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
