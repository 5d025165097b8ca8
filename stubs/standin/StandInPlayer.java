// Stand-in for a Paper player: offline-mode UUID, permissions ("op" grants all, "-name" denies), inventory, cursor, open menu.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInPlayer implements Player {
    final StandInInventory inventory = new StandInInventory(null, 36, Component.text("Inventory"));
    Set<String> permissions = Set.of();
    ItemStack cursor;
    StandInInventory menu;
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Permissions are read as plain strings, with "op" granting all and "-" denying one,
        // whereas Bukkit resolves them from permission attachments and the player's op status.
        if (permissions.contains("-" + permission)) return false;
        return permissions.contains("op") || permissions.contains(permission)
                || server.defaultPermissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + StandInServer.plain(message));
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[sound " + name + "] " + sound.getKey());
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        menu = (StandInInventory) inventory;
        server.print("[menu " + name + "] " + StandInServer.plain(menu.title));
        return () -> inventory;
    }

    @Override
    public void closeInventory() {
        if (menu != null) server.print("[menu " + name + "] closed");
        menu = null;
    }

    @Override
    public EntityScheduler getScheduler() {
        // The task runs at once on the calling thread with a null task, the retired callback is
        // ignored and null is returned; Paper schedules it on the entity's thread and returns the
        // ScheduledTask.
        return (plugin, task, retired) -> {
            task.accept(null);
            return null;
        };
    }
}
