/*
 * Immutable description of one playtime milestone: the total hours that trigger it, plus the
 * money, commands and items it pays, with the lists stored as given.
 */
package dev.rally.domain;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/** A reward paid once when a player's total play time reaches {@code hours}. */
public final class PlaytimeMilestone {

    /**
     * These hours are the value recorded in a player's claimed milestones once this milestone is
     * paid.
     */
    private final int hours;
    private final double money;
    private final List<String> commands;
    private final List<ItemStack> items;

    public PlaytimeMilestone(int hours, double money, List<String> commands, List<ItemStack> items) {
        this.hours = hours;
        this.money = money;
        this.commands = commands;
        this.items = items;
    }

    public int getHours() {
        return hours;
    }

    public double getMoney() {
        return money;
    }

    public List<String> getCommands() {
        return commands;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
