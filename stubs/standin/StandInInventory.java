// Stand-in for a Paper inventory: a menu or a player's 36 slots; addItem stacks up to each material's size.
package standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInInventory implements PlayerInventory {
    final Component title;
    private final InventoryHolder holder;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && left > 0; slot++) {
                    if (pass == 0 ? !stack.isSimilar(items[slot]) : items[slot] != null) continue;
                    if (items[slot] == null) {
                        items[slot] = stack.clone();
                        items[slot].setAmount(0);
                    }
                    int moved = Math.max(0, Math.min(left, stack.getMaxStackSize() - items[slot].getAmount()));
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack leftover = stack.clone();
                leftover.setAmount(left);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    @Override
    public ItemStack getItemInMainHand() {
        // The main hand is always slot 0 in this stub, while Paper returns the item in whichever
        // hotbar slot the player has selected.
        return items[0] == null ? new ItemStack(Material.AIR) : items[0];
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
