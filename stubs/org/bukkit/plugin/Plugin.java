// Stands in for Paper's Plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
