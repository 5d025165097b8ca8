// Stands in for Paper's InventoryClickEvent: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private final boolean shift;
    private final ItemStack cursor;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, boolean shift, ItemStack cursor) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
        this.shift = shift;
        this.cursor = cursor;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isShiftClick() {
        return shift;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // A plain flag here, while Bukkit turns cancellation into the event result, DENY or ALLOW.
        cancelled = cancel;
    }
}
