/*
 * Reads config.yml settings for the plugin. Daily rewards and playtime milestones are parsed once
 * in the constructor from the "rewards" and "playtime-milestones" map lists, and a missing or
 * wrongly typed field falls back to a default instead of failing. The remaining getters read the
 * wrapped FileConfiguration on every call, each with its own default. The lists that are returned
 * are the internal mutable lists.
 */
package dev.rally.config;

import dev.rally.domain.PlaytimeMilestone;
import dev.rally.domain.Reward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/** Settings, rewards and milestones read from config.yml. */
public final class RallyConfig {

    /**
     * Held so the scalar getters read this configuration object each time they are called.
     */
    private final FileConfiguration config;
    private final List<Reward> rewards = new ArrayList<>();
    private final List<PlaytimeMilestone> milestones = new ArrayList<>();

    public RallyConfig(FileConfiguration config) {
        this.config = config;
        for (Map<?, ?> raw : config.getMapList("rewards")) {
            // A missing or non-numeric day falls back to the entry's position, read before it is
            // added; the third entry without a day gets 3.
            int day = raw.get("day") instanceof Number number ? number.intValue() : rewards.size() + 1;
            // A missing icon becomes the text "null", which names no material, so the reward falls
            // back to CHEST.
            Material icon = Material.matchMaterial(String.valueOf(raw.get("icon")));
            rewards.add(new Reward(day, raw.get("name") == null ? "<white>Day " + day : String.valueOf(raw.get("name")),
                icon == null ? Material.CHEST : icon, money(raw), commands(raw), items(raw)));
        }
        for (Map<?, ?> raw : config.getMapList("playtime-milestones")) {
            // A milestone without a numeric hours value defaults to 1 hour.
            int hours = raw.get("hours") instanceof Number number ? number.intValue() : 1;
            milestones.add(new PlaytimeMilestone(hours, money(raw), commands(raw), items(raw)));
        }
    }

    public int getStreakResetHours() {
        // Defaults to 48 hours when the key is absent.
        return config.getInt("streak-reset-hours", 48);
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public List<PlaytimeMilestone> getMilestones() {
        return milestones;
    }

    /** The message under {@code messages.<key>}, or "" when it is missing. */
    public String message(String key) {
        return config.getString("messages." + key, "");
    }

    public boolean isEconomyEnabled() {
        return config.getBoolean("economy.enabled", true);
    }

    public String getEconomyCommand() {
        return config.getString("economy.command", "");
    }

    public int getGuiRows() {
        return config.getInt("gui.rows", 6);
    }

    public String getGuiTitle() {
        return config.getString("gui.title", "Daily Rewards");
    }

    public Material getFiller() {
        // A missing or unknown material name falls back to the gray glass pane.
        Material filler = Material.matchMaterial(config.getString("gui.filler", ""));
        return filler == null ? Material.GRAY_STAINED_GLASS_PANE : filler;
    }

    public String getClaimSound() {
        return config.getString("sounds.claim", "");
    }

    public String getDeniedSound() {
        return config.getString("sounds.denied", "");
    }

    private static double money(Map<?, ?> raw) {
        // Only YAML numbers count as money, so a quoted value such as '10' is read as a string and
        // gives 0.
        return raw.get("money") instanceof Number number ? number.doubleValue() : 0D;
    }

    private static List<String> commands(Map<?, ?> raw) {
        List<String> commands = new ArrayList<>();
        // Each element is turned into text with String.valueOf, so a numeric entry becomes its
        // decimal text; anything other than a list yields no commands.
        if (raw.get("commands") instanceof List<?> list) for (Object command : list) commands.add(String.valueOf(command));
        return commands;
    }

    /** Saved item stacks, or {material, amount} maps. */
    private static List<ItemStack> items(Map<?, ?> raw) {
        List<ItemStack> items = new ArrayList<>();
        // An absent or non-list items value yields an empty list.
        if (!(raw.get("items") instanceof List<?> list)) return items;
        for (Object value : list) {
            // Entries that were loaded as serialized item stacks are used as they are.
            if (value instanceof ItemStack item) {
                items.add(item);
            } else if (value instanceof Map<?, ?> map) {
                Material material = Material.matchMaterial(String.valueOf(map.get("material")));
                int amount = map.get("amount") instanceof Number number ? number.intValue() : 1;
                // Unknown or air materials are skipped without a message; the amount defaults to 1
                // and is passed on without bounds checks.
                if (material != null && !material.isAir()) items.add(new ItemStack(material, amount));
            }
        }
        return items;
    }
}
