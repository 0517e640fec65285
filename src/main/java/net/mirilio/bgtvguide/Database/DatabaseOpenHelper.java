/*
 * Opens tv_guide.db at DB_VERSION and passes table creation and upgrade to ChannelsTable.
 */
package net.mirilio.bgtvguide.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    final static String DB_NAME = "tv_guide.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * all stored channel data.
     */
    final static int DB_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase database) {

        ChannelsTable.onCreate(database);

    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        ChannelsTable.onUpgrade(database, oldVersion, newVersion);

    }
}
