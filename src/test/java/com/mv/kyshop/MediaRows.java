/*
 * Keeps image rows in memory as a content provider: each insert appends a file path and returns a
 * row URI, and a query returns either every row or only the one named by a numeric last path
 * segment.
 */
package com.mv.kyshop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's media store as tests fill it: image rows with their file paths. */
public class MediaRows extends ContentProvider {
    /**
     * Row ids are list positions plus one, so the path at index 0 is row 1.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after the add, so the first insert returns .../1 and the third
        // returns .../3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (int id = 1; id <= paths.size(); id++) {
            // A numeric last segment selects one row, and any other segment selects all rows; for
            // example, querying .../2 after three inserts gives only the row holding the second
            // path.
            if (last.matches("\\d+") && Integer.parseInt(last) != id) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The DATA column gets the path, and every other requested column gets the row id,
                // whatever its name.
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? paths.get(id - 1) : (Object) id;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG; delete and update below change nothing and report zero rows.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
