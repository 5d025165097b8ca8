// Stands in for Paper's World: items can be dropped.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Item dropItemNaturally(Location location, ItemStack item);
}
