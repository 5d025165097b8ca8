/*
 * Connects player lifecycle events and reward-menu clicks to the repository and streak service.
 * Pre-login loads the player's data, join starts a playtime session and grants due milestones, and
 * quit flushes session time and saves. Inside a RewardMenu every click is cancelled, and only a
 * click on the claim slot runs a claim, followed by a sound, a message, an async save and a
 * rebuilt menu.
 */
package dev.rally.minecraft;

import dev.rally.Rally;
import dev.rally.domain.PlayerData;
import dev.rally.domain.Reward;
import dev.rally.gui.RewardMenu;

import java.time.LocalDate;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;

public final class RallyListener implements Listener {

    private final Rally plugin;

    public RallyListener(Rally plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Pre-login runs off the main thread, so data is loaded before onJoin reads it with get.
        plugin.repository().loadPlayer(event.getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerData data = plugin.repository().get(player.getUniqueId());
        // Marks the session start that flushSession later turns into playtime on quit.
        data.startSession(System.currentTimeMillis());
        plugin.streakService().grantDuePlaytimeMilestones(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        PlayerData data = plugin.repository().get(event.getPlayer().getUniqueId());
        data.flushSession(System.currentTimeMillis());
        plugin.repository().savePlayer(data);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The top inventory's holder is checked, so clicks in the player's own inventory are also
        // cancelled while the menu is open.
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (holder instanceof RewardMenu menu) {
            event.setCancelled(true);
            // Raw slot numbers count the top inventory first, so only the menu's own claim slot
            // matches, not a slot in the bottom inventory.
            if (event.getRawSlot() != menu.getClaimSlot()) {
                return;
            }

            Player player = (Player) event.getWhoClicked();
            PlayerData data = plugin.repository().get(player.getUniqueId());
            LocalDate today = LocalDate.now();
            // Eligibility is checked again at click time because the open menu may be out of date,
            // for example after the date changes.
            if (!plugin.streakService().canClaim(data, today)) {
                play(player, plugin.config().getDeniedSound());
                plugin.send(player, "already-claimed");
                return;
            }

            Reward reward = plugin.streakService().claim(player);
            play(player, plugin.config().getClaimSound());
            plugin.send(player, "claimed",
                "%day%", String.valueOf(reward != null ? reward.getDay() : data.getCurrentStreak()),
                "%streak%", String.valueOf(data.getCurrentStreak()));

            // Persist and refresh the menu in place.
            plugin.saveAsync();
            // A fresh menu is built and opened so the status and button show the claimed state.
            new RewardMenu(plugin.config(), plugin.streakService()).open(player, data);
        }
    }

    private void play(Player player, String soundName) {
        if (soundName == null || soundName.isEmpty()) return;
        // Lowercasing and turning underscores into dots maps a name like ENTITY_PLAYER_LEVELUP to
        // the key entity.player.levelup; names with no registered sound play nothing.
        NamespacedKey key = NamespacedKey.minecraft(soundName.toLowerCase(Locale.ROOT).replace('_', '.'));
        Sound sound = Registry.SOUNDS.get(key);
        if (sound != null) player.playSound(player.getLocation(), sound, 1f, 1f);
    }
}
