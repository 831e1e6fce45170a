// Stand-in for the Bukkit API: a plug-in's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    /**
     * Nothing is checked here; Bukkit throws InvalidDescriptionException when name, main or
     * version is missing or malformed.
     */
    public PluginDescriptionFile(InputStream in) {
        yaml = new Yaml().load(in);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T fallback) {
        return (T) yaml.getOrDefault(key, fallback);
    }

    public String getName() {
        return get("name", null);
    }

    public String getMain() {
        return get("main", null);
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public List<String> getAuthors() {
        return get("authors", List.of());
    }

    public Map<String, Map<String, Object>> getCommands() {
        return get("commands", Map.of());
    }

    public Map<String, Map<String, Object>> getPermissions() {
        return get("permissions", Map.of());
    }
}
