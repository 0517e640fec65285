// Stand-in for the app's web service, written for tests and the start command: a small HTTP/1.1
// server on 127.0.0.1 answering the app's calls from the schedule data file (Schedule).
package tvstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The request line is parsed leniently (the JDK's HttpURLConnection sends the filter query
 * unencoded, spaces included): method is the first token, version the last, the target between.
 * The data file is read again when it changes on disk.
 */
public class StubServer {
    private static final DateTimeFormatter FILTER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final ServerSocket socket;
    private final Thread accept;
    private final Schedule schedule = new Schedule();
    private File file;
    private long fileStamp;

    private StubServer(int port, File scheduleFile) throws IOException {
        reload(scheduleFile);
        socket = new ServerSocket(port, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "tvstub");
        accept.setDaemon(true);
        accept.start();
    }

    public static StubServer start(int port, File scheduleFile) throws IOException {
        return new StubServer(port, scheduleFile);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Returns once the port is closed. */
    public void stop() {
        try {
            socket.close();
            accept.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the given data file from now on; channels that differ bump last_update. */
    public synchronized void reload(File scheduleFile) throws IOException {
        file = scheduleFile;
        long stamp = file.lastModified() * 31 + file.length();
        schedule.load(file);
        fileStamp = stamp;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("tvstub serving " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers are not used
            }
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String target = (b > a ? line.substring(a + 1, b) : line.substring(a + 1)).trim();
            String type = "application/json; charset=utf-8", status = "200 OK";
            byte[] body;
            try {
                Object r = route(target);
                if (r instanceof byte[] bytes) {
                    body = bytes;
                    type = target.endsWith(".zip") ? "application/zip" : "image/png";
                } else if (r instanceof String html) {
                    body = html.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (r != null) {
                    body = r.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new IllegalArgumentException("unknown");
                }
            } catch (RuntimeException e) {
                status = "404 Not Found";
                type = "text/plain; charset=utf-8";
                body = ("not found: " + target).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (!line.startsWith("HEAD ")) out.write(body);
            out.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private Object route(String target) throws IOException {
        synchronized (this) {
            if (file.lastModified() * 31 + file.length() != fileStamp) reload(file);
        }
        String[] pq = target.split("\\?", 2);
        Map<String, String> q = new HashMap<>();
        if (pq.length > 1) {
            for (String kv : pq[1].split("&")) {
                String[] p = kv.split("=", 2);
                q.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
            }
        }
        List<String> seg = new ArrayList<>();
        for (String p : pq[0].replaceFirst("^/", "").split("/")) seg.add(decode(p));
        String path = String.join("/", seg), last = seg.get(seg.size() - 1);
        String base = baseUrl();

        if (path.equals("api/Cache/listings.json")) return schedule.listings(base);
        if (path.equals("api/Cache/channels.json")) return schedule.channels(base);
        if (path.startsWith("api/Cache/") && seg.size() == 3 && last.endsWith(".zip")) {
            return schedule.zip(LocalDate.parse(last.replace(".zip", ""), Schedule.DAY));
        }
        if (path.startsWith("api/Cache/") && seg.size() == 4 && last.endsWith(".json")) {
            return schedule.dayFile(last.replace(".json", ""), LocalDate.parse(seg.get(2), Schedule.DAY));
        }
        if (path.equals("api/v2/series") || path.startsWith("api/v2/category/") && seg.size() == 4) {
            String text = q.get("filter_text"), from = q.get("from_date_time");
            LocalDateTime t = from == null || from.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(from, FILTER_DATE);
            boolean series = path.equals("api/v2/series");
            return schedule.nowNext(t, e -> (series ? e.type().equals("Series") : e.cat().equalsIgnoreCase(last))
                    && Schedule.matches(e, text));
        }
        if (path.startsWith("api/v2/search/") && seg.size() == 4) {
            return Schedule.json(schedule.after(LocalDateTime.now(), e -> Schedule.matches(e, last)));
        }
        if (path.startsWith("api/v2/event/") && seg.size() == 4) return schedule.event(Long.parseLong(last));
        if (path.startsWith("api/v2/series-more-info/") && seg.size() == 4) {
            Schedule.Series s = schedule.series(last);
            return page(s.bg_title, s.title + "<p>" + esc(s.description) + "<p>" + s.episodes
                    + " епизода, " + s.runtime + " мин., IMDb " + s.imdb_rating);
        }
        if (path.equals("movies")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (Schedule.Ev e : schedule.after(LocalDateTime.now(), e -> e.type().equals("Movie"))) {
                list.append("<li><a href=\"event://").append(e.json().get("id").getAsString()).append("\">")
                        .append(esc(e.text())).append("</a> ").append(e.json().get("start_at").getAsString());
            }
            return page("Филми", list + "</ul>");
        }
        if (path.startsWith("movie/") && seg.size() == 2) {
            Schedule.Movie m = schedule.movie(last);
            return page(m.title, esc(m.description));
        }
        if (path.startsWith("img/")) return png((path.hashCode() & 0x7f7f7f) + 0x303030);
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int w = 32, row = 1 + w * 3;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
