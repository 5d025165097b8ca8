/*
 * Keeps one editable copy of the daily rewards and playtime milestones per player and writes it
 * back to the plugin config on save. openSession reads the config into fresh maps, and the add,
 * delete, set and adjust methods change only those maps. save() renumbers, sorts and writes them,
 * then saves and reloads the plugin, so nothing reaches the config before save runs. A second map
 * records, per player, which reward field the next chat input should fill: beginInput stores that
 * record and consumeInput takes it out. closeSession removes a player from both maps.
 */
package dev.rally.editor;

import dev.rally.Rally;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Holds per-player reward editor sessions and writes edited rewards back to the config. */
public final class RewardEditorService {
    private final Rally plugin;

    public enum Field {NAME, ADD_COMMAND, MONEY}

    public record PendingInput(EditorSession.Section section, int rewardIndex, Field field) {}

    /**
     * Keyed by player UUID. openSession replaces any earlier session for the same player,
     * discarding its unsaved edits.
     */
    private final Map<UUID, EditorSession> sessions = new ConcurrentHashMap<>();
    /**
     * Holds at most one pending input per player, and a later beginInput overwrites an earlier
     * one.
     */
    private final Map<UUID, PendingInput> pending = new ConcurrentHashMap<>();

    public RewardEditorService(Rally plugin) {
        this.plugin = plugin;
    }

    public EditorSession openSession(Player player) {
        EditorSession session = new EditorSession(
                copyEntriesFromConfig("rewards", "day"),
                copyEntriesFromConfig("playtime-milestones", "hours"));
        sessions.put(player.getUniqueId(), session);
        return session;
    }

    public EditorSession session(UUID uuid) {
        return sessions.get(uuid);
    }

    public void closeSession(UUID uuid) {
        sessions.remove(uuid);
        pending.remove(uuid);
    }

    public void addEntry(EditorSession session, EditorSession.Section section) {
        Map<String, Object> reward = new LinkedHashMap<>();
        // New entries are numbered after the current count. With two daily rewards, the new one is
        // day 3, named Day 3. The first milestone gets 1 hour and the name 1 Hour Played, and
        // later ones use the plural.
        int number = session.size(section) + 1;
        if (section == EditorSession.Section.DAILY) {
            reward.put("day", number);
            reward.put("name", "<white>Day " + number);
        } else {
            reward.put("hours", number);
            reward.put("name", "<white>" + number + " Hour" + (number == 1 ? "" : "s") + " Played");
        }
        // Each new entry gets every key the menus read, with empty mutable lists so that commands
        // and items can be added in place.
        reward.put("icon", Material.CHEST.name());
        reward.put("money", 0);
        reward.put("commands", new ArrayList<String>());
        reward.put("items", new ArrayList<ItemStack>());
        session.entries(section).add(reward);
    }

    public void deleteEntry(EditorSession session, EditorSession.Section section, int index) {
        // Out-of-range indices are ignored. A removal shifts later entries down by one, so an
        // index held by an open menu then refers to a different entry.
        if (index >= 0 && index < session.size(section)) session.entries(section).remove(index);
    }

    public void setIconFromHand(EditorSession session, EditorSession.Section section, int index, Player player) {
        Map<String, Object> reward = session.entry(section, index);
        if (reward == null) return;
        ItemStack hand = player.getInventory().getItemInMainHand();
        // An empty hand leaves the icon unchanged. Only the material name is stored, so the held
        // item's other data is not kept.
        if (hand != null && !hand.getType().isAir()) reward.put("icon", hand.getType().name());
    }

    public void adjustNumber(EditorSession session, EditorSession.Section section, int index,
                             String key, double delta, double minimum) {
        Map<String, Object> reward = session.entry(section, index);
        if (reward == null) return;
        // A missing or non-numeric value counts as 0.
        double current = asDouble(reward.get(key));
        double next = Math.max(minimum, current + delta);
        // The result is clamped to the minimum and stored as an int when it is whole, so the
        // config keeps integers. Money 5 with delta -10 and minimum 0 becomes int 0, while 2.5
        // plus 1 stays the double 3.5.
        if (next == Math.floor(next)) reward.put(key, (int) next); else reward.put(key, next);
    }

    public void setNumber(EditorSession session, EditorSession.Section section, int index,
                          String key, double value, double minimum) {
        Map<String, Object> entry = session.entry(section, index);
        if (entry == null) return;

        // NaN and infinities leave the value unchanged. Other values follow the same clamp and
        // int-if-whole rule as adjustNumber, so -3 with minimum 0 stores int 0.
        if (!Double.isFinite(value)) return;
        double next = Math.max(minimum, value);
        if (next == Math.floor(next)) {
            entry.put(key, (int) next);
        } else {
            entry.put(key, next);
        }
    }

    public void setName(EditorSession session, EditorSession.Section section, int index, String name) {
        Map<String, Object> reward = session.entry(section, index);
        if (reward != null) reward.put("name", name);
    }

    @SuppressWarnings("unchecked")
    public void addCommand(EditorSession session, EditorSession.Section section, int index, String command) {
        Map<String, Object> reward = session.entry(section, index);
        if (reward == null) return;
        Object raw = reward.get("commands");
        // A missing or non-list value is replaced by a new list, which is put back into the reward
        // so the added command is kept.
        List<String> commands = raw instanceof List ? (List<String>) raw : new ArrayList<>();
        commands.add(command);
        reward.put("commands", commands);
    }

    public void removeCommand(EditorSession session, EditorSession.Section section, int index, int commandIndex) {
        Map<String, Object> reward = session.entry(section, index);
        if (reward == null) return;
        Object raw = reward.get("commands");
        if (!(raw instanceof List<?> commands)) return;
        // Removal is by position. Out-of-range positions and a non-list value are ignored.
        if (commandIndex >= 0 && commandIndex < commands.size()) commands.remove(commandIndex);
    }

    public void save(EditorSession session) {
        int day = 1;
        // Entries from session.rewards() get days 1..n in list order, overwriting any stored day,
        // so list position alone decides each day.
        for (Map<String, Object> reward : session.rewards()) reward.put("day", day++);
        plugin.getConfig().set("rewards", session.rewards());
        // Milestones are sorted in place by whole hours, so the session's own order changes as
        // well. List.sort is stable, so entries with equal hours keep their order; 1.5 and 1 count
        // as equal.
        session.entries(EditorSession.Section.PLAYTIME).sort((a, b) ->
                Integer.compare((int) asDouble(a.get("hours")), (int) asDouble(b.get("hours"))));
        plugin.getConfig().set("playtime-milestones", session.entries(EditorSession.Section.PLAYTIME));
        // The config is written to disk before reloadInternals runs.
        plugin.saveConfig();
        plugin.reloadInternals();
    }

    public void beginInput(UUID uuid, EditorSession.Section section, int rewardIndex, Field field) {
        pending.put(uuid, new PendingInput(section, rewardIndex, field));
    }

    public PendingInput consumeInput(UUID uuid) {
        // Because reading removes the record, each pending input is handled only once.
        return pending.remove(uuid);
    }

    public boolean isEconomyEnabled() {
        return plugin.config().isEconomyEnabled();
    }

    @SuppressWarnings("unchecked")
    public List<ItemStack> items(EditorSession session, EditorSession.Section section, int index) {
        Map<String, Object> entry = session.entry(section, index);
        if (entry == null) return new ArrayList<>();
        Object raw = entry.get("items");
        // Returns the stored list itself, so a caller's changes go straight into the session. A
        // missing or non-list value is replaced by a new list that is stored in the entry.
        if (raw instanceof List) return (List<ItemStack>) raw;
        List<ItemStack> items = new ArrayList<>();
        entry.put("items", items);
        return items;
    }

    public void setItems(EditorSession session, EditorSession.Section section, int index, List<ItemStack> items) {
        Map<String, Object> entry = session.entry(section, index);
        // Stores a copy without null or air stacks, so the caller's list and stacks stay separate
        // from the session.
        if (entry != null) entry.put("items", cloneItems(items));
    }

    private List<Map<String, Object>> copyEntriesFromConfig(String path, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Each config entry becomes a new map holding the numbering key, name, icon, money,
        // commands and items. Any other keys are dropped, and name or money can be null when
        // absent.
        for (Map<?, ?> raw : plugin.getConfig().getMapList(path)) {
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put(key, raw.get(key));
            reward.put("name", raw.get("name"));
            Object icon = raw.get("icon");
            reward.put("icon", icon == null ? Material.CHEST.name() : icon);
            reward.put("money", raw.get("money"));
            reward.put("commands", copyStringList(raw.get("commands")));
            reward.put("items", copyItemList(raw.get("items")));
            out.add(reward);
        }
        return out;
    }

    private List<String> copyStringList(Object raw) {
        List<String> out = new ArrayList<>();
        // Every element is turned into text, and a non-list gives an empty list.
        if (raw instanceof List<?> list) for (Object item : list) out.add(String.valueOf(item));
        return out;
    }

    private List<ItemStack> copyItemList(Object raw) {
        List<ItemStack> out = new ArrayList<>();
        if (!(raw instanceof List<?> list)) return out;
        for (Object value : list) {
            // Accepts either ready ItemStacks or plain maps with material and amount. Anything
            // else is skipped, as are unknown materials and air.
            if (value instanceof ItemStack item && !item.getType().isAir()) {
                out.add(item.clone());
            } else if (value instanceof Map<?, ?> map) {
                Material material = Material.matchMaterial(String.valueOf(map.get("material")));
                if (material != null && !material.isAir()) {
                    Object rawAmount = map.get("amount");
                    int amount = rawAmount instanceof Number number ? number.intValue() : 1;
                    // The amount is clamped to 1..max stack size. For a material that stacks to
                    // 64, an amount of 100 gives 64, and 0 or a missing amount gives 1.
                    out.add(new ItemStack(material, Math.max(1, Math.min(material.getMaxStackSize(), amount))));
                }
            }
        }
        return out;
    }

    private List<ItemStack> cloneItems(List<ItemStack> source) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack item : source) if (item != null && !item.getType().isAir()) out.add(item.clone());
        return out;
    }

    private double asDouble(Object o) {
        // Anything that is not a number, including null, counts as 0.
        return o instanceof Number number ? number.doubleValue() : 0.0;
    }
}
