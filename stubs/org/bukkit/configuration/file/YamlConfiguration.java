// Stands in for Paper's YamlConfiguration on SnakeYAML; ItemStacks are written as "==" maps and read back.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM_STACK = ItemStack.class.getName();

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (fromYaml(new Yaml().load(reader)) instanceof Map<?, ?> map) config.root = (Map<String, Object>) map;
        } catch (IOException e) {
            // Throws here, while Bukkit logs a failed load and returns an empty configuration.
            throw new UncheckedIOException(e);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Comments in the file are lost on save here, while Bukkit's YAML round trip keeps them.
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(root)));
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", ITEM_STACK);
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((key, child) -> out.put(key, toYaml(child)));
            return out;
        }
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::toYaml).toList());
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (ITEM_STACK.equals(map.get("=="))) return ItemStack.deserialize((Map<String, Object>) map);
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((key, child) -> out.put(key, fromYaml(child)));
            return out;
        }
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(YamlConfiguration::fromYaml).toList());
        return value;
    }
}
