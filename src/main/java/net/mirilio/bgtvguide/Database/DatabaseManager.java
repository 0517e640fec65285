package net.mirilio.bgtvguide.Database;

import android.content.Context;

/**
 * Opens the app database through DatabaseOpenHelper and hands out a ChannelDAO over it.
 */
public class DatabaseManager {
    private DatabaseOpenHelper dbHelper;

    public DatabaseManager(Context context) {
        dbHelper = new DatabaseOpenHelper(context);
    }

    // getWritableDatabase reopens the database if close() was called before.
    public ChannelDAO getChannelDAO() {
        return new ChannelDAO(dbHelper.getWritableDatabase());
    }

    public void close() {
        dbHelper.close();
    }
}
