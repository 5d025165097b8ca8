/*
 * Builds a chest menu showing a player's daily reward progress. Each call to open fills every slot
 * with filler, then puts a status item in the top row, the configured rewards in the inner slots
 * and a claim button in the bottom row. The menu object is the inventory's own holder, so a click
 * handler can recognise it through getHolder and read getClaimSlot. claimSlot and inventory are
 * only set by open, so they hold 0 and null until it runs. A reward is highlighted only when today
 * is claimable and its day matches where the projected streak falls in the reward cycle.
 */
package dev.rally.gui;

import dev.rally.config.RallyConfig;
import dev.rally.domain.PlayerData;
import dev.rally.domain.Reward;
import dev.rally.service.StreakService;
import dev.rally.util.Text;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RewardMenu implements InventoryHolder {

    private final RallyConfig config;
    private final StreakService service;
    private Inventory inventory;
    /**
     * Slot index of the claim button, which is recomputed from the row count on each open and
     * compared with raw click slots by the listener.
     */
    private int claimSlot;

    public RewardMenu(RallyConfig config, StreakService service) {
        this.config = config;
        this.service = service;
    }

    public int getClaimSlot() {
        return claimSlot;
    }

    public void open(Player player, PlayerData data) {
        int rows = config.getGuiRows();
        int size = rows * 9;
        // Five back from the end is the middle column of the last row; for 3 rows, size 27 gives
        // slot 22, which is row 2, column 4.
        claimSlot = size - 5; // bottom centre

        this.inventory = player.getServer().createInventory(this, size, Text.of(config.getGuiTitle()));

        // Filler goes into every slot first, so any slot not overwritten below stays as
        // background.
        ItemStack filler = simpleItem(config.getFiller(), " ", List.of());
        for (int i = 0; i < size; i++) inventory.setItem(i, filler);

        LocalDate today = LocalDate.now();
        int projected = service.projectedStreak(data, today);
        boolean canClaim = service.canClaim(data, today);

        // Slot 4 is the middle of the top row.
        inventory.setItem(4, statusItem(data, projected, canClaim));

        List<Integer> slots = innerSlots(rows);
        List<Reward> rewards = config.getRewards();
        // The loop stops at whichever list is shorter, so rewards beyond the available inner slots
        // are not shown.
        for (int i = 0; i < rewards.size() && i < slots.size(); i++) {
            Reward reward = rewards.get(i);
            // Example: a projected streak of 9 with 7 rewards maps to index (9-1)%7 = 1, so the
            // second reward's day is the one marked as today.
            boolean isToday = canClaim && reward.getDay() == cyclePosition(projected, rewards.size());
            inventory.setItem(slots.get(i), rewardItem(reward, isToday));
        }

        inventory.setItem(claimSlot, claimButton(canClaim, projected));
        player.openInventory(inventory);
    }

    /**
     * Lore begins with a header line, and each money, item and command entry is appended after it.
     */
    private ItemStack rewardItem(Reward reward, boolean isToday) {
        List<Component> lore = new ArrayList<>();
        lore.add(Text.of("<gold><bold>Reward contents"));
        // Money is listed only when the economy option is on and the amount is positive.
        if (config.isEconomyEnabled() && reward.getMoney() > 0D) {
            lore.add(Text.of("<gray>+ <green>$" + formatMoney(reward.getMoney())));
        }
        for (ItemStack rewardItem : reward.getItems()) lore.add(itemLine(rewardItem));
        if (!reward.getCommands().isEmpty()) {
            int count = reward.getCommands().size();
            lore.add(Text.of("<gray>+ <yellow>" + count + " additional reward" + (count == 1 ? "" : "s")));
        }
        // A size of 1 means only the header was added, so a placeholder line is shown instead.
        if (lore.size() == 1) lore.add(Text.of("<dark_gray>No reward configured"));
        lore.add(Component.empty());
        if (isToday) lore.add(Text.of("<green>» Claimable now! Click the button below."));
        else lore.add(Text.of("<gray>Complete earlier days to unlock."));

        ItemStack item = rewardIcon(reward);
        var meta = item.getItemMeta();
        meta.displayName(Text.of(reward.getName()));
        meta.lore(lore);
        // The enchantment glint picks out today's claimable reward among the others.
        if (isToday) meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack statusItem(PlayerData data, int projected, boolean canClaim) {
        Material material = canClaim ? Material.CLOCK : Material.RECOVERY_COMPASS;
        return simpleItem(material, "<gold><bold>Your daily progress", List.of(
            "<gray>Current streak: <yellow>" + data.getCurrentStreak() + " days",
            "<gray>Best streak: <gold>" + data.getHighestStreak() + " days",
            "<gray>Next reward: <aqua>Day " + projected,
            canClaim ? "<green>Ready to claim!" : "<red>Already claimed today"));
    }

    /**
     * The first reward item is cloned before its amount is changed, so the icon does not alter the
     * reward's stored stack; an amount of 1 hides the stack count.
     */
    private ItemStack rewardIcon(Reward reward) {
        if (reward.getItems().isEmpty()) return new ItemStack(reward.getIcon());
        ItemStack item = reward.getItems().get(0).clone();
        item.setAmount(1);
        return item;
    }

    /**
     * Uses the item's custom display name when it has one and falls back to a name built from its
     * material, giving lines such as "+ 3× Diamond Sword".
     */
    private Component itemLine(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        var name = meta.hasDisplayName() && meta.displayName() != null
            ? meta.displayName()
            : Text.of("<white>" + readableName(item.getType()));
        return Text.of("<gray>+ <white>" + item.getAmount() + "× ").append(name);
    }

    /**
     * DIAMOND_SWORD becomes "diamond_sword", is split into "diamond" and "sword", and each word is
     * capitalised to give "Diamond Sword".
     */
    private String readableName(Material material) {
        String[] words = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private String formatMoney(double money) {
        // Whole amounts drop the decimal part, so 50.0 shows as "50", while 12.5 stays "12.5".
        return money == Math.floor(money) ? String.valueOf((long) money) : String.valueOf(money);
    }

    private ItemStack claimButton(boolean canClaim, int projected) {
        Material mat = canClaim ? Material.LIME_DYE : Material.GRAY_DYE;
        String name = canClaim ? "<green><bold>Claim Day " + projected + " Reward" : "<red>Already claimed today";
        List<String> lore = canClaim
            ? List.of("<gray>Click to claim your reward.")
            : List.of("<gray>Come back tomorrow to keep your streak!");
        return simpleItem(mat, name, lore);
    }

    private ItemStack simpleItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        var meta = item.getItemMeta();
        meta.displayName(Text.of(name));
        meta.lore(Text.list(lore));
        item.setItemMeta(meta);
        return item;
    }

    /** Day number of the reward that lines up with this streak and cycle length. */
    private int cyclePosition(int streak, int rewardCount) {
        if (rewardCount <= 0) return 1;
        List<Reward> rewards = config.getRewards();
        // The streak wraps around the reward list: with 7 rewards a streak of 8 gives index 0,
        // which is the first reward again.
        int index = (streak - 1) % rewardCount;
        return rewards.get(index).getDay();
    }

    /**
     * Skips the top and bottom rows and the first and last columns; 4 rows give slots 10–16 and
     * 19–25, while 2 rows or fewer give an empty list and so no reward icons.
     */
    private List<Integer> innerSlots(int rows) {
        List<Integer> slots = new ArrayList<>();
        for (int row = 1; row < rows - 1; row++) {
            for (int col = 1; col < 8; col++) slots.add(row * 9 + col);
        }
        return slots;
    }

    @Override
    public Inventory getInventory() {
        // Returns null until open has created the inventory.
        return inventory;
    }
}
