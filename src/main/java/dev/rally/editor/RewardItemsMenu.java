/*
 * Shows a reward's item stacks in the first 45 slots of a 54-slot chest, where they can be added
 * or removed with their full item data, and reads them back when editing ends. The populated flags
 * mark which of those slots hold reward items. setRewardItem keeps the flags in step with the
 * inventory, and currentItems reads only flagged slots. open() must run before setRewardItem,
 * clearItems or currentItems, because they use the inventory it creates.
 */
package dev.rally.editor;

import dev.rally.util.Items;
import dev.rally.util.Text;

import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Full-inventory editor for arbitrary reward items and Bukkit NBT. */
public final class RewardItemsMenu implements InventoryHolder {
    /**
     * Slots 0..44 are the item area, slot 45 holds the help book, 48 is clear and 49 is back.
     */
    public static final int ITEM_AREA_END = 45, CLEAR_SLOT = 48, BACK_SLOT = 49;

    private final EditorSession session;
    private final EditorSession.Section section;
    private final int index;
    /**
     * True for each item-area slot that setRewardItem filled, so currentItems ignores whatever
     * else is in other slots.
     */
    private final boolean[] populated = new boolean[ITEM_AREA_END];
    private Inventory inventory;

    public RewardItemsMenu(EditorSession session, EditorSession.Section section, int index) {
        this.session = session;
        this.section = section;
        this.index = index;
    }

    public EditorSession session() {
        return session;
    }

    public EditorSession.Section section() {
        return section;
    }

    public int index() {
        return index;
    }

    public void open(Player player, List<ItemStack> items) {
        inventory = player.getServer().createInventory(this, 54,
                Text.of("<gradient:#38bdf8:#facc15>Reward items \u2014 full NBT</gradient>"));
        Items.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        // The item area is emptied after the background fill so unused slots are blank, and only
        // the first 45 given items are shown.
        for (int slot = 0; slot < ITEM_AREA_END; slot++) showEmptySlot(slot);
        for (int i = 0; i < items.size() && i < ITEM_AREA_END; i++) {
            setRewardItem(i, items.get(i));
        }
        inventory.setItem(45, Items.of(Material.BOOK,
                "<aqua>How to edit",
                "<gray>Hold an item on your cursor and click",
                "<gray>an empty slot to copy it.",
                "<gray>Click a saved item with an empty cursor",
                "<gray>to remove it."));
        inventory.setItem(CLEAR_SLOT, Items.of(Material.LAVA_BUCKET,
                "<red>Clear all", "<gray>Shift-click to confirm."));
        inventory.setItem(BACK_SLOT, Items.of(Material.ARROW,
                "<green><bold>Apply & back", "<gray>Stores complete item data and NBT."));
        player.openInventory(inventory);
    }

    public List<ItemStack> currentItems() {
        // Returns clones in slot order with gaps closed, so an item in slot 3 with slots 0..2
        // empty becomes the first entry. The list comes from Stream.toList and cannot be modified.
        return IntStream.range(0, ITEM_AREA_END)
                .filter(slot -> populated[slot])
                .mapToObj(inventory::getItem)
                .filter(item -> item != null && !item.getType().isAir())
                .map(ItemStack::clone)
                .toList();
    }

    public boolean isItemSlot(int slot) {
        return slot >= 0 && slot < ITEM_AREA_END;
    }

    public void setRewardItem(int slot, ItemStack item) {
        if (!isItemSlot(slot)) return;
        if (item == null || item.getType().isAir()) {
            populated[slot] = false;
            showEmptySlot(slot);
            return;
        }
        populated[slot] = true;
        // A clone is stored, so later changes to the caller's stack do not reach the menu.
        inventory.setItem(slot, item.clone());
    }

    public void clearItems() {
        for (int slot = 0; slot < ITEM_AREA_END; slot++) setRewardItem(slot, null);
    }

    private void showEmptySlot(int slot) {
        // Empties the slot instead of drawing a placeholder.
        inventory.setItem(slot, null);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
