// Stands in for Paper's Sound: the sounds Rally and its config.yml name, with their real keys.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_ITEM_BREAK("entity.item.break"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_VILLAGER_NO("entity.villager.no");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
