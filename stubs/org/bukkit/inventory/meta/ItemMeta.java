// Stands in for Paper's ItemMeta: display name, lore and glint.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component name);

    List<Component> lore();

    void lore(List<Component> lore);

    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean glint);
}
