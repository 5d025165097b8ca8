// Stands in for Paper's InventoryHolder: what owns a menu.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
