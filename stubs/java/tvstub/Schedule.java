// Stand-in for the app's web service, written for tests and the start command: the schedule data
// file behind every answer, with the programme repeated on each day around the current one.
package tvstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data file: channels [{id, name, site, order}], series [{id, title, bg_title, description,
 * imdb_rating, runtime, episodes, imdb}], movies [{id, title, description}] and schedule
 * {channel id: [{at "HH:mm", then title and cat, or series id, or movie id}]}, slots in time order.
 * A slot runs to the next one; the last runs to the first slot of the next day.
 * Event ids are epochDay * 10000 + channel index * 100 + slot index.
 */
class Schedule {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("ddMMyyyyHHmm");
    static final LocalDateTime FIRST = LocalDateTime.of(2024, 1, 1, 0, 0);
    static final Gson GSON = new Gson();

    static class Channel { String id, name, site; int order;
        transient LocalDateTime created = FIRST, updated = FIRST; }
    static class Series { String id, title, bg_title, description, imdb_rating, runtime, episodes, imdb; }
    static class Movie { String id, title, description; }
    static class Slot { String at, title, cat, series, movie; }
    static class Data { List<Channel> channels; List<Series> series; List<Movie> movies;
        Map<String, List<Slot>> schedule; }
    record Ev(LocalDateTime start, LocalDateTime end, String text, String cat, String type, JsonObject json) {}

    Data data;
    LocalDateTime stamp = FIRST;

    /** Channels new or changed since the last load get the new stamp as created_at / updated_at. */
    synchronized void load(File file) throws IOException {
        Data d = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), Data.class);
        if (data != null) {
            Map<String, Channel> old = new HashMap<>();
            for (Channel c : data.channels) old.put(c.id, c);
            LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            if (!t.isAfter(stamp)) t = stamp.plusMinutes(1);
            boolean changed = old.size() != d.channels.size();
            for (Channel c : d.channels) {
                Channel o = old.get(c.id);
                if (o == null) {
                    c.created = c.updated = t;
                    changed = true;
                } else if (!GSON.toJson(o).equals(GSON.toJson(c))) {
                    c.created = o.created;
                    c.updated = t;
                    changed = true;
                } else {
                    c.created = o.created;
                    c.updated = o.updated;
                }
            }
            if (changed) stamp = t;
        }
        data = d;
    }

    synchronized JsonObject listings(String base) throws IOException {
        JsonArray list = new JsonArray();
        for (int k = -1; k <= 7; k++) {
            LocalDate d = LocalDate.now().plusDays(k);
            JsonObject o = new JsonObject();
            o.addProperty("zipName", DAY.format(d) + ".zip");
            o.addProperty("size", zip(d).length);
            o.addProperty("url", base + "api/Cache/" + DAY.format(d) + ".zip");
            list.add(o);
        }
        JsonObject channels = new JsonObject();
        channels.addProperty("last_update", STAMP.format(stamp));
        JsonObject o = new JsonObject();
        o.add("channels", channels);
        o.add("listings", list);
        return o;
    }

    synchronized JsonArray channels(String base) {
        String until = TS.format(LocalDate.now().plusDays(7).atTime(23, 59, 59));
        JsonArray a = new JsonArray();
        for (Channel c : data.channels) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("logo_url", base + "img/logos/" + c.id + ".jpg");
            o.addProperty("site", c.site);
            o.addProperty("order", c.order);
            o.addProperty("program_until", until);
            o.addProperty("created_at", TS.format(c.created));
            o.addProperty("updated_at", TS.format(c.updated));
            a.add(o);
        }
        return a;
    }

    synchronized byte[] zip(LocalDate d) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (int ci = 0; ci < data.channels.size(); ci++) {
                z.putNextEntry(new ZipEntry(data.channels.get(ci).id + ".json"));
                z.write(json(day(ci, d)).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toByteArray();
    }

    synchronized JsonArray dayFile(String channelId, LocalDate d) {
        int ci = index(channelId);
        return ci < 0 ? null : json(day(ci, d));
    }

    /** Per channel the event on air at t if it matches, and the first matching one after it. */
    synchronized JsonObject nowNext(LocalDateTime t, Predicate<Ev> p) {
        JsonArray now = new JsonArray();
        List<Ev> next = new ArrayList<>();
        for (int ci = 0; ci < data.channels.size(); ci++) {
            List<Ev> evs = days(ci, t.toLocalDate().minusDays(1), t.toLocalDate().plusDays(1));
            for (int k = 0; k < evs.size(); k++) {
                Ev e = evs.get(k);
                if (t.isBefore(e.start) || !t.isBefore(e.end)) continue;
                if (p.test(e)) now.add(e.json);
                evs.stream().skip(k + 1).filter(p).findFirst().ifPresent(next::add);
                break;
            }
        }
        next.sort(Comparator.comparing(Ev::start));
        JsonObject o = new JsonObject();
        o.add("now", now);
        o.add("next", json(next));
        return o;
    }

    /** Events ending after from, up to a week ahead, in time order. */
    synchronized List<Ev> after(LocalDateTime from, Predicate<Ev> p) {
        List<Ev> found = new ArrayList<>();
        for (int ci = 0; ci < data.channels.size(); ci++) {
            for (Ev e : days(ci, from.toLocalDate().minusDays(1), LocalDate.now().plusDays(7))) {
                if (e.end.isAfter(from) && p.test(e)) found.add(e);
            }
        }
        found.sort(Comparator.comparing(Ev::start));
        return found;
    }

    /** The event and every airing of its title since yesterday, itself included. */
    synchronized JsonObject event(long id) {
        int ci = (int) (id / 100 % 100), slot = (int) (id % 100);
        if (ci >= data.channels.size() || slot >= slots(ci).size()) return null;
        Ev ev = event(ci, LocalDate.ofEpochDay(id / 10000), slot);
        JsonObject o = new JsonObject();
        o.add("event", ev.json);
        o.add("simalar", json(after(LocalDate.now().minusDays(1).atStartOfDay(), e -> e.text.equals(ev.text))));
        return o;
    }

    synchronized Movie movie(String id) {
        return data.movies.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    synchronized Series series(String id) {
        return data.series.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    static boolean matches(Ev e, String text) {
        return text == null || e.text.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    private int index(String channelId) {
        for (int ci = 0; ci < data.channels.size(); ci++) {
            if (data.channels.get(ci).id.equals(channelId)) return ci;
        }
        return -1;
    }

    private List<Slot> slots(int ci) {
        return data.schedule.get(data.channels.get(ci).id);
    }

    private List<Ev> days(int ci, LocalDate from, LocalDate to) {
        List<Ev> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) list.addAll(day(ci, d));
        return list;
    }

    private List<Ev> day(int ci, LocalDate d) {
        List<Ev> list = new ArrayList<>();
        for (int i = 0; i < slots(ci).size(); i++) list.add(event(ci, d, i));
        return list;
    }

    private Ev event(int ci, LocalDate d, int i) {
        Channel c = data.channels.get(ci);
        List<Slot> slots = slots(ci);
        Slot s = slots.get(i);
        LocalDateTime start = d.atTime(LocalTime.parse(s.at));
        LocalDateTime end = i + 1 < slots.size() ? d.atTime(LocalTime.parse(slots.get(i + 1).at))
                : d.plusDays(1).atTime(LocalTime.parse(slots.get(0).at));
        String text = s.title, cat = s.cat, type = "", pid = "0";
        JsonObject programable = null;
        if (s.series != null) {
            Series se = series(s.series);
            text = se.bg_title;
            cat = "Сериал";
            type = "Series";
            pid = se.id;
            programable = new JsonObject();
            programable.addProperty("id", se.id);
            programable.addProperty("title", se.title);
            programable.addProperty("bg_title", se.bg_title);
            programable.addProperty("description", se.description);
            programable.addProperty("imdb_rating", se.imdb_rating);
            programable.addProperty("runtime", se.runtime);
            programable.addProperty("episodes", se.episodes);
            programable.addProperty("alternate_ids", "{\"imdb\":\"" + se.imdb + "\"}");
            programable.addProperty("banners", "{\"poster\":\"img/posters/" + se.id
                    + ".jpg\",\"banner\":\"img/banners/" + se.id + ".jpg\"}");
        } else if (s.movie != null) {
            Movie m = movie(s.movie);
            text = m.title;
            cat = "Филм";
            type = "Movie";
            pid = m.id;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", d.toEpochDay() * 10000 + ci * 100 + i);
        o.addProperty("text", text);
        o.addProperty("start_at", TS.format(start));
        o.addProperty("end_at", TS.format(end));
        o.addProperty("duration", ChronoUnit.MINUTES.between(start, end));
        o.addProperty("categories", cat);
        o.addProperty("channel_id", Integer.parseInt(c.id));
        o.addProperty("programable_type", type);
        o.addProperty("programable_id", Integer.parseInt(pid));
        if (programable != null) o.add("programable", programable);
        return new Ev(start, end, text, cat, type, o);
    }

    static JsonArray json(List<Ev> evs) {
        JsonArray a = new JsonArray();
        for (Ev e : evs) a.add(e.json);
        return a;
    }
}
