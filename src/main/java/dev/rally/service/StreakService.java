package dev.rally.service;

import dev.rally.config.RallyConfig;
import dev.rally.data.PlayerRepository;
import dev.rally.domain.PlayerData;
import dev.rally.domain.PlaytimeMilestone;
import dev.rally.domain.Reward;
import dev.rally.integration.EconomyHook;
import dev.rally.util.Text;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Core claim-progression logic: validating claims, advancing the streak, granting rewards,
 * and paying out playtime milestones.
 * <ul>
 *   <li>Items are given to the player's inventory; anything that doesn't fit there
 *       drops at the player's feet.</li>
 *   <li>Money is paid through the configured economy command, or deposited through the
 *       economy hook when no command is set.</li>
 * </ul>
 */
public final class StreakService {

    private final RallyConfig config;
    private final PlayerRepository repository;
    private final EconomyHook economy;

    public StreakService(RallyConfig config, PlayerRepository repository, EconomyHook economy) {
        this.config = config;
        this.repository = repository;
        this.economy = economy;
    }

    /** True if the player hasn't already claimed today. */
    public boolean canClaim(PlayerData data, LocalDate today) {
        return !today.equals(data.getLastClaimDate());
    }

    /** Streak value the player would have if they claimed on {@code today}, without mutating state. */
    public int projectedStreak(PlayerData data, LocalDate today) {
        // Integer division drops partial days: 47 hours gives 1 day, and 23 hours gives 0, which
        // StreakMath raises to 1.
        long windowDays = config.getStreakResetHours() / 24L;
        return StreakMath.projected(data.getCurrentStreak(), data.getLastClaimDate(), today, windowDays);
    }

    /** The 1-indexed reward for {@code streak}, cycling forever once past the last configured day. */
    public Reward rewardForStreak(int streak) {
        List<Reward> rewards = config.getRewards();
        if (rewards.isEmpty()) {
            return null;
        }
        // Streak 1 maps to index 0. With 7 rewards, streak 8 wraps back to index 0.
        int index = (streak - 1) % rewards.size();
        return rewards.get(index);
    }

    /**
     * Attempts today's claim for {@code player}.
     *
     * @return the {@link Reward} granted, or {@code null} if the player had already claimed today
     *         or no rewards are configured.
     */
    public Reward claim(Player player) {
        PlayerData data = repository.get(player.getUniqueId());
        LocalDate today = LocalDate.now();
        // This check must come first: projecting on the same day would reset the streak to 1.
        if (!canClaim(data, today)) {
            return null;
        }
        int streak = projectedStreak(data, today);
        // The claim is recorded even when no rewards are configured and nothing is granted.
        data.setCurrentStreak(streak);
        data.setLastClaimDate(today);
        Reward reward = rewardForStreak(streak);
        if (reward != null) {
            grant(player, reward.getCommands(), reward.getItems(), reward.getMoney());
        }
        return reward;
    }

    /**
     * Grants any configured hours-played milestones the player has now reached but not yet
     * been paid out for.
     *
     * @return number of milestones paid out this call.
     */
    public int grantDuePlaytimeMilestones(Player player) {
        PlayerData data = repository.get(player.getUniqueId());
        // Integer division floors to whole hours: 5399 seconds counts as 1 hour.
        long hours = data.getTotalPlaytimeSeconds(System.currentTimeMillis()) / 3600L;
        int awarded = 0;
        for (PlaytimeMilestone milestone : config.getMilestones()) {
            // The hours test runs first, so unreached milestones are not marked. add() returns
            // false for hours already paid, so each hours value pays out once, and duplicate
            // entries with the same hours pay only the first.
            if (hours >= milestone.getHours() && data.getClaimedMilestones().add(milestone.getHours())) {
                grant(player, milestone.getCommands(), milestone.getItems(), milestone.getMoney());
                awarded++;
            }
        }
        return awarded;
    }

    /**
     * Delivers a reward: items, then money, then console commands.
     */
    private void grant(Player player, List<String> commands, List<ItemStack> items, double money) {
        giveItems(player, items);
        giveMoney(player, money);

        for (String command : commands) {
            String resolved = command.replace("%player%", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
        }
    }

    /**
     * Adds items to the player's inventory only. Anything that doesn't fit is dropped at the
     * player's location.
     */
    private void giveItems(Player player, List<ItemStack> items) {
        int dropped = 0;
        for (ItemStack item : items) {
            // A clone is passed so the configured stack, reused on every grant, is never the one
            // handed to the inventory.
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item.clone());
            for (ItemStack leftover : leftovers.values()) {
                dropped += leftover.getAmount();
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
        if (dropped > 0) {
            String message = config.message("inventory-full");
            // An empty configured message falls back to this built-in text.
            if (message.isEmpty()) {
                message = "<red>Your inventory was full. <yellow>%count%</yellow> items were dropped.";
            }
            String prefix = config.message("prefix");
            player.sendMessage(Text.of(prefix + message.replace("%count%", String.valueOf(dropped))));
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.8f, 0.8f);
        }
    }

    private void giveMoney(Player player, double money) {
        // Nothing is paid when economy is disabled or the amount is zero or negative.
        if (!config.isEconomyEnabled() || money <= 0) {
            return;
        }
        String command = config.getEconomyCommand();
        // With no command set, payment goes through the economy hook instead of the console.
        if (command == null || command.isBlank()) {
            economy.deposit(player, money);
            return;
        }
        // Whole amounts drop the decimal point: 250.0 becomes "250", while 12.5 stays "12.5".
        String amount = money == Math.floor(money) ? String.valueOf((long) money) : String.valueOf(money);
        String resolved = command
                .replace("%player%", player.getName())
                // Both %money% and the misspelled %monney% are accepted.
                .replace("%money%", amount)
                .replace("%monney%", amount);
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
    }
}
