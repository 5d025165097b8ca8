/*
 * Static helpers that build display items whose name and lore are MiniMessage text converted
 * through Text, and that fill a whole inventory with one filler item.
 */
package dev.rally.util;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Items {

    private Items() {
    }

    /** Puts a blank-named {@code material} in every slot. */
    public static void fill(Inventory inventory, Material material) {
        // The blank name hides the item's default name on filler panes.
        ItemStack filler = of(material, " ");
        for (int slot = 0; slot < inventory.getSize(); slot++) inventory.setItem(slot, filler);
    }

    public static ItemStack of(Material material, String name, String... lore) {
        // List.of rejects null elements, so a null lore line throws NullPointerException.
        return decorate(new ItemStack(material), name, List.of(lore));
    }

    /** Sets a MiniMessage name and lore on {@code stack}. */
    public static ItemStack decorate(ItemStack stack, String name, List<String> lore) {
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Text.of(name));
        meta.lore(Text.list(lore));
        // getItemMeta returns a copy, so the changed meta has to be set back on the stack.
        stack.setItemMeta(meta);
        return stack;
    }
}
