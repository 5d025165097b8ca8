// Stands in for Paper's PluginDescriptionFile: read from a plugin.yml map.
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        // A missing key gives the string "null", while Bukkit rejects a plugin.yml without a name,
        // version or main.
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public Map<?, ?> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? commands : Map.of();
    }
}
