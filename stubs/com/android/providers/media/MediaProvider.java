// Stand-in of Android's MediaStore provider (authority "media"), which the test host lacks.
// It keeps songs (id, title, artist, album id and name, duration, path, music and favourite
// flags) in an in-memory SQLite table, and serves albums and artists from them, and genre and
// playlist names, at the audio URIs of MediaStore.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album_id INTEGER,"
                + " album TEXT, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1, is_favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album FROM media GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT MIN(_id) AS _id, artist FROM media GROUP BY artist");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        return true;
    }

    /** The table is the URI's last segment: media, albums, artists, genres or playlists. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the last segment is used, so an item URI such as media/5 names a table "5" here.
        // Android's provider returns that one row instead.
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while Android's provider gives the MIME type of the audio item or
        // directory.
        return null;
    }
}
