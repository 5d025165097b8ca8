// Stands in for Paper's Player: the members Rally calls.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity, OfflinePlayer {
    Server getServer();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    EntityScheduler getScheduler();
}
