// Stand-in for scaposer.Parser (the scaposer gettext library, not served by any registry in this
// form): reads the text of a .po file into a Po.
package scaposer;

import java.util.Map;
import java.util.TreeMap;

import scala.Option;
import scala.collection.immutable.HashMap;

public final class Parser {

    private Parser() {
    }

    /**
     * Parses msgctxt/msgid/msgid_plural/msgstr/msgstr[n] entries, with strings continued on
     * following "..." lines and C escapes. Comments are skipped; the header (empty msgid), entries
     * with a msgctxt, fuzzy entries and untranslated entries give no translation, and msgstr[0] is
     * the translation of a plural entry. Returns None when the text is not valid .po syntax.
     */
    public static Option<Po> parsePo(String text) {
        try {
            return Option.apply(new Po(new Reader().read(text)));
        } catch (PoSyntaxException e) {
            return Option.empty();
        }
    }

    private static final class PoSyntaxException extends Exception {

        private static final long serialVersionUID = 1L;

        PoSyntaxException(int line, String message) {
            super("line " + line + ": " + message);
        }
    }

    private static final class Reader {

        private HashMap<String, String> translations = new HashMap<String, String>();

        private StringBuilder context;
        private StringBuilder id;
        private StringBuilder idPlural;
        private final Map<Integer, StringBuilder> strings = new TreeMap<Integer, StringBuilder>();
        private boolean fuzzy;
        private boolean nextFuzzy;

        /** The string that a following "..." line continues, or null. */
        private StringBuilder current;

        private int lineNumber;

        HashMap<String, String> read(String text) throws PoSyntaxException {
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            for (String raw : text.split("\r\n|\r|\n", -1)) {
                lineNumber++;
                String line = raw.trim();
                if (line.isEmpty()) {
                    current = null;
                } else if (line.startsWith("#")) {
                    readComment(line);
                } else if (line.startsWith("\"")) {
                    if (current == null) {
                        throw error("string without a keyword before it");
                    }
                    current.append(unquote(line));
                } else {
                    readKeyword(line);
                }
            }
            finishEntry();
            return translations;
        }

        private void readComment(String line) throws PoSyntaxException {
            if (!strings.isEmpty()) {
                finishEntry();
            }
            current = null;
            if (line.startsWith("#,")) {
                for (String flag : line.substring(2).split(",")) {
                    if (flag.trim().equals("fuzzy")) {
                        nextFuzzy = true;
                    }
                }
            }
        }

        private void readKeyword(String line) throws PoSyntaxException {
            int space = 0;
            while (space < line.length() && !Character.isWhitespace(line.charAt(space)) && line.charAt(space) != '"') {
                space++;
            }
            String keyword = line.substring(0, space);
            String rest = line.substring(space).trim();
            if (!rest.startsWith("\"")) {
                throw error("no string after " + keyword);
            }
            StringBuilder target = new StringBuilder(unquote(rest));

            if (keyword.equals("msgctxt") || keyword.equals("msgid")) {
                if (!strings.isEmpty()) {
                    finishEntry();
                }
                if (id != null || (keyword.equals("msgctxt") && context != null)) {
                    throw error(keyword + " inside an entry that has no msgstr yet");
                }
                if (context == null && id == null) {
                    fuzzy = nextFuzzy;
                    nextFuzzy = false;
                }
                if (keyword.equals("msgctxt")) {
                    context = target;
                } else {
                    id = target;
                }
            } else if (keyword.equals("msgid_plural")) {
                if (id == null || idPlural != null || !strings.isEmpty()) {
                    throw error("msgid_plural out of place");
                }
                idPlural = target;
            } else if (keyword.equals("msgstr") || keyword.startsWith("msgstr[")) {
                if (id == null) {
                    throw error("msgstr without msgid");
                }
                int index = 0;
                if (keyword.startsWith("msgstr[")) {
                    if (!keyword.endsWith("]") || idPlural == null) {
                        throw error("bad plural msgstr " + keyword);
                    }
                    try {
                        index = Integer.parseInt(keyword.substring(7, keyword.length() - 1));
                    } catch (NumberFormatException e) {
                        throw error("bad plural index in " + keyword);
                    }
                }
                if (strings.containsKey(index)) {
                    throw error("second " + keyword + " in one entry");
                }
                strings.put(index, target);
            } else {
                throw error("unknown keyword " + keyword);
            }
            current = target;
        }

        private void finishEntry() throws PoSyntaxException {
            if (id == null) {
                if (context != null) {
                    throw error("msgctxt without msgid");
                }
                return;
            }
            if (strings.isEmpty()) {
                throw error("msgid \"" + id + "\" has no msgstr");
            }
            StringBuilder translation = strings.values().iterator().next();
            if (context == null && !fuzzy && id.length() > 0 && translation.length() > 0) {
                translations = translations.updated(id.toString(), translation.toString());
            }
            context = null;
            id = null;
            idPlural = null;
            strings.clear();
            fuzzy = false;
            current = null;
        }

        /**
         * The content of a quoted string with its escapes resolved; nothing but blanks may follow
         * the closing quote.
         */
        private String unquote(String quoted) throws PoSyntaxException {
            StringBuilder result = new StringBuilder();
            int i = 1;
            while (true) {
                if (i >= quoted.length()) {
                    throw error("string not closed");
                }
                char c = quoted.charAt(i++);
                if (c == '"') {
                    break;
                }
                if (c != '\\') {
                    result.append(c);
                    continue;
                }
                if (i >= quoted.length()) {
                    throw error("string not closed");
                }
                char e = quoted.charAt(i++);
                switch (e) {
                    case 'n': result.append('\n'); break;
                    case 't': result.append('\t'); break;
                    case 'r': result.append('\r'); break;
                    case 'a': result.append('\u0007'); break;
                    case 'b': result.append('\b'); break;
                    case 'f': result.append('\f'); break;
                    case 'v': result.append('\u000B'); break;
                    case '\\': case '"': case '\'': case '?': result.append(e); break;
                    case 'x': {
                        int start = i;
                        while (i < quoted.length() && Character.digit(quoted.charAt(i), 16) >= 0) {
                            i++;
                        }
                        if (start == i) {
                            throw error("\\x without hex digits");
                        }
                        result.append((char) Integer.parseInt(quoted.substring(start, i), 16));
                        break;
                    }
                    default: {
                        if (e < '0' || e > '7') {
                            throw error("unknown escape \\" + e);
                        }
                        int start = i - 1;
                        while (i < quoted.length() && i - start < 3 && quoted.charAt(i) >= '0' && quoted.charAt(i) <= '7') {
                            i++;
                        }
                        result.append((char) Integer.parseInt(quoted.substring(start, i), 8));
                    }
                }
            }
            if (!quoted.substring(i).trim().isEmpty()) {
                throw error("text after the closing quote");
            }
            return result.toString();
        }

        private PoSyntaxException error(String message) {
            return new PoSyntaxException(lineNumber, message);
        }
    }
}
