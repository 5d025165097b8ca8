// Stands in for Paper's ItemStack: type, amount and meta, serialized for YAML.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final Material type;
    private int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * Gives meta even for AIR, while Bukkit returns null there.
     */
    public ItemMeta getItemMeta() {
        return new Meta(meta);
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Null throws here, while Bukkit clears the meta.
        this.meta = new Meta((Meta) meta);
        return true;
    }

    /**
     * ItemStack has no equals here, so two stacks compare by identity, unlike Bukkit.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = new Meta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        // Name, lore and glint are flat keys here, while Bukkit nests them under a meta entry.
        if (meta.name != null) map.put("display-name", MM.serialize(meta.name));
        if (meta.lore != null) map.put("lore", meta.lore.stream().map(MM::serialize).toList());
        if (meta.glint != null) map.put("glint", meta.glint);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        // A missing amount fails on unboxing here, while Bukkit defaults it to 1.
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
        if (map.get("display-name") instanceof String name) item.meta.name = MM.deserialize(name);
        if (map.get("lore") instanceof List<?> lore) {
            item.meta.lore = lore.stream().map(line -> MM.deserialize(String.valueOf(line))).toList();
        }
        item.meta.glint = (Boolean) map.get("glint");
        return item;
    }

    private static final class Meta implements ItemMeta {
        private Component name;
        private List<Component> lore;
        private Boolean glint;

        Meta() {
        }

        Meta(Meta other) {
            name = other.name;
            lore = other.lore;
            glint = other.glint;
        }

        @Override
        public boolean hasDisplayName() {
            return name != null;
        }

        @Override
        public Component displayName() {
            return name;
        }

        @Override
        public void displayName(Component name) {
            this.name = name;
        }

        @Override
        public List<Component> lore() {
            return lore;
        }

        @Override
        public void lore(List<Component> lore) {
            this.lore = lore == null ? null : List.copyOf(lore);
        }

        @Override
        public Boolean getEnchantmentGlintOverride() {
            return glint;
        }

        @Override
        public void setEnchantmentGlintOverride(Boolean glint) {
            this.glint = glint;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta meta && Objects.equals(name, meta.name)
                    && Objects.equals(lore, meta.lore) && Objects.equals(glint, meta.glint);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, lore, glint);
        }
    }
}
