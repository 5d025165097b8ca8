/*
 * First editor screen, which owns its inventory as holder so the editor listener can recognize
 * clicks in it. open redraws a six-row chest from the session each time. Daily entries fill the
 * top three rows, milestones the next two, and the add and save buttons sit in the bottom row.
 * sectionAt and indexAt map a clicked slot back to a section and an index in that section, using
 * the same layout constants.
 */
package dev.rally.editor;

import dev.rally.util.Items;
import dev.rally.util.Text;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** The editor's first screen: every daily reward and playtime milestone, add buttons and save. */
public final class EditorMenu implements InventoryHolder {
    /**
     * Slots 0–26 show daily entries and 27–44 show milestones; entries past 27 daily or 18
     * milestones are neither drawn nor clickable.
     */
    public static final int DAILY_START = 0, PLAYTIME_START = 27, ENTRIES_END = 45,
            ADD_DAILY_SLOT = 46, SAVE_SLOT = 49, ADD_PLAYTIME_SLOT = 52;

    private final EditorSession session;
    private Inventory inventory;

    public EditorMenu(EditorSession session) {
        this.session = session;
    }

    public EditorSession session() {
        return session;
    }

    /** The section of the entry shown at a slot, or null when the slot shows none. */
    public EditorSession.Section sectionAt(int slot) {
        // Both the slot range and the section's size are checked; with 3 daily entries, slot 2 is
        // DAILY and slot 3 is null.
        if (slot >= DAILY_START && slot < PLAYTIME_START && slot - DAILY_START < session.size(EditorSession.Section.DAILY)) {
            return EditorSession.Section.DAILY;
        }
        if (slot >= PLAYTIME_START && slot < ENTRIES_END && slot - PLAYTIME_START < session.size(EditorSession.Section.PLAYTIME)) {
            return EditorSession.Section.PLAYTIME;
        }
        return null;
    }

    /** The index of the entry shown at a slot, within its section. */
    public int indexAt(int slot) {
        // Slot 29 gives milestone index 2; for a slot with no entry the result is meaningless, so
        // callers check sectionAt first.
        return sectionAt(slot) == EditorSession.Section.PLAYTIME ? slot - PLAYTIME_START : slot - DAILY_START;
    }

    public void open(Player player) {
        // A new 54-slot inventory is created on every open, with this menu as holder.
        inventory = player.getServer().createInventory(this, 54,
                Text.of("<gradient:#f7971e:#ffd200>Reward editor</gradient>"));
        // The fill comes first, so slots that get no entry or button keep a black pane.
        Items.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        List<Map<String, Object>> daily = session.entries(EditorSession.Section.DAILY);
        for (int i = 0; i < daily.size() && DAILY_START + i < PLAYTIME_START; i++) {
            Material icon = Material.matchMaterial(String.valueOf(daily.get(i).get("icon")));
            // The label uses the entry's position (i + 1), not its stored day field.
            inventory.setItem(DAILY_START + i, entryItem(icon == null ? Material.CHEST : icon, daily.get(i),
                    "<gray>Day " + (i + 1)));
        }
        List<Map<String, Object>> playtime = session.entries(EditorSession.Section.PLAYTIME);
        for (int i = 0; i < playtime.size() && PLAYTIME_START + i < ENTRIES_END; i++) {
            inventory.setItem(PLAYTIME_START + i, entryItem(Material.CLOCK, playtime.get(i),
                    "<gray>Hours: <aqua>" + playtime.get(i).get("hours")));
        }
        inventory.setItem(ADD_DAILY_SLOT, Items.of(Material.LIME_DYE, "<green>Add daily reward"));
        inventory.setItem(SAVE_SLOT, Items.of(Material.BOOK, "<green><bold>Save",
                "<gray>Writes config.yml and reloads."));
        inventory.setItem(ADD_PLAYTIME_SLOT, Items.of(Material.CLOCK, "<green>Add playtime milestone"));
        player.openInventory(inventory);
    }

    private ItemStack entryItem(Material icon, Map<String, Object> entry, String line) {
        // Entries without a name are shown as "Reward".
        return Items.of(icon, String.valueOf(entry.getOrDefault("name", "Reward")), line, "<yellow>Click to edit.");
    }

    @Override
    public Inventory getInventory() {
        // Null until open has been called.
        return inventory;
    }
}
