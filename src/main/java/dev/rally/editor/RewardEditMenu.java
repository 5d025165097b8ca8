/*
 * Builds a 54-slot chest view for editing one daily reward or playtime milestone held in an
 * EditorSession. It also maps clicked slots back to that reward's commands. The public slot
 * constants let callers match a clicked slot to the control open() placed there, and
 * commandIndexAt turns a slot in the command row into a command index. The view shows the reward
 * map only as it was at the last open() call, so it must be opened again to show later edits.
 */
package dev.rally.editor;

import dev.rally.util.Items;
import dev.rally.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Shows the preview item, reward properties and command list for one reward. */
public final class RewardEditMenu implements InventoryHolder {
    /**
     * The command row covers slots 37 through 44 because CMD_LIST_END is exclusive, so at most
     * eight commands are shown, and slot 45 is the back button. Slot 31, between the minus and
     * plus buttons, shows the current value and has no constant.
     */
    public static final int ICON_SLOT = 4, SET_ICON_SLOT = 19, SET_NAME_SLOT = 21,
            ITEMS_SLOT = 23, ADD_CMD_SLOT = 25, VALUE_MINUS_10 = 29,
            VALUE_MINUS_1 = 30, VALUE_PLUS_1 = 32, VALUE_PLUS_10 = 33,
            MONEY_SLOT = 35, CMD_LIST_START = 37, CMD_LIST_END = 45,
            BACK_SLOT = 45, DELETE_SLOT = 49;

    private final EditorSession session;
    private final EditorSession.Section section;
    private final int index;
    private final boolean economyEnabled;
    /**
     * Null until open() is called, and getInventory returns it as it is.
     */
    private Inventory inventory;

    public RewardEditMenu(EditorSession session, EditorSession.Section section,
                          int index, boolean economyEnabled) {
        this.session = session; this.section = section; this.index = index;
        this.economyEnabled = economyEnabled;
    }

    public EditorSession session() { return session; }
    public EditorSession.Section section() { return section; }
    public int index() { return index; }

    /** Returns the command index shown at a slot, or -1 when the slot holds no command. */
    public int commandIndexAt(int slot) {
        Map<String, Object> reward = session.entry(section, index);
        // A slot outside 37..44, or a missing reward, maps to no command.
        if (reward == null || slot < CMD_LIST_START || slot >= CMD_LIST_END) return -1;
        int cmdIndex = slot - CMD_LIST_START;
        // Example: with two commands, slot 38 gives index 1. Slot 39 gives index 2, which is not
        // below the count of 2, so the result is -1.
        int count = reward.get("commands") instanceof List<?> list ? list.size() : 0;
        return cmdIndex < count ? cmdIndex : -1;
    }

    @SuppressWarnings("unchecked")
    public void open(Player player) {
        // Daily rewards are titled by their 1-based position, so index 2 becomes "Day 3".
        String title = section == EditorSession.Section.DAILY
                ? "Day " + (index + 1) : "Playtime milestone";
        inventory = player.getServer().createInventory(this, 54,
                Text.of("<gradient:#f7971e:#ffd200>Edit " + title + "</gradient>"));
        Map<String, Object> reward = session.entry(section, index);
        // When the session has no entry at this index, the player's current view is closed and no
        // menu is opened.
        if (reward == null) {
            player.closeInventory();
            return;
        }
        // The background is drawn first, then gray placeholders fill the command row. Existing
        // commands overwrite those placeholders further down.
        Items.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        ItemStack empty = Items.of(Material.GRAY_STAINED_GLASS_PANE,
                "<dark_gray>Empty command slot", "<gray>Add a command above if needed.");
        for (int slot = CMD_LIST_START; slot < CMD_LIST_END; slot++) inventory.setItem(slot, empty);

        inventory.setItem(ICON_SLOT, preview(reward));
        // Only daily rewards offer an icon picker, because previewIcon shows a clock for any
        // milestone without items and never reads its icon key.
        if (section == EditorSession.Section.DAILY) {
            inventory.setItem(SET_ICON_SLOT, Items.of(Material.ITEM_FRAME,
                    "<yellow>Display icon",
                    "<gray>Copy the item in your main hand."));
        }
        inventory.setItem(SET_NAME_SLOT, Items.of(Material.NAME_TAG, "<yellow>Display name",
                "<gray>Enter a MiniMessage name in chat."));
        inventory.setItem(ITEMS_SLOT, Items.of(Material.SHULKER_BOX,
                "<aqua><bold>Reward items",
                "<gray>Add any item with full NBT.",
                "<gray>Shulker contents are preserved."));
        inventory.setItem(ADD_CMD_SLOT, Items.of(Material.COMMAND_BLOCK,
                "<yellow>Other commands",
                "<gray>For XP, permissions, keys, etc.",
                "<gray>Use %player% for the player."));
        // Milestones use the plus/minus row for hours and, with economy on, get an exact-entry
        // money button at slot 35. Daily rewards use the row for money, and only when economy is
        // enabled, so with economy off the row stays background.
        if (section == EditorSession.Section.PLAYTIME) {
            addValueControls(reward, "hours", "Hours");
            if (economyEnabled) inventory.setItem(MONEY_SLOT, Items.of(Material.GOLD_INGOT,
                    "<green>Money: <white>" + reward.getOrDefault("money", 0),
                    "<gray>Click to enter an exact amount."));
        } else if (economyEnabled) {
            addValueControls(reward, "money", "Money");
        }

        List<String> commands = commandList(reward);
        // Both bounds matter: commands past the eighth stay stored but are not shown, and
        // commandIndexAt never returns their indices.
        for (int i = 0; i < commands.size() && CMD_LIST_START + i < CMD_LIST_END; i++) {
            inventory.setItem(CMD_LIST_START + i, Items.of(Material.PAPER,
                    "<white>" + trim(commands.get(i)), "<red>Click to remove."));
        }
        inventory.setItem(BACK_SLOT, Items.of(Material.ARROW, "<yellow>Back"));
        inventory.setItem(DELETE_SLOT, Items.of(Material.LAVA_BUCKET,
                "<red><bold>Delete", "<gray>Shift-click to confirm."));
        player.openInventory(inventory);
    }

    @SuppressWarnings("unchecked")
    private ItemStack preview(Map<String, Object> reward) {
        // The lore shows hours only for milestones, with 1 when the key is absent, and money only
        // with economy on. It always shows the number of item stacks, which is 0 when items is not
        // a list.
        ItemStack icon = previewIcon(reward);
        List<String> lore = new ArrayList<>();
        if (section == EditorSession.Section.PLAYTIME) {
            lore.add("<gray>Hours: <aqua>" + reward.getOrDefault("hours", 1));
        }
        if (economyEnabled) lore.add("<gray>Money: <green>" + reward.getOrDefault("money", 0));
        int items = reward.get("items") instanceof List<?> list ? list.size() : 0;
        lore.add("<gray>Item stacks: <yellow>" + items);
        return Items.decorate(icon, String.valueOf(reward.getOrDefault("name", "Reward")), lore);
    }

    @SuppressWarnings("unchecked")
    private ItemStack previewIcon(Map<String, Object> reward) {
        Object items = reward.get("items");
        // The first stored reward item takes priority over the icon key. Its amount is set to 1 on
        // a clone, so the stored stack keeps its amount.
        if (items instanceof List<?> list && !list.isEmpty() && list.get(0) instanceof ItemStack stored) {
            ItemStack icon = stored.clone();
            icon.setAmount(1);
            return icon;
        }
        // Without items, milestones show a clock and daily rewards show the material named by
        // their icon key.
        Material fallback = section == EditorSession.Section.PLAYTIME
                ? Material.CLOCK : material(reward.get("icon"));
        return new ItemStack(fallback);
    }

    private void addValueControls(Map<String, Object> reward, String key, String label) {
        // A missing key is displayed as 0.
        Object value = reward.getOrDefault(key, 0);
        inventory.setItem(VALUE_MINUS_10, Items.of(Material.RED_STAINED_GLASS_PANE,
                "<red>-10 " + label));
        inventory.setItem(VALUE_MINUS_1, Items.of(Material.PINK_STAINED_GLASS_PANE,
                "<red>-1 " + label));
        inventory.setItem(31, Items.of(Material.SUNFLOWER, "<gold>" + label + ": <white>" + value));
        inventory.setItem(VALUE_PLUS_1, Items.of(Material.LIME_STAINED_GLASS_PANE,
                "<green>+1 " + label));
        inventory.setItem(VALUE_PLUS_10, Items.of(Material.GREEN_STAINED_GLASS_PANE,
                "<green>+10 " + label));
    }

    @SuppressWarnings("unchecked")
    private List<String> commandList(Map<String, Object> reward) {
        Object raw = reward.get("commands");
        // Returns the stored list itself when there is one. Otherwise it returns a new empty list
        // that is not put back into the reward.
        return raw instanceof List ? (List<String>) raw : new ArrayList<>();
    }

    private Material material(Object value) {
        // The name is upper-cased before matching. A missing icon becomes the text NULL, which
        // matches no material, so it falls back to a chest just as an unknown name does.
        Material m = Material.matchMaterial(String.valueOf(value).toUpperCase(Locale.ROOT));
        return m == null ? Material.CHEST : m;
    }

    private String trim(String value) {
        // Keeps lore lines to 40 characters. A 50-character command becomes its first 37
        // characters plus "...", exactly 40, and strings of 40 or fewer are left whole.
        return value.length() > 40 ? value.substring(0, 37) + "..." : value;
    }

    @Override public Inventory getInventory() { return inventory; }
}
