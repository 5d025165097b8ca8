/*
 * Immutable description of one day in the daily reward cycle: the day number, display name and
 * menu icon, plus the money, commands and items it pays, with the lists stored as given and never
 * copied.
 */
package dev.rally.domain;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** One day of the daily reward cycle. */
public final class Reward {

    /**
     * Comes from the config's day field, or from the entry's position in the list when that field
     * is missing.
     */
    private final int day;
    private final String name;
    private final Material icon;
    private final double money;
    private final List<String> commands;
    private final List<ItemStack> items;

    public Reward(int day, String name, Material icon, double money, List<String> commands, List<ItemStack> items) {
        this.day = day;
        this.name = name;
        this.icon = icon;
        this.money = money;
        this.commands = commands;
        this.items = items;
    }

    public int getDay() {
        return day;
    }

    public String getName() {
        return name;
    }

    public Material getIcon() {
        return icon;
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
