/*
 * Plugin entry point that wires the shared services and exposes them to the rest of the plugin
 * through accessors. On enable it writes the default config, hooks the economy and creates the
 * player repository over a "players" folder under the data folder. It then builds config-backed
 * state through reloadInternals and registers the command, both listeners and, only when
 * PlaceholderAPI is present, the placeholder expansion. Because reloadInternals replaces config
 * and streakService, callers get current values only by calling the accessors again after a
 * reload.
 */
package dev.rally;

import dev.rally.config.RallyConfig;
import dev.rally.data.PlayerRepository;
import dev.rally.editor.EditorListener;
import dev.rally.editor.RewardEditorService;
import dev.rally.integration.EconomyHook;
import dev.rally.integration.RallyExpansion;
import dev.rally.minecraft.RallyCommand;
import dev.rally.minecraft.RallyListener;
import dev.rally.service.StreakService;
import dev.rally.util.Text;

import java.io.File;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Rally extends JavaPlugin {

    private final EconomyHook economy = new EconomyHook();
    private PlayerRepository repository;
    private RewardEditorService editor;
    private RallyConfig config;
    private StreakService streakService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        economy.hook(getServer());
        // The repository must exist before reloadInternals runs, because the StreakService built
        // there takes it as an argument.
        repository = new PlayerRepository(new File(getDataFolder(), "players"));
        editor = new RewardEditorService(this);
        reloadInternals();

        RallyCommand command = new RallyCommand(this);
        PluginCommand rally = getCommand("rally");
        // The same RallyCommand instance serves as executor and tab completer; getCommand returns
        // null when "rally" is not declared in the plugin descriptor.
        rally.setExecutor(command);
        rally.setTabCompleter(command);

        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(new RallyListener(this), this);
        plugins.registerEvents(new EditorListener(this), this);
        if (plugins.getPlugin("PlaceholderAPI") != null) new RallyExpansion(this).register();
    }

    @Override
    public void onDisable() {
        // The repository is still null if enabling failed before it was created, and saving is
        // skipped in that case.
        if (repository != null) repository.saveAll();
    }

    /** Reads config.yml again and rebuilds everything that depends on it. */
    public void reloadInternals() {
        reloadConfig();
        config = new RallyConfig(getConfig());
        // A reload rebuilds StreakService with the new config but reuses the same repository and
        // economy hook, so player data already loaded stays in memory.
        streakService = new StreakService(config, repository, economy);
    }

    /** Sends the prefixed config message {@code key}, replacing each placeholder with the value after it. */
    public void send(CommandSender sender, String key, String... replacements) {
        String message = config.message(key);
        // Replacements are read as placeholder/value pairs, and the i + 1 bound drops an odd
        // trailing entry; for example ("%day%", "3", "%streak%") replaces only %day% with 3.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        // The prefix is added after substitution, so placeholders inside the prefix are not
        // replaced; a missing key contributes an empty message.
        sender.sendMessage(Text.of(config.message("prefix") + message));
    }

    /** Saves all loaded player data off the server thread. */
    public void saveAsync() {
        // saveAll walks the repository's concurrent map, which lets the write run on an async
        // scheduler thread.
        getServer().getScheduler().runTaskAsynchronously(this, repository::saveAll);
    }

    public PlayerRepository repository() {
        return repository;
    }

    public StreakService streakService() {
        return streakService;
    }

    public RallyConfig config() {
        return config;
    }

    public RewardEditorService editor() {
        return editor;
    }
}
