/*
 * End-to-end tests that start a StandInServer in a temporary folder, with the named plugins
 * installed, and drive it with console lines such as join, cmd, click, chat, show and tab. Each
 * test asserts on the text the server prints. Helpers write player YAML files before start and
 * patch config.yml. A new start replaces the server field, and stop runs after each test.
 */
package dev.rally;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.rally.service.StreakMath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs Rally's jobs on the stand-in server, through its console lines. */
class RallyTest {

    @TempDir
    Path root;
    /**
     * One buffer collects all server output; run resets it, so each call returns only what the
     * lines it ran printed.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    private String start(String... installed) throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start(installed);
        // Returns the startup output, which includes the enable line.
        return run();
    }

    /** Runs console lines and returns everything printed since the last call. */
    private String run(String... lines) {
        for (String line : lines) server.handle(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    private void editConfig(String from, String to) throws IOException {
        Path config = root.resolve("plugins/Rally/config.yml");
        // A plain text replace: if from is not found the file is left unchanged, and a later
        // assertion fails instead.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private Path playerFile(String name) throws IOException {
        // Uses the offline-mode UUID that Bukkit derives from "OfflinePlayer:" plus the name, so
        // the plugin reads this file for that player.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Files.createDirectories(root.resolve("plugins/Rally/players")).resolve(uuid + ".yml");
    }

    private void lastClaimed(String name, int streak, int daysAgo) throws IOException {
        // Writes the streak and a quoted ISO date daysAgo days before today; with no
        // highest-streak key, PlayerRepository.read sets the highest streak to this streak.
        Files.writeString(playerFile(name), "current-streak: " + streak + "\nlast-claim: '"
                + LocalDate.now().minusDays(daysAgo) + "'\n");
    }

    @AfterEach
    void stop() throws IOException {
        // The server is still null when a test failed before calling start.
        if (server != null) server.stop();
    }

    @Test
    void claimPaysOnceADayAndSurvivesARestart() throws Exception {
        assertTrue(start("Vault", "PlaceholderAPI").contains("[server] enabled Rally 1.0.0"));
        // Clicking slot 49 in the daily menu claims the reward; show prints the menu afterwards.
        String claimed = run("join Bob", "cmd Bob rally daily", "click Bob 49", "show Bob");
        assertTrue(claimed.contains("[Vault] deposited 100.0 to Bob")
                && claimed.contains("[sound Bob] minecraft:entity.player.levelup")
                && claimed.contains("You claimed the day 1 reward! Streak: 1 days.")
                && claimed.contains("[0] BREAD x16") && claimed.contains("[49] GRAY_DYE x1 \"Already claimed today\""), claimed);
        // A second claim on the same day plays the denied sound and pays nothing.
        String again = run("click Bob 49");
        assertTrue(again.contains("minecraft:entity.villager.no") && again.contains("already claimed"), again);
        assertFalse(again.contains("deposited"));

        // Ann only joins, yet the stop writes her file because saveAll saves every loaded player.
        run("join Ann");
        server.stop();
        assertTrue(Files.exists(playerFile("Ann")));
        // The restart has no Vault, and the placeholders are read from the saved data; the unknown
        // %rally_other% is left as is.
        start("PlaceholderAPI");
        assertTrue(run("join Bob", "papi Bob %rally_streak% %rally_highest% %rally_playtime_hours% %rally_can_claim% "
                + "%rally_next_day% %rally_other%").endsWith("1 1 0 false 1 %rally_other%\n"));
    }

    @Test
    void helpAndMenuDependOnSenderAndPermissions() throws Exception {
        // Only RallyVote is installed, so help lists vote but not refer.
        start("RallyVote:vote,votes,encore");
        String admin = run("console rally");
        assertTrue(admin.contains("/rally daily edit") && admin.contains("/rally vote —") && !admin.contains("/rally refer"));
        String player = run("join Bob", "cmd Bob rally unknown");
        // A player without admin rights sees /rally daily but not the edit line.
        assertTrue(player.contains("/rally daily —") && !player.contains("/rally daily edit"));

        assertTrue(run("console rally daily").contains("Only players can open daily rewards."));
        String menu = run("cmd Bob rally daily", "show Bob");
        assertTrue(menu.contains("[10] BREAD x1 \"Day 1\"") && menu.contains("Click the button below.] (glint)")
                && menu.contains("[12] DIAMOND x1 \"Day 3\""), menu);
        // The -rally.daily.use option on join takes that permission away, so the menu is refused.
        assertTrue(run("join Eve -rally.daily.use", "cmd Eve rally daily").contains("You do not have permission"));
    }

    @Test
    void streakContinuesInsideTheWindowCyclesAndResetsOutsideIt() throws Exception {
        // Bob claimed 1 day ago with streak 2, Ann 2 days ago with streak 3, and Cid 3 days ago
        // with streak 7.
        lastClaimed("Bob", 2, 1);
        lastClaimed("Ann", 3, 2);
        lastClaimed("Cid", 7, 3);
        start();
        editConfig("command: ''", "command: 'eco give %player% %monney%'");
        // Bob lacks the reload permission, while the console has it.
        assertTrue(run("join Bob", "cmd Bob rally daily reload").contains("You do not have permission"));
        assertTrue(run("console rally daily reload").contains("Rally configuration reloaded."));

        String day3 = run("cmd Bob rally daily", "click Bob 49", "show Bob");
        // Bob's claim continues his streak to 3 and pays day 3, with the money command dispatched
        // through the console.
        assertTrue(day3.contains("[dispatch] eco give Bob 500") && day3.contains("[dispatch] xp add Bob 100 points")
                && day3.contains("day 3 reward! Streak: 3") && day3.contains("DIAMOND x3"), day3);
        // Ann's streak continues to 4 but pays the day 1 reward, so the reward days wrap; Cid is
        // outside the window and restarts at 1.
        assertTrue(run("join Ann", "cmd Ann rally daily", "click Ann 49").contains("day 1 reward! Streak: 4"));
        assertTrue(run("join Cid", "cmd Cid rally daily", "click Cid 49").contains("day 1 reward! Streak: 1"));
    }

    @Test
    void itemsThatDoNotFitAreDropped() throws Exception {
        start();
        // Forty swords do not stack, so an empty 36-slot main inventory takes 36 and the remaining
        // 4 are dropped.
        editConfig("material: BREAD\n        amount: 16", "material: DIAMOND_SWORD\n        amount: 40");
        String claimed = run("console rally daily reload", "join Bob", "cmd Bob rally daily", "click Bob 49");
        assertTrue(claimed.contains("[drop] DIAMOND_SWORD x4") && claimed.contains("4 items were dropped"), claimed);
    }

    @Test
    void milestonesArePaidOnceWhenTheirHoursAreReached() throws Exception {
        // 36000 seconds is 10 hours, and join pays every milestone reached by then.
        Files.writeString(playerFile("Bob"), "playtime-seconds: 36000\n");
        start("Vault");
        String joined = run("join Bob");
        assertTrue(joined.contains("deposited 100.0") && joined.contains("deposited 1000.0")
                && joined.contains("[dispatch] xp add Bob 500 points"), joined);
        run("quit Bob");
        server.stop();
        start("Vault");
        // After a restart nothing is paid again, because the paid hours were saved.
        assertFalse(run("join Bob", "cmd Bob rally daily").contains("deposited"));
    }

    @Test
    void resetClearsAStreakAndExplainsMistakes() throws Exception {
        // Bob claimed today, holding a streak of 5.
        lastClaimed("Bob", 5, 0);
        start();
        assertTrue(run("console rally daily reset").contains("Usage: /rally daily reset <player>"));
        assertTrue(run("console rally daily reset Nobody").contains("Unknown player: Nobody"));
        assertTrue(run("join Bob", "console rally daily reset Bob").contains("Reset streak for Bob."));
        String saved = Files.readString(playerFile("Bob"));
        // The reset saves a streak of 0 and no last-claim key, since a null value is not written
        // to YAML.
        assertTrue(saved.contains("current-streak: 0") && !saved.contains("last-claim"), saved);
    }

    @Test
    void editorSavesAnAddedDayToConfigAndTheMenuShowsItAfterReload() throws Exception {
        start("Vault");
        // 46 is the add-daily button and 3 is the new fourth entry's slot after three existing
        // days; 27 is the first milestone, where "lots" is rejected and 12.5 accepted; 49 in the
        // editor saves.
        String printed = run("join Admin op", "cmd Admin rally daily edit", "click Admin 46", "click Admin 3",
                "click Admin 21", "chat Admin <red>Lucky Day", "click Admin 25", "chat Admin say hi %player%",
                "click Admin 32", "click Admin 33", "click Admin 29", "click Admin 30", "click Admin 33",
                "click Admin 23", "hand Admin DIAMOND 3", "click Admin 54 shift", "cursor Admin EMERALD 5 <green>Shiny",
                "click Admin 0", "click Admin 49", "click Admin 45", "click Admin 27", "click Admin 35",
                "chat Admin lots", "click Admin 35", "chat Admin 12.5", "click Admin 45", "click Admin 49",
                "console rally daily reload", "cmd Admin rally daily", "show Admin");
        assertTrue(printed.contains("Not a number: lots") && printed.contains("Rewards saved")
                && printed.contains("[0] DIAMOND x3")
                && printed.contains("[13] EMERALD x1 \"Lucky Day\" [Reward contents, + $10, + 5× Shiny, + 1 additional"), printed);
        String config = Files.readString(root.resolve("plugins/Rally/config.yml"));
        // Checks the saved YAML layout of the new day, its item entry and the first milestone's
        // money.
        assertTrue(config.contains("- day: 4\n  name: <red>Lucky Day\n  icon: CHEST\n  money: 10\n  commands:\n  - say hi %player%")
                && config.contains("type: EMERALD\n    amount: 5\n    display-name: <green>Shiny")
                && config.contains("- hours: 1\n  name: <white>1 Hour Played\n  icon: CHEST\n  money: 12.5"), config);
    }

    @Test
    void voteAndReferAreForwardedToTheirPlugins() throws Exception {
        // RallyRefer is installed with the commands vouch and vouchadmin; RallyVote is not
        // installed.
        start("RallyRefer:vouch,vouchadmin");
        assertTrue(run("join Bob", "cmd Bob rally vote").contains("RallyVote is not installed or enabled."));
        // A name after refer is passed to the first command, while stats goes to the second.
        assertTrue(run("cmd Bob rally refer Ann").contains("[RallyRefer] /vouch Ann run by Bob"));
        assertTrue(run("cmd Bob rally refer stats").contains("[RallyRefer] /vouchadmin stats run by Bob"));
        server.stop();
        start("RallyVote:vote,votes,encore");
        // After a restart with RallyVote, stats maps to /votes and party goes to /encore with its
        // arguments.
        assertTrue(run("join Bob", "cmd Bob rally vote stats").contains("[RallyVote] /votes run by Bob"));
        assertTrue(run("cmd Bob rally vote party now").contains("[RallyVote] /encore party now run by Bob"));
        // An unknown vote subcommand prints the usage line.
        assertTrue(run("cmd Bob rally vote bogus").contains("Usage: /rally vote [stats|edit|reload|testvote|party]"));
    }

    @Test
    void tabCompletesSectionsAdminWordsAndPlayers() throws Exception {
        start("RallyVote:vote,votes,encore");
        // Bob is offered only the sections, without any admin words.
        assertTrue(run("join Admin op", "join Bob", "tab Bob rally ").contains("[tab] [daily, vote]"));
        assertTrue(run("tab Bob rally daily ").contains("[tab] []"));
        // Admin words are filtered by the typed prefix "re", and the reset argument completes
        // online player names.
        assertTrue(run("tab Admin rally daily re").contains("[tab] [reload, reset]"));
        assertTrue(run("tab Admin rally daily reset B").contains("[tab] [Bob]"));
        assertTrue(run("tab Admin rally vote ").contains("[tab] [stats, edit, reload, testvote, party]"));
    }

    @Test
    void streakMathSelfCheckPasses() {
        // Runs StreakMath's own checks; the test passes when main returns without throwing.
        StreakMath.main(new String[0]);
    }
}
