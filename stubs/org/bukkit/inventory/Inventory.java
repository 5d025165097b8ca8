// Stands in for Paper's Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryHolder getHolder();
}
