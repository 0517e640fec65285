package net.mirilio.bgtvguide.util;

/**
 * Bulgarian Cyrillic to Latin and back, for lower case text. Other characters pass unchanged.
 */
public class Transliterate {

    // Multi-letter Latin forms come first so that latinToCyrillic tries the longest match first;
    // among equal Latin forms the first one wins ("a" gives "а", "y" gives "й").
    private static final String[][] PAIRS = {
            {"щ", "sht"}, {"ж", "zh"}, {"ч", "ch"}, {"ш", "sh"}, {"ю", "yu"}, {"я", "ya"}, {"ц", "ts"},
            {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "e"}, {"з", "z"},
            {"и", "i"}, {"й", "y"}, {"к", "k"}, {"л", "l"}, {"м", "m"}, {"н", "n"}, {"о", "o"},
            {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"}, {"у", "u"}, {"ф", "f"}, {"х", "h"},
            {"ъ", "a"}, {"ь", "y"}
    };

    public static String toLatin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            String out = c;
            for (String[] pair : PAIRS) {
                if (pair[0].equals(c)) {
                    out = pair[1];
                    break;
                }
            }
            sb.append(out);
        }
        return sb.toString();
    }

    public static String latinToCyrillic(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String out = null;
            for (String[] pair : PAIRS) {
                if (text.startsWith(pair[1], i)) {
                    out = pair[0];
                    i += pair[1].length();
                    break;
                }
            }
            if (out == null) {
                out = text.substring(i, i + 1);
                i++;
            }
            sb.append(out);
        }
        return sb.toString();
    }
}
