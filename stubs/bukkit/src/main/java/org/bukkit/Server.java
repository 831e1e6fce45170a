// Stand-in for a Minecraft server: loads the plug-ins in plugins/, lets console lines act for the console and players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<World> worlds = List.of(new World(this, "world"));
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Logger logger = logger("");

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }

    // Loads a plug-in from a jar or a classes folder holding its plugin.yml, and enables it.
    public JavaPlugin loadPlugin(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        // Enables the plug-in at once, whereas Bukkit's PluginManager.loadPlugin only loads it and
        // enabling is a separate step; a classes folder is also taken here, where Bukkit loads
        // jars.
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        // Disables plug-ins in getPlugins order, while Bukkit's plugin manager walks that list
        // backwards.
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.setEnabled(false);
        }
    }

    // Runs one console line and returns what it printed.
    public List<String> run(String line) {
        int start = output.size();
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> players.put(words[1], new Player(this, words[1]));
            case "op" -> getPlayerExact(words[1]).setOp(true);
            case "perm" -> getPlayerExact(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "gamemode" -> getPlayerExact(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "xp" -> getPlayerExact(words[1]).setLevel(Integer.parseInt(words[2]));
            case "give" -> getPlayerExact(words[1]).getInventory().addItem(new ItemStack(
                    Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "lore" -> addLore(getPlayerExact(words[1]).getInventory().getItem(Integer.parseInt(words[2])), rest(line, 3));
            case "inv" -> printInventory(getPlayerExact(words[1]));
            case "click" -> click(getPlayerExact(words[1]), ClickType.valueOf(words[2].toUpperCase(Locale.ROOT)),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            case "chat" -> chat(getPlayerExact(words[1]), rest(line, 2));
            case "as" -> dispatchCommand(getPlayerExact(words[1]), rest(line, 2));
            case "tab" -> tab(words[1].equals("console") ? console : getPlayerExact(words[1]), rest(line, 2));
            default -> dispatchCommand(console, line.strip());
        }
        return List.copyOf(output.subList(start, output.size()));
    }

    private static String rest(String line, int words) {
        return line.stripLeading().split(" +", words + 1)[words];
    }

    private void addLore(ItemStack item, String text) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.add(text.replace('&', '§'));
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    private void printInventory(Player player) {
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null) {
                print(player.getName() + " slot " + slot + ": " + item);
            }
        }
    }

    // The item in cursorSlot is on the cursor while the event runs; what the plug-ins leave of it stays in that slot.
    private void click(Player player, ClickType click, int cursorSlot, int slot) {
        PlayerInventory inventory = player.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(player, click, inventory.getItem(cursorSlot), inventory.getItem(slot));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("(click cancelled)");
        }
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print("<" + player.getName() + "> " + message);
        }
        scheduler.runPending();
    }

    private void tab(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +", -1);
        PluginCommand command = getPluginCommand(words[0]);
        List<String> completions = command == null ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (completions == null) {
            String last = words[words.length - 1];
            completions = players.keySet().stream().filter(name -> name.startsWith(last)).toList();
        }
        print(String.join(", ", completions));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        // Answers say itself with one console line; on a real server say is a built-in command
        // whose message also reaches every player.
        if (words[0].equalsIgnoreCase("say")) {
            print("[Server] " + rest(commandLine, 1));
            return true;
        }
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String label) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    // True when a loaded plugin.yml gives the permission "default: true".
    public boolean isDefaultPermission(String name) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            // Only a boolean true counts, so a default of op or not op, which Bukkit honours, is
            // read as not granted.
            if (Boolean.TRUE.equals(plugin.getDescription().getPermissions().getOrDefault(name, Map.of()).get("default"))) {
                return true;
            }
        }
        return false;
    }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    public Logger logger(String prefix) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + prefix + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public Player getPlayerExact(String name) {
        // Matches the name case-sensitively, while Bukkit's getPlayerExact ignores case.
        return players.get(name);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Logger getLogger() {
        return logger;
    }
}
