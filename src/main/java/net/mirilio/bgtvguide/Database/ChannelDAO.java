/*
 * Maps Channel objects to rows of the channels table and back through one caller-supplied
 * SQLiteDatabase. Single-row writes use ContentValues, and batch writes reuse precompiled
 * statements inside a single transaction. updateBulk chooses, per channel, between insert, full
 * update and a program_until-only update by comparing its timestamps with the previous update
 * date. All reads select the columns array, whose positions buildChannelFromCursor depends on.
 */
package net.mirilio.bgtvguide.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Model.Channel;

/**
 * Reads and writes the channels table through the given database. Dates are written as
 * "yyyy-MM-dd HH:mm:ss" text, the same form buildChannelFromCursor parses.
 */
public class ChannelDAO {
    /**
     * The handle is owned by the caller; nothing here opens or closes it.
     */
    private SQLiteDatabase db;
    /**
     * buildChannelFromCursor reads these by index (0 to 8, with COLUMN_NUM at 8), so reordering or
     * inserting entries here must be matched there.
     */
    private String[] columns = {
            ChannelsTable.COLUMN_WEBID,        //0
            ChannelsTable.COLUMN_NAME,         //1
            ChannelsTable.COLUMN_LOGO,         //2
            ChannelsTable.COLUMN_SITE,         //3
            ChannelsTable.COLUMN_ORDER,        //4
            ChannelsTable.COLUMN_UNTIL,        //5
            ChannelsTable.COLUMN_UPDATED,      //6
            ChannelsTable.COLUMN_FAV,          //7
            ChannelsTable.COLUMN_NUM
    };

    public ChannelDAO(SQLiteDatabase db) {
        super();
        this.db = db;
    }

    /**
     * fav_stamp and number are not written, so a new row leaves them null. Both dates must be
     * non-null, or SimpleDateFormat.format throws. The result is the new row id, or -1 when the
     * insert fails.
     */
    public long save(Channel channel) {
        ContentValues values = new ContentValues();
        values.put(ChannelsTable.COLUMN_WEBID, channel.getWebId());
        values.put(ChannelsTable.COLUMN_NAME, channel.getName());
        values.put(ChannelsTable.COLUMN_LOGO, channel.getLogo_url());
        values.put(ChannelsTable.COLUMN_SITE, channel.getSite());
        values.put(ChannelsTable.COLUMN_ORDER, channel.getOrder());
        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put(ChannelsTable.COLUMN_UNTIL, sqlDateFormat.format(channel.getProgram_until()));
        values.put(ChannelsTable.COLUMN_UPDATED, sqlDateFormat.format(channel.getUpdated_at()));

        return db.insert(ChannelsTable.TABLE_NAME, null, values);
    }

    public void saveBulk(List<Channel> channels) {
        // One compiled statement is rebound for each channel; SQLiteStatement.bindString rejects
        // null, so each channel's web id, name, logo and site must be non-null.
        SQLiteStatement stmt = db.compileStatement("INSERT INTO channels (web_id,name,logo_url,site,web_order,program_until,updated_at) " +
                " VALUES (?,?,?,?,?,?,?);");

        // Wrapping every insert in one transaction makes the batch a single commit rather than one
        // per row.
        db.beginTransaction();

        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Channel channel : channels) {
            stmt.clearBindings();
            stmt.bindString(1, channel.getWebId());
            stmt.bindString(2, channel.getName());
            stmt.bindString(3, channel.getLogo_url());
            stmt.bindString(4, channel.getSite());
            stmt.bindLong(5, channel.getOrder());
            stmt.bindString(6, sqlDateFormat.format(channel.getProgram_until()));
            stmt.bindString(7, sqlDateFormat.format(channel.getUpdated_at()));
            stmt.execute();
        }

        // Without setTransactionSuccessful, endTransaction would roll back every insert in the
        // batch.
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
    }

    /**
     * For example, with updateDate at 10:00, a channel created at 11:00 is inserted. One created
     * at 09:00 and updated at 10:30 has every field rewritten. One created and updated before
     * 10:00 only gets a new program_until.
     */
    public void updateBulk(List<Channel> channels, Date updateDate) {
        SQLiteStatement updateStmt = db.compileStatement("UPDATE channels SET name=? , logo_url=? , site=? , web_order=? ," +
                " program_until=? , updated_at=? " +
                " WHERE web_id=?;");

        // Used for channels unchanged since updateDate, whose broadcast horizon may still have
        // moved.
        SQLiteStatement updateUntilStmt = db.compileStatement("UPDATE channels SET program_until=? WHERE web_id=?;");

        SQLiteStatement insertStmt = db.compileStatement("INSERT INTO channels (web_id,name,logo_url,site,web_order,program_until,updated_at) " +
                " VALUES (?,?,?,?,?,?,?);");

        Log.e("ChannelDAO", "updateBulk beginTransaction");

        db.beginTransaction();

        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Channel channel : channels) {

            // Creation is checked before update, so a channel both created and updated after
            // updateDate is inserted, not updated.
            if (channel.getCreated_at().getTime() > updateDate.getTime()) {
                //Insert

                insertStmt.clearBindings();
                insertStmt.bindString(1, channel.getWebId());
                insertStmt.bindString(2, channel.getName());
                insertStmt.bindString(3, channel.getLogo_url());
                insertStmt.bindString(4, channel.getSite());
                insertStmt.bindLong(5, channel.getOrder());
                insertStmt.bindString(6, sqlDateFormat.format(channel.getProgram_until()));
                insertStmt.bindString(7, sqlDateFormat.format(channel.getUpdated_at()));
                insertStmt.execute();

                Log.e("ChannelDAO", "insert new channel :" + channel.getName());

            } else if (channel.getUpdated_at().getTime() > updateDate.getTime()) {
                //UPDATE

                updateStmt.clearBindings();
                updateStmt.bindString(1, channel.getName());
                updateStmt.bindString(2, channel.getLogo_url());
                updateStmt.bindString(3, channel.getSite());
                updateStmt.bindLong(4, channel.getOrder());
                updateStmt.bindString(5, sqlDateFormat.format(channel.getProgram_until()));
                updateStmt.bindString(6, sqlDateFormat.format(channel.getUpdated_at()));

                // The web id is bound last because it fills the WHERE placeholder that follows the
                // six SET placeholders.
                updateStmt.bindString(7, channel.getWebId());

                updateStmt.execute();
                Log.e("ChannelDAO", "update all info :" + channel.getName());
            } else {
                //Update only program_until
                updateUntilStmt.clearBindings();
                updateUntilStmt.bindString(1, sqlDateFormat.format(channel.getProgram_until()));
                updateUntilStmt.bindString(2, channel.getWebId());
                updateUntilStmt.execute();

            }

        }


        // All three statements are closed only after the transaction ends.
        db.setTransactionSuccessful();
        db.endTransaction();
        updateStmt.close();
        updateUntilStmt.close();
        insertStmt.close();
    }


    //update row
    public boolean update(Channel channel) {
        // Matches by web id and rewrites every stored field, leaving fav_stamp and number
        // untouched. It returns true when at least one row changed.
        ContentValues values = new ContentValues();
        values.put(ChannelsTable.COLUMN_WEBID, channel.getWebId());
        values.put(ChannelsTable.COLUMN_NAME, channel.getName());
        values.put(ChannelsTable.COLUMN_LOGO, channel.getLogo_url());
        values.put(ChannelsTable.COLUMN_SITE, channel.getSite());
        values.put(ChannelsTable.COLUMN_ORDER, channel.getOrder());
        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put(ChannelsTable.COLUMN_UNTIL, sqlDateFormat.format(channel.getProgram_until()));
        values.put(ChannelsTable.COLUMN_UPDATED, sqlDateFormat.format(channel.getUpdated_at()));
        String where = ChannelsTable.COLUMN_WEBID + "=?";
        String[] whereArgs = {channel.getWebId() + ""};

        return db.update(ChannelsTable.TABLE_NAME, values, where, whereArgs) > 0;
    }

    //update row
    public boolean updateFav(Channel channel) {
        // Touches only fav_stamp and number, keyed by web id; getFavs later lists rows whose stamp
        // is above zero.
        ContentValues values = new ContentValues();
        values.put(ChannelsTable.COLUMN_FAV, channel.getFav_stamp());
        values.put(ChannelsTable.COLUMN_NUM, channel.getNum());

        String where = ChannelsTable.COLUMN_WEBID + "=?";
        String[] whereArgs = {channel.getWebId() + ""};

        return db.update(ChannelsTable.TABLE_NAME, values, where, whereArgs) > 0;
    }


    //delete row
    public boolean delete(Channel channel) {
        // Every row with this web id is removed, since the table has no uniqueness constraint on
        // it; true means at least one row went.
        String where = ChannelsTable.COLUMN_WEBID + "=?";
        String[] whereArgs = {channel.getWebId() + ""};
        return db.delete(ChannelsTable.TABLE_NAME, where, whereArgs) > 0;
    }

    public void deleteAll() {
        // Removes every channel row and reports nothing back.
        db.execSQL("delete from " + ChannelsTable.TABLE_NAME);
    }

    // Getting single channel
    public Channel get(String webid) {
        // Returns null when no row matches; if several rows share the web id, only the first
        // returned is built.
        Cursor cursor = db.query(ChannelsTable.TABLE_NAME, columns, ChannelsTable.COLUMN_WEBID + "=?", new String[]{webid + ""}, null, null, null, null);
        Channel outChannel = null;
        if (cursor != null && cursor.moveToFirst()) {
            outChannel = buildChannelFromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return outChannel;
    }

    // Getting All Channels
    public List<Channel> getAll() {
        List<Channel> channels = new ArrayList<>();

        // datetime('now','-1 day') yields text in the same yyyy-MM-dd HH:mm:ss layout as the
        // stored values, so the text comparison orders like the dates. Channels whose program
        // ended more than a day earlier are skipped.
        String whereClause = ChannelsTable.COLUMN_UNTIL + ">= datetime('now','-1 day')";
        Cursor cursor = db.query(ChannelsTable.TABLE_NAME, columns, whereClause, null, null, null, ChannelsTable.COLUMN_ORDER + " ASC", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = buildChannelFromCursor(cursor);
                if (channel != null) {
                    channels.add(channel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return channels;
    }

    // Getting All Channels no filter
    public List<Channel> getAllNoFilter() {
        List<Channel> channels = new ArrayList<>();

        // Same as getAll but without the program_until filter, so channels with expired programs
        // are included.
        Cursor cursor = db.query(ChannelsTable.TABLE_NAME, columns, null, null, null, null, ChannelsTable.COLUMN_ORDER + " ASC", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = buildChannelFromCursor(cursor);
                if (channel != null) {
                    channels.add(channel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return channels;
    }

    // Getting Favorite Channels
    public List<Channel> getFavs() {
        List<Channel> channels = new ArrayList<>();

        String whereClause = ChannelsTable.COLUMN_FAV + ">?";
        String[] whereArgs = new String[]{"0"};
        // Ordered by ascending stamp, so the smallest stamp comes first.
        Cursor cursor = db.query(ChannelsTable.TABLE_NAME, columns, whereClause, whereArgs, null, null, ChannelsTable.COLUMN_FAV + " ASC", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = buildChannelFromCursor(cursor);
                if (channel != null) {
                    channels.add(channel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return channels;
    }

    /**
     * Parse failures are caught and logged, so the channel is still returned; if program_until
     * fails to parse, updated_at is not parsed either and both stay unset.
     */
    private Channel buildChannelFromCursor(Cursor cursor) {
        Channel channel = null;
        if (cursor != null) {

            channel = new Channel();
            channel.setWebId(cursor.getString(0));
            channel.setName(cursor.getString(1));
            channel.setLogo_url(cursor.getString(2));
            channel.setSite(cursor.getString(3));
            channel.setOrder(cursor.getInt(4));

            SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                channel.setProgram_until(sqlDateFormat.parse(cursor.getString(5)));
                channel.setUpdated_at(sqlDateFormat.parse(cursor.getString(6)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            channel.setFav_stamp(cursor.getLong(7));
            channel.setNum(cursor.getInt(8));
        }
        return channel;
    }
}
