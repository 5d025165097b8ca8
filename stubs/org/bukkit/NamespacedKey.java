// Stands in for Paper's NamespacedKey.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public static NamespacedKey minecraft(String key) {
        // The key is not validated here, while Bukkit checks its characters.
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
