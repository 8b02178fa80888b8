// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments, formats and siblings.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(ChatFormatting... f) { formats.addAll(Arrays.asList(f)); return this; }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : format(Lang.get(key), args));
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    /**
     * Other letters such as %d stay as plain text, while Minecraft's pattern matches any letter
     * and treats all but s as a format error.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    /** Fills %s and %n$s with the arguments (components by their text); %% gives %. */
    static String format(String pattern, Object[] args) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder b = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index past the arguments leaves that placeholder as written, while
                // Minecraft's TranslatableContents then shows the whole pattern unformatted.
                Object a = i >= 0 && i < args.length ? args[i] : null;
                rep = a instanceof Component c ? c.getString() : a == null ? m.group() : String.valueOf(a);
            }
            m.appendReplacement(b, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(b).toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings) && formats.equals(c.formats);
    }
    @Override public int hashCode() { return Objects.hash(text, key, siblings, formats) * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }

    /** en_us strings from every assets/<namespace>/lang/en_us.json on the classpath, read once. */
    static final class Lang {
        /**
         * Is never reloaded and is always English, while Minecraft's Language follows the chosen
         * language and resource packs.
         */
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) {
                table = new HashMap<>();
                try {
                    var urls = MutableComponent.class.getClassLoader().getResources("assets");
                    while (urls.hasMoreElements()) load(urls.nextElement());
                } catch (IOException e) { throw new IllegalStateException("Reading lang files", e); }
            }
            return table.getOrDefault(key, key);
        }

        private static void load(URL url) throws IOException {
            if (url.getProtocol().equals("jar")) {
                var conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false); // our own copy, so closing it leaves the class loader's open
                try (var jar = conn.getJarFile()) {
                    for (var e : Collections.list(jar.entries()))
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            try (InputStream in = jar.getInputStream(e)) { parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
                }
            } else if (url.getProtocol().equals("file")) {
                try (Stream<Path> files = Files.list(Path.of(java.net.URI.create(url.toString())))) {
                    for (Path ns : files.toList()) {
                        Path f = ns.resolve("lang/en_us.json");
                        if (Files.isRegularFile(f)) parse(Files.readString(f));
                    }
                }
            }
        }

        /** Reads a flat JSON object of string values. */
        private static void parse(String json) {
            int[] pos = {json.indexOf('{') + 1};
            while (true) {
                skip(json, pos);
                if (pos[0] >= json.length() || json.charAt(pos[0]) == '}') return;
                String k = str(json, pos);
                skip(json, pos); pos[0]++; // ':'
                skip(json, pos);
                table.put(k, str(json, pos));
                skip(json, pos);
                if (pos[0] < json.length() && json.charAt(pos[0]) == ',') pos[0]++;
            }
        }

        private static void skip(String s, int[] p) { while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++; }

        private static String str(String s, int[] p) {
            if (s.charAt(p[0]) != '"') throw new IllegalArgumentException("Lang file: string expected at " + p[0]);
            StringBuilder b = new StringBuilder();
            for (int i = p[0] + 1; ; i++) {
                char c = s.charAt(i);
                if (c == '"') { p[0] = i + 1; return b.toString(); }
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    default -> b.append(c);
                }
            }
        }
    }
}
