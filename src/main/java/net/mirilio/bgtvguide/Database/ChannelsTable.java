/*
 * Holds the channels table's name and column names for the Database package. It also creates or
 * rebuilds that table when DatabaseOpenHelper asks it to.
 */
package net.mirilio.bgtvguide.Database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class ChannelsTable {
    static final String TABLE_NAME = "channels";
    static final String COLUMN_WEBID = "web_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_SITE = "site";
    static final String COLUMN_CAT = "categories";
    static final String COLUMN_ORDER = "web_order";
    static final String COLUMN_LOGO = "logo_url";
    static final String COLUMN_UNTIL = "program_until";
    static final String COLUMN_UPDATED = "updated_at";
    static final String COLUMN_FAV = "fav_stamp";
    static final String COLUMN_NUM = "number";

    /**
     * web_id has no primary key or unique constraint, so duplicate channels can be stored. Site,
     * categories, fav_stamp and number may be null. A failing CREATE is only printed, leaving the
     * caller without the table and without an error.
     */
    public static void onCreate(SQLiteDatabase database) {
        // Database creation SQL statement
        String sql = "CREATE TABLE " + TABLE_NAME
                + " (" + COLUMN_WEBID + " integer not null, " + COLUMN_NAME + " varchar(80) not null, "
                + COLUMN_SITE + " text null, " + COLUMN_CAT + " varchar(80) null, "
                + COLUMN_ORDER + " integer not null, " + COLUMN_LOGO + " text not null, "
                + COLUMN_UNTIL + " datetime not null, " + COLUMN_UPDATED + " datetime not null, " + COLUMN_FAV + " TIMESTAMP null, "
                + COLUMN_NUM + " integer null"
                + ");";

        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Every upgrade, whatever the two version numbers, drops the table and all saved channels
        // and favourites before recreating it empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
