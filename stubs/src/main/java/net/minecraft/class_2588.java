// Stand-in of Minecraft 1.16.1 net.minecraft.class_2588 (TranslatableText): a key looked up in the en_us.json files on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translations come from en_us.json files on the classpath, read once and then kept. Minecraft
 * instead uses its Language instance, which the client reloads along with its resources and chosen
 * language.
 */
public class class_2588 extends class_5250 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern LANG_FILE = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    private static Map<String, String> translations;
    private final String key;
    private final Object[] args;

    public class_2588(String key) {
        this(key, new Object[0]);
    }

    public class_2588(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    /** The translated text with its %s / %n$s arguments filled in; the key itself when no file has it. */
    @Override
    public String method_10851() {
        String format = translations().getOrDefault(this.key, this.key);
        Matcher matcher = ARG_FORMAT.matcher(format);
        StringBuilder builder = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if ("%".equals(matcher.group(2))) {
                replacement = "%";
            } else if ("s".equals(matcher.group(2))) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // Only %s and %% are filled in. Any other specifier, or an index outside the
                // arguments, stays as written here, whereas Minecraft treats it as a translation
                // error.
                if (index >= 0 && index < this.args.length) {
                    Object arg = this.args[index];
                    replacement = arg instanceof class_2561 ? ((class_2561) arg).getString() : String.valueOf(arg);
                }
            }
            matcher.appendReplacement(builder, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    /** copy */
    public class_2588 method_11020() {
        return new class_2588(this.key, this.args.clone());
    }

    @Override
    public class_2588 method_27662() {
        return this.method_11020();
    }

    /** Loads every assets/<namespace>/lang/en_us.json once, as Minecraft's Language does at start. */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = class_2588.class.getClassLoader();
            }
            try {
                Set<String> namespaces = new TreeSet<>(Set.of("minecraft", "mcsrranked"));
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    addNamespaces(root, namespaces);
                }
                for (String namespace : namespaces) {
                    for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                                translations.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[class_2588] Could not load the language files: " + e);
            }
        }
        return translations;
    }

    private static void addNamespaces(URL root, Set<String> namespaces) throws IOException {
        if ("file".equals(root.getProtocol())) {
            try {
                File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                if (dirs != null) {
                    for (File dir : dirs) {
                        namespaces.add(dir.getName());
                    }
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else if ("jar".equals(root.getProtocol())) {
            ((JarURLConnection) root.openConnection()).getJarFile().stream().forEach(entry -> {
                Matcher matcher = LANG_FILE.matcher(entry.getName());
                if (matcher.matches()) {
                    namespaces.add(matcher.group(1));
                }
            });
        }
    }
}
