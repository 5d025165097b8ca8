/*
 * Answers PlaceholderAPI requests under the "rally" identifier from the player's stored data and
 * the streak service, so a placeholder like streak or can_claim reflects that player's current
 * state.
 */
package dev.rally.integration;

import dev.rally.Rally;
import dev.rally.domain.PlayerData;

import java.time.LocalDate;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/** Optional PlaceholderAPI expansion. */
public final class RallyExpansion extends PlaceholderExpansion {
    private final Rally plugin;

    public RallyExpansion(Rally plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "rally";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Rally";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A request with no player yields an empty string rather than a value.
        if (player == null) return "";
        PlayerData data = plugin.repository().get(player.getUniqueId());
        LocalDate today = LocalDate.now();
        return switch (params.toLowerCase()) {
            case "streak" -> String.valueOf(data.getCurrentStreak());
            case "highest" -> String.valueOf(data.getHighestStreak());
            // Playtime seconds are integer-divided into whole hours, so 7199 seconds reports 1.
            case "playtime_hours" -> String.valueOf(data.getTotalPlaytimeSeconds(System.currentTimeMillis()) / 3600L);
            case "can_claim" -> String.valueOf(plugin.streakService().canClaim(data, today));
            case "next_day" -> String.valueOf(plugin.streakService().projectedStreak(data, today));
            // Null marks the parameter as unknown to PlaceholderAPI, so the placeholder is left
            // unreplaced.
            default -> null;
        };
    }
}
