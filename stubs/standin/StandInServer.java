// Stand-in for a Paper server: loads the plug-in named by plugin.yml, runs console lines, prints what happens.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as the server, plug-in manager, services manager, scheduler and console sender all at once,
 * and runs every event, task and command on the calling thread, whereas Paper spreads these over
 * separate objects and threads.
 */
public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler,
        ConsoleCommandSender {
    private static final String LINES = "lines: join NAME [PERMISSION...] | quit NAME | cmd NAME COMMAND... "
            + "| console COMMAND... | tab NAME COMMAND... | click NAME SLOT [shift] | chat NAME TEXT... "
            + "| hand NAME MATERIAL [AMOUNT] | cursor NAME MATERIAL [AMOUNT] [NAME...] | show NAME "
            + "| papi NAME TEXT... | stop";

    final World world = (location, item) -> {
        print("[drop] " + describe(item));
        return () -> item;
    };
    final Set<String> defaultPermissions = new HashSet<>();
    private final File root;
    private final PrintStream out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, StandInPlayer> known = new LinkedHashMap<>();
    private final List<StandInPlayer> online = new ArrayList<>();

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    /** Program arguments: Vault, PlaceholderAPI, or Name:command,command for another plug-in. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("run"), System.out);
        server.start(args);
        server.print(LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // one console line at a time
        }
        server.stop();
    }

    public void start(String... installed) throws Exception {
        Bukkit.setServer(this);
        File cache = new File(root, "usercache.txt");
        if (cache.isFile()) Files.readAllLines(cache.toPath()).forEach(this::player);
        for (String spec : installed) install(spec);
        Map<?, ?> yaml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((name, permission) -> {
                if (permission instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) {
                    defaultPermissions.add(String.valueOf(name));
                }
            });
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        enable((JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance(), description);
    }

    public void stop() throws IOException {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            plugin.setEnabled(false);
            print("[server] disabled " + plugin.getName());
        }
        Files.write(new File(root, "usercache.txt").toPath(), known.values().stream().map(StandInPlayer::getName).toList());
    }

    private void install(String spec) {
        String[] parts = spec.split(":", 2);
        Map<String, Object> installedCommands = new LinkedHashMap<>();
        if (parts.length > 1) for (String command : parts[1].split(",")) installedCommands.put(command, Map.of());
        JavaPlugin plugin = new JavaPlugin() {
        };
        enable(plugin, new PluginDescriptionFile(Map.of("name", parts[0], "version", "stand-in", "commands", installedCommands)));
        for (String command : installedCommands.keySet()) {
            plugin.getCommand(command).setExecutor((sender, cmd, label, args) -> {
                print("[" + parts[0] + "] /" + String.join(" ", label, String.join(" ", args)).strip()
                        + " run by " + sender.getName());
                return true;
            });
        }
        if (parts[0].equals("Vault")) {
            Economy economy = (player, amount) -> {
                double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
                print("[Vault] deposited " + amount + " to " + player.getName() + ", balance " + balance);
                return new EconomyResponse(amount, balance);
            };
            services.put(Economy.class, new RegisteredServiceProvider<>(economy));
        }
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
        for (Object name : description.getCommands().keySet()) {
            commands.put(String.valueOf(name).toLowerCase(Locale.ROOT), plugin.getCommand(String.valueOf(name)));
        }
        plugin.setEnabled(true);
        print("[server] enabled " + description.getName() + " " + description.getVersion());
    }

    /** Runs one console line; false on stop. */
    public boolean handle(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "console" -> dispatchCommand(this, line.strip().substring("console".length()).strip());
                case "join" -> join(words[1], rest);
                default -> {
                    StandInPlayer player = online.stream().filter(p -> p.getName().equalsIgnoreCase(words[1]))
                            .findFirst().orElse(null);
                    if (player == null) print(words[1] + " is not online");
                    else playerLine(words[0], player, rest);
                }
            }
        } catch (NumberFormatException e) {
            print("Not a number: " + e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            print(LINES);
        }
        return true;
    }

    private void join(String name, String permissions) {
        StandInPlayer player = player(name);
        if (online.contains(player)) {
            print(name + " is already online");
            return;
        }
        player.permissions = Set.copyOf(Arrays.asList(permissions.split(" ")));
        // The pre-login event fires on the calling thread and its outcome is never checked, so the
        // player always joins; Paper fires it off the main thread and refuses the login when a
        // handler disallows it.
        callEvent(new AsyncPlayerPreLoginEvent(player.getUniqueId()));
        online.add(player);
        print("[server] " + name + " joined");
        callEvent(new PlayerJoinEvent(player));
    }

    private void playerLine(String verb, StandInPlayer player, String rest) {
        String[] args = rest.split(" ", -1);
        switch (verb) {
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player));
                player.closeInventory();
                online.remove(player);
                print("[server] " + player.getName() + " left");
            }
            case "cmd" -> dispatchCommand(player, rest);
            case "tab" -> {
                PluginCommand command = commands.get(args[0].toLowerCase(Locale.ROOT));
                if (command == null) print("Unknown command: " + args[0]);
                else print("[tab] " + command.tabComplete(player, args[0], Arrays.copyOfRange(args, 1, args.length)));
            }
            case "click" -> click(player, Integer.parseInt(args[0]), args.length > 1 && args[1].equals("shift"));
            case "chat" -> {
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(rest));
                callEvent(event);
                if (!event.isCancelled()) print("[chat] <" + player.getName() + "> " + rest);
            }
            case "hand" -> {
                ItemStack hand = item(args);
                if (hand != null) player.inventory.setItem(0, hand);
            }
            case "cursor" -> {
                player.cursor = item(args);
                if (args.length > 2 && player.cursor != null) {
                    ItemMeta meta = player.cursor.getItemMeta();
                    meta.displayName(MiniMessage.miniMessage().deserialize(rest.split(" ", 3)[2]));
                    player.cursor.setItemMeta(meta);
                }
            }
            case "show" -> {
                if (player.menu != null) show(plain(player.menu.title), player.menu);
                show(player.getName() + "'s inventory", player.inventory);
            }
            case "papi" -> print(isPluginEnabled("PlaceholderAPI")
                    ? PlaceholderAPI.setPlaceholders(player, rest) : "PlaceholderAPI is not installed");
            default -> print(LINES);
        }
    }

    private ItemStack item(String[] args) {
        Material material = Material.matchMaterial(args[0]);
        if (material == null) {
            print("Unknown material: " + args[0]);
            return null;
        }
        return new ItemStack(material, args.length > 1 ? Integer.parseInt(args[1]) : 1);
    }

    private void click(StandInPlayer player, int slot, boolean shift) {
        StandInInventory top = player.menu;
        if (top == null || slot < 0 || slot >= top.getSize() + player.inventory.getSize()) {
            print(top == null ? player.getName() + " has no menu open" : "No such slot: " + slot);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(() -> top, player, slot, shift, player.cursor);
        callEvent(event);
        if (event.isCancelled()) return;
        Inventory clicked = slot < top.getSize() ? top : player.inventory;
        int index = slot < top.getSize() ? slot : slot - top.getSize();
        ItemStack taken = clicked.getItem(index);
        if (shift) {
            clicked.setItem(index, null);
            if (taken != null) (clicked == top ? player.inventory : top).addItem(taken).values()
                    .forEach(left -> clicked.setItem(index, left));
            return;
        }
        clicked.setItem(index, player.cursor);
        player.cursor = taken;
    }

    private void show(String title, Inventory inventory) {
        print(title + ":");
        Map<String, List<Integer>> slots = new LinkedHashMap<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) slots.computeIfAbsent(describe(item), key -> new ArrayList<>()).add(slot);
        }
        slots.forEach((item, at) -> print("  " + at + " " + item));
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (meta.hasDisplayName()) text.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta.lore() != null && !meta.lore().isEmpty()) {
            text.append(" ").append(meta.lore().stream().map(StandInServer::plain).toList());
        }
        if (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) text.append(" (glint)");
        return text.toString();
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    void print(String line) {
        out.println(line);
    }

    private StandInPlayer player(String name) {
        return known.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
    }

    /**
     * Handlers run in registration order with no regard to EventPriority or ignoreCancelled, and a
     * failing handler surfaces as IllegalStateException; Bukkit sorts handlers by priority, skips
     * cancelled events for handlers that ignore them, and logs handler exceptions instead of
     * passing them to the caller.
     */
    private void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a private or protected @EventHandler is never
        // registered here, while Bukkit also registers declared non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (sender == this) print("[dispatch] " + commandLine);
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The task runs immediately on the caller's thread, whereas Bukkit queues it for the next
        // server tick on the main thread.
        task.run();
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Runs synchronously on the calling thread, unlike Bukkit, which hands the task to a
        // worker thread.
        return runTask(plugin, task);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted here, whereas Bukkit rejects a size that is not a multiple of 9
        // between 9 and 54.
        return new StandInInventory(owner, size, title);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        print("[console] " + plain(message));
    }
}
