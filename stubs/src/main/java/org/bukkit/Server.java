// Stand-in for the Bukkit server API: not the Minecraft server, but a console that loads plug-ins from their
// jars by plugin.yml and reads one action a line, so that a person (or a test) acts as the players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** Plug-ins keep their data in plugins/NAME under the folder; messages and logs print to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = new CommandSender("CONSOLE", null, out);
    }

    /** Loads the plug-in jars (or class folders) named, then runs the actions read from standard input. */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out);
        for (String arg : args) {
            server.load(new File(arg));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(File file) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        URL description = loader.findResource("plugin.yml");
        if (description == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IOException("Cannot load " + file, ex);
        }
        plugin.init(this, new File(folder, "plugins/" + name), loader, logger(name), commands.keySet());
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (RuntimeException ex) {
            plugin.getLogger().log(Level.SEVERE, "Error while enabling", ex);
        }
        scheduler.runDueTasks();
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    /** Carries out one action, then runs the scheduled tasks as they come due. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "world" -> worlds.putIfAbsent(words[1].toLowerCase(), new World(words[1]));
                case "unload" -> worlds.remove(words[1].toLowerCase());
                case "join" -> join(words);
                case "quit" -> {
                    Player player = player(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent());
                    player.getWorld().players.remove(player);
                    players.remove(player.getName());
                }
                case "goto" -> {
                    Player player = player(words[1]);
                    player.getWorld().players.remove(player);
                    player.teleport(world(words[2]));
                    player.getWorld().players.add(player);
                    pluginManager.callEvent(new PlayerChangedWorldEvent());
                }
                case "sign" -> sign(player(words[1]), words, line.trim().split("\\s+", 6)[5]);
                case "break" -> {
                    Player player = player(words[1]);
                    Block block = at(player.getWorld(), words, 2);
                    BlockBreakEvent event = new BlockBreakEvent(block, player);
                    pluginManager.callEvent(event);
                    clearUnless(event.isCancelled(), block);
                }
                case "setblock" -> at(world(words[1]), words, 2).setType(Material.valueOf(words[5].toUpperCase()));
                case "physics" -> {
                    BlockPhysicsEvent event = new BlockPhysicsEvent(at(world(words[1]), words, 2));
                    pluginManager.callEvent(event);
                    clearUnless(event.isCancelled(), event.getBlock());
                }
                case "enderman" -> {
                    EntityChangeBlockEvent event = new EntityChangeBlockEvent(at(world(words[1]), words, 2));
                    pluginManager.callEvent(event);
                    clearUnless(event.isCancelled(), event.getBlock());
                }
                case "explode" -> {
                    World world = world(words[1]);
                    List<Block> blocks = new ArrayList<Block>();
                    for (int i = 2; i + 2 < words.length; i += 3) {
                        blocks.add(at(world, words, i));
                    }
                    EntityExplodeEvent event = new EntityExplodeEvent(blocks);
                    pluginManager.callEvent(event);
                    for (Block block : event.blockList()) {
                        block.setType(Material.AIR);
                    }
                }
                case "show" -> show(at(world(words[1]), words, 2));
                case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> dispatch(console, words);
            }
        } catch (RuntimeException ex) {
            out.println("Cannot do \"" + line + "\": " + ex);
        }
        scheduler.runDueTasks();
    }

    /** join NAME WORLD [PERMISSION...] [NPC]: the word NPC gives the player the "NPC" metadata. */
    private void join(String[] words) {
        World world = world(words[2]);
        Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(3, words.length));
        Set<String> metadata = new HashSet<String>();
        if (permissions.remove("NPC")) {
            metadata.add("NPC");
        }
        Player player = new Player(words[1], world, permissions, metadata, out);
        players.put(player.getName(), player);
        world.players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent());
    }

    /** The player places a sign post in their world; the lines are written to it after SignChangeEvent. */
    private void sign(Player player, String[] words, String text) {
        Block block = at(player.getWorld(), words, 2);
        block.setType(Material.SIGN_POST);
        String[] lines = Arrays.copyOf(text.split("\\|", -1), 4);
        for (int i = 0; i < 4; i++) {
            lines[i] = lines[i] == null ? "" : lines[i];
        }
        SignChangeEvent event = new SignChangeEvent(block, player, lines);
        pluginManager.callEvent(event);
        // No cancellation is checked before the lines are written, whereas Bukkit applies a sign's
        // new lines only when its SignChangeEvent is not cancelled.
        Sign sign = (Sign) block.getState();
        for (int i = 0; i < 4; i++) {
            sign.setLine(i, event.getLine(i));
        }
        sign.update();
    }

    private void clearUnless(boolean cancelled, Block block) {
        if (!cancelled) {
            block.setType(Material.AIR);
        }
    }

    private void show(Block block) {
        out.print(block.getWorld().getName() + " " + block.getX() + "," + block.getY() + "," + block.getZ() + ": " + block.getType());
        if (block.getState() instanceof Sign sign) {
            for (int i = 0; i < 4; i++) {
                out.print(" | " + sign.getLine(i));
            }
        }
        out.println();
    }

    private void dispatch(CommandSender sender, String[] words) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                try {
                    // plugin.yml's permission and usage for the command are not applied here;
                    // Bukkit refuses a sender who lacks the declared permission, and when the
                    // executor returns false it sends the usage message.
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException ex) {
                    plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + words[0] + "'", ex);
                }
                return;
            }
        }
        out.println("Unknown command: " + words[0]);
    }

    private Block at(World world, String[] words, int index) {
        return world.getBlockAt(Integer.parseInt(words[index]), Integer.parseInt(words[index + 1]), Integer.parseInt(words[index + 2]));
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** Ignores case, as the real server does. */
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase());
    }

    public List<World> getWorlds() {
        return new ArrayList<World>(worlds.values());
    }

    /** The stand-in's setting. */
    public int getMaxPlayers() {
        // Bukkit returns the max-players value the server is configured with; this console always
        // reports 20.
        return 20;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
