// Stand-in for Minecraft 1.19.2's net.minecraft.locale.Language: en_us translations loaded from classpath assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    /**
     * Gathers lang/en_us.json from every namespace under assets/ on the classpath, with later
     * files overwriting earlier keys; Minecraft's default language reads only the minecraft
     * namespace's file.
     */
    private Language() {
        try {
            ClassLoader loader = Language.class.getClassLoader();
            for (Enumeration<URL> roots = loader.getResources("assets/"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                        .forEach(e -> { try { load(jar.getInputStream(e)); } catch (Exception ignored) {} });
                } else if (root.getProtocol().equals("file")) {
                    File[] spaces = new File(root.toURI()).listFiles();
                    for (File ns : spaces == null ? new File[0] : spaces) {
                        File lang = new File(ns, "lang/en_us.json");
                        if (lang.isFile()) load(lang.toURI().toURL().openStream());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void load(InputStream in) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String m_6834_(String key) { return table.getOrDefault(key, key); }
}
