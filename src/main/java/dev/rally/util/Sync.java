package dev.rally.util;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class Sync {

    private static final boolean FOLIA = detectFolia();

    private Sync() {
    }

    /**
     * Evaluated once at class load. The presence of this class is what marks a Folia server.
     */
    private static boolean detectFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs {@code task} on the region thread that owns {@code player} on Folia, or on the
     * main server thread otherwise.
     */
    public static void toPlayer(Plugin plugin, Player player, Runnable task) {
        if (FOLIA) {
            // Folia has no single main thread, so the player's own scheduler runs the task on
            // their region. With a null retired callback, nothing runs if the player is removed
            // first.
            player.getScheduler().run(plugin, t -> task.run(), null);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
