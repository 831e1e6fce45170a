// Stand-in for the Bukkit API: a YAML file read with SnakeYAML, its values found by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Object root;

    private FileConfiguration(Object root) {
        this.root = root;
    }

    /**
     * An unreadable file gives an empty configuration without the error Bukkit logs, and invalid
     * YAML throws here, where Bukkit would log it instead.
     */
    public static FileConfiguration load(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            return new FileConfiguration(null);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null ? fallback : value.toString();
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number value ? value.intValue() : fallback;
    }

    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number value ? value.doubleValue() : fallback;
    }
}
