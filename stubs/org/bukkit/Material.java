// Stands in for Paper's Material: the materials Rally, its menus and config.yml use, with their stack sizes.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARROW, BLACK_STAINED_GLASS_PANE, BOOK, BREAD, CHEST, CLOCK, COMMAND_BLOCK, COOKED_BEEF,
    DIAMOND, DIAMOND_SWORD(1), EMERALD, ENDER_PEARL(16), EXPERIENCE_BOTTLE, GOLD_INGOT, GOLDEN_APPLE,
    GRAY_DYE, GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, IRON_INGOT, ITEM_FRAME, LAVA_BUCKET(1),
    LIME_DYE, LIME_STAINED_GLASS_PANE, NAME_TAG, PAPER, PINK_STAINED_GLASS_PANE, RECOVERY_COMPASS,
    RED_STAINED_GLASS_PANE, SHULKER_BOX(1), SUNFLOWER;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public static Material matchMaterial(String name) {
        // Drops MINECRAFT: anywhere in the name and keeps other non-word characters, while Bukkit
        // strips only a leading minecraft: and removes them.
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
