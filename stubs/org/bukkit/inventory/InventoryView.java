// Stands in for Paper's InventoryView: the open menu on top.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
