/*
 * Handles the /rally root command, with three sections: daily runs here, while vote and refer are
 * forwarded as commands run by the same sender. Those forwarded sections work only while the
 * RallyVote or RallyRefer plugin is enabled, and help and tab completion list them only then.
 * Admin subcommands are shown and completed only for holders of the matching permission. onCommand
 * returns true on every path, so Bukkit never prints its own usage text.
 */
package dev.rally.minecraft;

import dev.rally.Rally;
import dev.rally.domain.PlayerData;
import dev.rally.editor.EditorMenu;
import dev.rally.editor.EditorSession;
import dev.rally.gui.RewardMenu;
import dev.rally.util.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RallyCommand implements CommandExecutor, TabCompleter {

    /**
     * Guards the daily edit, reload and reset subcommands and the admin lines in help.
     */
    private static final String ADMIN_PERMISSION = "rally.daily.admin";

    private final Rally plugin;

    public RallyCommand(Rally plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
        CommandSender sender,
        Command command,
        String label,
        String[] args
    ) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing with ROOT makes the section match case-insensitively regardless of the
        // server locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "daily" -> handleDaily(sender, args);
            case "vote" -> handleVote(sender, args);
            case "refer" -> handleRefer(sender, args);
            default -> sendHelp(sender);
        }
        return true;
    }

    private void handleDaily(CommandSender sender, String[] args) {
        // A bare "/rally daily" opens the menu without the admin check; openRewards applies its
        // own use permission.
        if (args.length == 1) {
            openRewards(sender);
            return;
        }

        // Every further argument needs admin rights, so a non-admin typing an unknown subcommand
        // gets the no-permission message rather than help.
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            plugin.send(sender, "no-permission");
            return;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "edit" -> openEditor(sender);
            case "reload" -> {
                plugin.reloadInternals();
                plugin.send(sender, "reloaded");
            }
            case "reset" -> {
                // reset needs a player name as the third argument.
                if (args.length < 3) {
                    sender.sendMessage(Text.of("<red>Usage: /rally daily reset <player>"));
                    return;
                }
                resetStreak(sender, args[2]);
            }
            default -> sendHelp(sender);
        }
    }

    private void handleVote(CommandSender sender, String[] args) {
        if (!isEnabled("RallyVote")) {
            unavailable(sender, "RallyVote");
            return;
        }
        if (args.length == 1) {
            dispatch(sender, "vote");
            return;
        }
        String subcommand = args[1].toLowerCase(Locale.ROOT);
        // stats maps to the "votes" command, and admin subcommands are passed to "encore" with
        // everything from index 1, so "/rally vote testvote Steve" runs "encore testvote Steve";
        // permission checks are left to those commands.
        if (subcommand.equals("stats")) dispatch(sender, "votes");
        else if (List.of("edit", "reload", "testvote", "party")
            .contains(subcommand)) {
            dispatch(sender, "encore " + join(args, 1));
        } else sender.sendMessage(
            Text.of(
                "<red>Usage: /rally vote [stats|edit|reload|testvote|party]"
            )
        );
    }

    private void handleRefer(CommandSender sender, String[] args) {
        if (!isEnabled("RallyRefer")) {
            unavailable(sender, "RallyRefer");
            return;
        }
        if (args.length == 1) {
            dispatch(sender, "vouch");
            return;
        }
        String subcommand = args[1].toLowerCase(Locale.ROOT);
        // Admin subcommands go to "vouchadmin"; anything else, such as a code, is passed to
        // "vouch", so "/rally refer ABC123" runs "vouch ABC123".
        if (List.of("edit", "reload", "stats").contains(subcommand)) {
            dispatch(sender, "vouchadmin " + join(args, 1));
        } else dispatch(sender, "vouch " + join(args, 1));
    }

    private void dispatch(CommandSender sender, String command) {
        // A false result, for example when no such command is registered, is reported to the
        // sender instead of being ignored.
        if (!Bukkit.dispatchCommand(sender, command)) {
            sender.sendMessage(
                Text.of("<red>That Rally command is currently unavailable.")
            );
        }
    }

    /**
     * Example: args ["vote", "testvote", "Steve"] with start 1 gives "testvote Steve".
     */
    private String join(String[] args, int start) {
        return String.join(
            " ",
            Arrays.copyOfRange(args, start, args.length)
        );
    }

    private boolean isEnabled(String pluginName) {
        // False both when the plugin is missing and when it is present but disabled.
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    private void unavailable(CommandSender sender, String pluginName) {
        sender.sendMessage(
            Text.of("<red>" + pluginName + " is not installed or enabled.")
        );
    }

    private void openRewards(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(
                Text.of("<red>Only players can open daily rewards.")
            );
            return;
        }
        // Console senders are turned away first because the menu needs a Player to open.
        if (!sender.hasPermission("rally.daily.use")) {
            plugin.send(sender, "no-permission");
            return;
        }
        PlayerData data = plugin.repository().get(player.getUniqueId());
        // Due playtime milestones are granted each time the menu is opened, before it is built.
        plugin.streakService().grantDuePlaytimeMilestones(player);
        new RewardMenu(
            plugin.config(),
            plugin.streakService()
        ).open(player, data);
    }

    /**
     * No permission check here, because handleDaily has already required the admin permission
     * before routing to edit.
     */
    private void openEditor(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(
                Text.of("<red>Only players can open the editor.")
            );
            return;
        }
        EditorSession session = plugin.editor().openSession(player);
        new EditorMenu(session).open(player);
    }

    private void resetStreak(CommandSender sender, String targetName) {
        // Only names already cached by the server resolve; an unknown name gets an error rather
        // than a lookup.
        OfflinePlayer target = Bukkit.getOfflinePlayerIfCached(targetName);
        if (target == null) {
            sender.sendMessage(Text.of("<red>Unknown player: " + targetName));
            return;
        }
        PlayerData data = plugin.repository().get(target.getUniqueId());
        // Clearing the streak and last claim date leaves the highest streak untouched; saveAsync
        // then persists the change.
        data.setCurrentStreak(0);
        data.setLastClaimDate(null);
        plugin.saveAsync();
        sender.sendMessage(
            Text.of(
                "<green>Reset streak for <yellow>" + targetName + "</yellow>."
            )
        );
    }

    /**
     * Help lines are added only for enabled sections and for permissions the sender holds.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(
            Text.of(
                "<gradient:#f7971e:#ffd200><bold>Rally Suite</bold></gradient>"
            )
        );
        sender.sendMessage(
            Text.of("<yellow>/rally daily <gray>— open daily rewards")
        );
        if (isEnabled("RallyVote")) sender.sendMessage(
            Text.of("<yellow>/rally vote <gray>— vote links and stats")
        );
        if (isEnabled("RallyRefer")) sender.sendMessage(
            Text.of("<yellow>/rally refer <gray>— referral code and claims")
        );
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            sender.sendMessage(
                Text.of("<yellow>/rally daily edit <gray>— edit rewards and milestones")
            );
            sender.sendMessage(
                Text.of("<yellow>/rally daily reload <gray>— reload config")
            );
            sender.sendMessage(
                Text.of("<yellow>/rally daily reset <player> <gray>— reset a streak")
            );
        }
        // These admin permissions come from the vote and referral plugins, and their lines appear
        // only while those plugins are enabled.
        if (
            sender.hasPermission("encore.admin") && isEnabled("RallyVote")
        ) sender.sendMessage(
            Text.of("<yellow>/rally vote edit <gray>— edit vote item rewards")
        );
        if (
            sender.hasPermission("vouch.admin") &&
            isEnabled("RallyRefer")
        ) sender.sendMessage(
            Text.of("<yellow>/rally refer edit <gray>— edit referral item rewards")
        );
    }

    @Override
    public List<String> onTabComplete(
        CommandSender sender,
        Command command,
        String alias,
        String[] args
    ) {
        // Top-level completion offers only the sections whose backing plugin is enabled.
        if (args.length == 1) {
            List<String> sections = new ArrayList<>();
            sections.add("daily");
            if (isEnabled("RallyVote")) sections.add("vote");
            if (isEnabled("RallyRefer")) sections.add("refer");
            return matching(sections, args[0]);
        }
        // Non-admins get no completions for the daily subcommand and fall through to the empty
        // list at the end.
        if (
            args.length == 2 &&
            args[0].equalsIgnoreCase("daily") &&
            sender.hasPermission(ADMIN_PERMISSION)
        ) {
            return matching(List.of("edit", "reload", "reset"), args[1]);
        }
        if (
            args.length == 2 && args[0].equalsIgnoreCase("vote")
        ) {
            List<String> commands = new ArrayList<>();
            commands.add("stats");
            if (sender.hasPermission("encore.admin")) commands.addAll(
                List.of("edit", "reload", "testvote", "party")
            );
            return matching(commands, args[1]);
        }
        // The referral argument offers online player names, with admin subcommands added for
        // holders of vouch.admin.
        if (args.length == 2 && args[0].equalsIgnoreCase("refer")) {
            List<String> commands = Bukkit.getOnlinePlayers()
                .stream()
                .map(Player::getName)
                .collect(Collectors.toCollection(ArrayList::new));
            if (sender.hasPermission("vouch.admin")) commands.addAll(
                List.of("edit", "reload", "stats")
            );
            return matching(commands, args[1]);
        }
        // The third argument completes online player names only for subcommands that take a
        // player.
        if (args.length == 3 && (
            (args[0].equalsIgnoreCase("daily") && args[1].equalsIgnoreCase("reset")) ||
            (args[0].equalsIgnoreCase("vote") && args[1].equalsIgnoreCase("testvote")) ||
            (args[0].equalsIgnoreCase("refer") && args[1].equalsIgnoreCase("stats"))
        )) {
            List<String> players = Bukkit.getOnlinePlayers()
                .stream()
                .map(Player::getName)
                .toList();
            return matching(players, args[2]);
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix filter; an empty prefix keeps every value.
     */
    private List<String> matching(List<String> values, String prefix) {
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        return values
            .stream()
            .filter(value ->
                value.toLowerCase(Locale.ROOT).startsWith(lowerPrefix)
            )
            .toList();
    }
}
