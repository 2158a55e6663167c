/*
 * Resolves an image Uri to a filesystem path, either straight from a file Uri or by reading the
 * DATA column through the content resolver.
 */
package com.zenladex.user.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageFilePathUtil {

    /**
     * The file path behind a file:// Uri, or the MediaStore DATA column of a content:// Uri;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        // Any scheme other than file, including content, goes to the resolver query with no
        // selection.
        return query(context, uri, null, null);
    }

    /**
     * Returns the DATA value of the first matching row. It returns null when the provider gives no
     * cursor, lacks the column, or has no rows, and the cursor is always closed.
     */
    public static String query(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null)
            return null;
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex gives -1 for an absent column, so checking it first avoids reading
            // column -1.
            return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
