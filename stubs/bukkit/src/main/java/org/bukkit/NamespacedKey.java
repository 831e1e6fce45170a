// Stand-in for the Bukkit API.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Stores any strings unchecked, unlike Bukkit, whose constructor rejects an invalid namespace
     * or key.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : string.substring(0, colon);
        String key = string.substring(colon + 1);
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9._/-]+") ? new NamespacedKey(namespace, key) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    public String asString() {
        return namespace + ":" + key;
    }
}
