/*
 * Tests ChannelDAO on the app database, using channels that a Gson with GsonDateAdapter parses
 * from JSON built by row(). The first test seeds two channels and sets a favourite stamp. It then
 * runs updateBulk with a sync time that falls between the rows' updated_at values, covering each
 * branch: full rewrite, program_until only, and insert. The second test checks that dates written
 * by save and update read back unchanged.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Database.ChannelDAO;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.util.GsonDateAdapter;

import org.junit.Test;

/**
 * Rule: updateBulk inserts new channels, rewrites updated ones, else only refreshes until; dates
 * written by any method read back.
 */
public class ChannelDaoTest extends AppTestBase {

    /**
     * GsonDateAdapter turns the date strings in row() into the Date fields of Channel.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();

    @Test
    public void updateBulkInsertsUpdatesOrRefreshesUntil() throws Exception {
        ChannelDAO dao = new DatabaseManager(app).getChannelDAO();
        dao.saveBulk(channels(
                row("1", "бТВ", 1, "2030-01-01 00:00:00", "2020-01-01 10:00:00", "2020-01-01 10:00:00"),
                row("2", "Нова", 2, "2030-01-01 00:00:00", "2020-01-01 10:00:00", "2020-01-01 10:00:00")));
        Channel fav = dao.get("1");
        // The stamp of 100 set here must survive the full rewrite that updateBulk does on channel
        // 1, as checked below.
        fav.setFav_stamp(100);
        dao.updateFav(fav);

        SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Channel 1 was updated on 01-03, after lastSync, so it is rewritten. Channel 2 was
        // updated at exactly lastSync, so only program_until changes. Channel 3 is unknown, so it
        // is inserted.
        Date lastSync = sql.parse("2020-01-02 10:00:00");
        dao.updateBulk(channels(
                row("1", "бТВ HD", 5, "2030-02-01 00:00:00", "2020-01-01 10:00:00", "2020-01-03 10:00:00"),
                row("2", "Нова ТВ", 6, "2030-02-02 00:00:00", "2020-01-01 10:00:00", "2020-01-02 10:00:00"),
                row("3", "БНТ 1", 3, "2030-02-03 00:00:00", "2020-01-02 12:00:00", "2020-01-02 12:00:00")),
                lastSync);

        Channel full = dao.get("1");
        assertEquals("бТВ HD", full.getName());
        assertEquals(5, full.getOrder());
        assertEquals("2030-02-01 00:00:00", sql.format(full.getProgram_until()));
        assertEquals(100, full.getFav_stamp());
        Channel untilOnly = dao.get("2");
        assertEquals("Нова", untilOnly.getName());
        assertEquals(2, untilOnly.getOrder());
        assertEquals("2030-02-02 00:00:00", sql.format(untilOnly.getProgram_until()));
        Channel inserted = dao.get("3");
        assertEquals("БНТ 1", inserted.getName());
        assertEquals("2030-02-03 00:00:00", sql.format(inserted.getProgram_until()));
        // Three rows in total means channel 3 was added and no existing row was duplicated.
        assertEquals(3, dao.getAllNoFilter().size());
    }

    @Test
    public void saveAndUpdateWriteDatesThatReadBack() throws Exception {
        ChannelDAO dao = new DatabaseManager(app).getChannelDAO();
        Channel channel = channels(row("7", "Канал 7", 1, "2030-01-01 00:00:00", "2020-01-01 10:00:00", "2020-01-01 10:00:00")).get(0);
        dao.save(channel);
        SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("2030-01-01 00:00:00", sql.format(dao.get("7").getProgram_until()));

        channel.setProgram_until(sql.parse("2031-01-01 00:00:00"));
        dao.update(channel);
        Channel read = dao.get("7");
        assertEquals("2031-01-01 00:00:00", sql.format(read.getProgram_until()));
        assertEquals("2020-01-01 10:00:00", sql.format(read.getUpdated_at()));
        // The list filter compares program_until as text.
        assertEquals(1, dao.getAll().size());
    }

    private List<Channel> channels(String... rows) {
        // Wraps the row objects in brackets, parses them as a Channel[] and returns a fixed-size
        // list.
        return Arrays.asList(gson.fromJson("[" + String.join(",", rows) + "]", Channel[].class));
    }

    private static String row(String id, String name, int order, String until, String created, String updated) {
        // logo_url comes from the id, so id "7" gives "img/logos/7.jpg". Values are inserted
        // unescaped, so names must contain no quotes.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"logo_url\":\"img/logos/" + id
                + ".jpg\",\"site\":\"\",\"order\":" + order + ",\"program_until\":\"" + until
                + "\",\"created_at\":\"" + created + "\",\"updated_at\":\"" + updated + "\"}";
    }
}
