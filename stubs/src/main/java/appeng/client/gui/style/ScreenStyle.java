// Stand-in for AE2's ScreenStyle: only the members this mod calls.
package appeng.client.gui.style;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * A screen's layout from an AE2 style JSON with its "includes" merged under it: the terminal frame
 * ("terminalStyle"), the positions of slot groups by slot semantic id ("slots") and of widgets by id ("widgets").
 */
public class ScreenStyle {
    /** Offsets from the image's edges (left or right, top or bottom); a slot group lays out in rows of {@code columns}. */
    public record Position(@Nullable Integer left, @Nullable Integer top, @Nullable Integer right, @Nullable Integer bottom, int columns) {
        public int x(int imageWidth) { return left != null ? left : right != null ? imageWidth - right : 0; }
        public int y(int imageHeight) { return top != null ? top : bottom != null ? imageHeight - bottom : 0; }
    }

    /** The sections whose entries merge key by key, the including file's entries winning. */
    private static final Set<String> MERGED = Set.of("slots", "text", "widgets", "terminalStyle", "images", "palette");
    private static final List<String> BLITTERS = List.of("header", "firstRow", "row", "lastRow", "bottom");

    @Nullable private final TerminalStyle terminalStyle;
    private final Map<String, Position> slots = new HashMap<>(), widgets = new HashMap<>();

    private ScreenStyle(Map<String, Object> json) {
        terminalStyle = terminalStyle(map(json.get("terminalStyle")));
        map(json.get("slots")).forEach((id, v) -> slots.put(id, position(map(v))));
        map(json.get("widgets")).forEach((id, v) -> widgets.put(id, position(map(v))));
    }

    /** Reads the style at {@code path} (e.g. "/screens/x.json") from AE2's assets on the classpath; throws when missing. */
    public static ScreenStyle load(String path) { return new ScreenStyle(read(path)); }

    /** The document at {@code path} with each include (relative to its folder) merged under it. */
    private static Map<String, Object> read(String path) {
        String resource = "/assets/ae2" + path;
        Map<String, Object> doc;
        try (InputStream in = ScreenStyle.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing screen style " + resource);
            doc = map(new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read screen style " + resource, e);
        }
        for (Object include : list(doc.remove("includes"))) {
            for (var e : read(URI.create(path).resolve((String) include).normalize().getPath()).entrySet()) {
                doc.merge(e.getKey(), e.getValue(), (mine, theirs) -> MERGED.contains(e.getKey()) ? under(map(mine), map(theirs)) : mine);
            }
        }
        return doc;
    }

    private static Map<String, Object> under(Map<String, Object> mine, Map<String, Object> theirs) {
        Map<String, Object> merged = new LinkedHashMap<>(theirs);
        merged.putAll(mine);
        return merged;
    }

    /** The terminal frame, or null unless each blitter has a texture and a srcRect and the search field and stack size style are set. */
    @Nullable private static TerminalStyle terminalStyle(Map<String, Object> t) {
        if (!t.containsKey("searchFieldRect") || !t.containsKey("stackSizeStyle")) return null;
        int width = 0;
        int[] heights = new int[BLITTERS.size()];
        for (int i = 0; i < heights.length; i++) {
            var blitter = map(t.get(BLITTERS.get(i)));
            var rect = list(blitter.get("srcRect"));
            if (!(blitter.get("texture") instanceof String) || rect.size() != 4) return null;
            width = Math.max(width, num(rect.get(2)));
            heights[i] = num(rect.get(3));
        }
        return new TerminalStyle(width, heights[0], heights[1], heights[2], heights[3], heights[4]);
    }

    @Nullable public TerminalStyle getTerminalStyle() { return terminalStyle; }
    @Nullable public Position getSlotPosition(String semanticId) { return slots.get(semanticId); }
    @Nullable public Position getWidget(String id) { return widgets.get(id); }

    private static Position position(Map<String, Object> m) {
        String grid = m.get("grid") instanceof String s ? s : "HORIZONTAL";
        int columns = switch (grid) {
            case "BREAK_AFTER_9COLS" -> 9;
            case "BREAK_AFTER_3COLS" -> 3;
            case "VERTICAL" -> 1;
            default -> Integer.MAX_VALUE;
        };
        return new Position(opt(m, "left"), opt(m, "top"), opt(m, "right"), opt(m, "bottom"), columns);
    }

    @Nullable private static Integer opt(Map<String, Object> m, String key) { return m.containsKey(key) ? num(m.get(key)) : null; }
    private static int num(Object o) { return ((Number) o).intValue(); }
    @SuppressWarnings("unchecked") private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }
    private static List<?> list(Object o) { return o instanceof List<?> l ? l : List.of(); }

    /** A small JSON reader: objects, arrays, strings, numbers, booleans, null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) b.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return switch (word) {
                case "true" -> true;
                case "false" -> false;
                case "null" -> null;
                default -> Double.parseDouble(word);
            };
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
