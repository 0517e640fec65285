/*
 * main first rewrites the packaged resources archive named by the first argument, then the R.java
 * files under the second. apk copies every zip entry into a sibling .tmp file. Along the way it
 * edits resources.arsc and binary XML entries in place through a little-endian ByteBuffer over the
 * entry's bytes, then moves the temp file over the original. arsc hands each package chunk to pkg,
 * which renames the type strings, retypes the type and type-spec chunks and passes the entries to
 * entries. xml walks the chunks of one compiled XML file. Every id edit goes through swapId or
 * swapType, which are their own inverses, so a second run undoes the id changes.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * aapt1 insists that attr is type 0x01, the committed R classes have anim at 0x01 and attr at 0x04.
 * public.xml pins the ids with those two type bytes swapped; this swaps them back in aapt's output:
 * the resources.arsc and compiled XMLs of an .ap_ and the R.java files under a source folder.
 * Usage: java tools/SwapTypes.java app.ap_ generated-sources-dir
 */
public class SwapTypes {

    /**
     * Only ids in package 0x7f with type byte 0x01 or 0x04 change, and the mask keeps the package
     * and entry bytes. For example, 0x7f010005 becomes 0x7f040005 and back, while 0x7f020003 or an
     * id from another package passes through unchanged.
     */
    static int swapId(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int type = (id >> 16) & 0xff;
        if (type == 0x01) return (id & 0xff00ffff) | 0x040000;
        if (type == 0x04) return (id & 0xff00ffff) | 0x010000;
        return id;
    }

    static int swapType(int type) {
        return type == 0x01 ? 0x04 : type == 0x04 ? 0x01 : type;
    }

    /**
     * Absolute getInt and putInt leave the buffer position alone, so callers work purely by
     * offset.
     */
    static void swapAt(ByteBuffer b, int pos) {
        b.putInt(pos, swapId(b.getInt(pos)));
    }

    // Res_value: size u16, res0 u8, dataType u8, data u32
    static void swapValue(ByteBuffer b, int pos) {
        // In the Android resource format, data types 1, 2, 7 and 8 are the reference, attribute
        // and dynamic reference and attribute kinds, whose data is a resource id. Other types hold
        // plain data such as integers, colours or string indexes, and these are left as they are.
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) swapAt(b, pos + 4);
    }

    static void arsc(ByteBuffer b) {
        // The table header's own size (u16 at offset 2) locates the first child chunk. Each
        // chunk's u32 size at offset 4 steps to the next, so the global string pool is passed over
        // and only package chunks (0x0200) are edited.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200) pkg(b, pos);
            pos += size;
        }
    }

    static void pkg(ByteBuffer b, int start) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        int end = start + b.getInt(start + 4);
        if (b.getInt(start + 8) != 0x7f) return;
        // After the u32 id, the package header holds a 256-byte (128 UTF-16 unit) name, so the
        // type string pool offset sits at 12 + 256, counted from the package start.
        int typeStrings = start + b.getInt(start + 12 + 256);
        // The string offsets array begins right after the pool's header. Index i names type id i +
        // 1, so exchanging entries 0 and 3 swaps the names of types 1 and 4.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 12));
        b.putInt(offsets + 12, first);
        // Bit 0 of the pool flags marks the pool as sorted. After the exchange the names need not
        // be in order, so the flag is cleared.
        b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1);
        int pos = start + headerSize;
        while (pos < end) {
            int type = b.getShort(pos) & 0xffff;
            int chunkHeader = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            // Type-spec (0x0202) and type (0x0201) chunks both store their type id as a byte at
            // offset 8, but only type chunks hold entries to patch.
            if (type == 0x0202) {
                b.put(pos + 8, (byte) swapType(b.get(pos + 8) & 0xff));
            } else if (type == 0x0201) {
                b.put(pos + 8, (byte) swapType(b.get(pos + 8) & 0xff));
                entries(b, pos, chunkHeader);
            }
            pos += size;
        }
    }

    static void entries(ByteBuffer b, int chunk, int headerSize) {
        // The flags byte at offset 9 must be 0, because sparse entries and 16-bit offsets use
        // other layouts than the one walked below.
        if ((b.get(chunk + 9) & 0xff) != 0) throw new IllegalStateException("sparse or 16-bit entries");
        int count = b.getInt(chunk + 12);
        int entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            // The u32 offsets array follows the chunk header, and -1 means that index has no
            // entry.
            int offset = b.getInt(chunk + headerSize + 4 * i);
            if (offset == -1) continue;
            int e = entriesStart + offset;
            int entrySize = b.getShort(e) & 0xffff;
            int flags = b.getShort(e + 2) & 0xffff;
            // Flag bit 0 marks a map entry. A simple entry's Res_value follows its header at e +
            // entrySize.
            if ((flags & 1) == 0) {
                swapValue(b, e + entrySize);
                continue;
            }
            // A map entry holds its parent id at +8 and its item count at +12. Each item is a
            // 4-byte name id followed by an 8-byte Res_value, hence the step of 12.
            swapAt(b, e + 8);
            int maps = b.getInt(e + 12);
            int m = e + entrySize;
            for (int j = 0; j < maps; j++, m += 12) {
                swapAt(b, m);
                swapValue(b, m + 4);
            }
        }
    }

    static void xml(ByteBuffer b) {
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            // The resource map chunk (0x0180) is a plain array of attribute ids, and each one is
            // swapped.
            if (type == 0x0180) {
                for (int p = pos + headerSize; p < pos + size; p += 4) swapAt(b, p);
            } else if (type == 0x0102) {
                // For a start-element chunk (0x0102), the attribute extension follows the node
                // header, with attributeStart, attributeSize and attributeCount as u16 values at
                // +8, +10 and +12. Each attribute's typed value sits 12 bytes in, after its
                // namespace, name and raw-value words.
                int ext = pos + headerSize;
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA chunk (0x0104) holds a 4-byte string reference and then a typed value.
                swapValue(b, pos + headerSize + 4);
            }
            pos += size;
        }
    }

    static void apk(Path apk) throws IOException {
        // The temp file replaces the original only after both zip streams close without an
        // exception, so a failure part-way leaves the input archive unchanged.
        Path tmp = Paths.get(apk + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : in.stream().collect(Collectors.toList())) {
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                // Wrapping shares the array, so edits made through b change data, which is what
                // gets written below.
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    arsc(b);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    xml(b);
                }
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs the size and CRC before a STORED entry is written, so both
                // are recomputed from the possibly edited bytes. For other methods they are
                // computed during the write.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    static void java(Path dir) throws IOException {
        // This matches 8-digit literals written as lowercase 0x7f0, then type digit 1 or 4, then
        // four hex digits. For example, 0x7f040012 becomes 0x7f010012, and every other id is left
        // untouched.
        Pattern literal = Pattern.compile("0x7f0([14])([0-9a-fA-F]{4})");
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path f : files) {
            Matcher m = literal.matcher(Files.readString(f, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
            m.appendTail(sb);
            // Every R.java found is rewritten, even when nothing matched.
            Files.writeString(f, sb, StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        // The archive is patched first, so if that throws, the R.java files stay as they were.
        apk(Paths.get(args[0]));
        java(Paths.get(args[1]));
    }
}
