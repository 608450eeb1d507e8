package org.bukkit;

/**
 * Stand-in for the Bukkit server API: a namespace and a key, checked the way a server checks
 * them, so that an invalid one throws IllegalArgumentException.
 */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey {
        if (namespace == null || !namespace.matches("[a-z0-9._-]+") || key == null || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? minecraft(text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
