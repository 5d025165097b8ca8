// Stands in for Paper's FileConfiguration: values under dotted paths in nested maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();

    public Object get(String path) {
        // No defaults section is read here, while Bukkit falls back to defaults for missing paths.
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.compute(keys[i],
                    (key, old) -> old instanceof Map ? old : new LinkedHashMap<String, Object>());
        }
        String last = keys[keys.length - 1];
        if (value == null) map.remove(last); else map.put(last, value);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<Integer> getIntegerList(String path) {
        // Keeps only numbers, while Bukkit also parses numeric strings and characters into the
        // list.
        return get(path) instanceof List<?> list
                ? list.stream().filter(Number.class::isInstance).map(n -> ((Number) n).intValue()).toList()
                : List.of();
    }

    public List<Map<?, ?>> getMapList(String path) {
        return get(path) instanceof List<?> list
                ? list.stream().filter(Map.class::isInstance).<Map<?, ?>>map(Map.class::cast).toList()
                : List.of();
    }

    public abstract void save(File file) throws IOException;
}
