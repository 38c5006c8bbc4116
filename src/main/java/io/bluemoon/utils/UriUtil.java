package io.bluemoon.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Helpers that turn a content or file Uri into a path, stream or existence check.
 */
public class UriUtil {

    /**
     * Get a file path from a Uri. Returns the path for file Uris and
     * the _data field for other Uris, or null on failure.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) {
        String result;

        try{
            // A null scheme throws here and ends up as a null result.
            if (uri.getScheme().equals("file")) {
                result = uri.getPath();
            }
            else{
                result = null;
                final String[] proj = { MediaStore.Images.Media.DATA };
                // Only providers that expose the MediaStore DATA column give a path; others return
                // null, or throw and are caught.
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if(cursor.moveToFirst()){
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                }
                cursor.close();
            }
        }catch (Exception e){
            result = null;
        }

        return result;
    }

    public static InputStream toInputStream(Context context, Uri uri){
        InputStream result;
        try {
            // The caller owns the returned stream and must close it. Null means the target could
            // not be opened.
            result = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            result = null;
        }
        return result;
    }

    public static boolean isExist(Context context, Uri uri){
        boolean result;
        try{
            // A null path makes the File constructor throw, which is reported as false.
            File file = new File(getPath(context, uri));
            result = file.exists();
        }catch(Exception e){
            result = false;
        }
        return result;
    }
}
