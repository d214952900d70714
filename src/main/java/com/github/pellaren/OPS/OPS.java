/*
 * Keeps in-game signs updated with live player information. One kind of sign shows how many
 * players are in a chosen world and on the whole server. The other kind shows whether a named
 * player is online. Creating a sign stores "x,y,z,target" in signs.yml under the sign's world
 * name, where target is a world name or "PlayerOnlineCheck:" plus a player name. Joins, quits,
 * world changes, sign creation and the protection listeners call update(), which two ticks later
 * redraws every stored sign from the templates read in onEnable and drops entries whose block is
 * no longer a sign; /opsverify prunes entries that cannot be drawn.
 */
package com.github.pellaren.OPS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin instance is also its own event listener and command executor, so all shared state
 * lives in the fields below and in the two YAML files.
 */
public class OPS extends JavaPlugin implements Listener {

    /**
     * Only used in onEnable to test whether config.yml already exists in the data folder.
     */
    private File configFile;

    /**
     * Loaded contents of signs.yml, mapping a world name to its list of "x,y,z,target" entries;
     * null until the first getCustomConfig or reloadCustomConfig call.
     */
    private FileConfiguration signs = null;
    /**
     * Set once by reloadCustomConfig and reused afterwards, so saves always go to the file that
     * was loaded.
     */
    private File signsFile = null;

    /**
     * Count-sign templates, one per sign line, with & colour codes already turned into § codes by
     * onEnable; they may hold %online%, %maxplayers%, %world% and %totalonline%.
     */
    private String[] lines = {"", "", "", ""};
    /**
     * Player-sign templates, filled the same way in onEnable; they may hold %player% plus
     * %OnlineMessage=...% and %OfflineMessage=...% markers.
     */
    private String[] playersignlines = {"", "", "", ""};

    /**
     * Re-reads signs.yml from disk on every call, so any change not yet saved is dropped; a
     * bundled signs.yml, when present, supplies default values for keys missing from the file.
     */
    public void reloadCustomConfig() {
        if (signsFile == null) {
            signsFile = new File(getDataFolder(), "signs.yml");
        }
        signs = YamlConfiguration.loadConfiguration(signsFile);

        InputStream defConfigStream = this.getResource("signs.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            signs.setDefaults(defConfig);
        }
    }

    /**
     * Loads lazily, so callers never see a null configuration.
     */
    public FileConfiguration getCustomConfig() {
        if (signs == null) {
            reloadCustomConfig();
        }
        return signs;
    }

    /**
     * Does nothing before the first load; if the write fails the error is logged and the entries
     * stay only in memory.
     */
    public void saveCustomConfig() {
        if (signs == null || signsFile == null) {
            return;
        }
        try {
            getCustomConfig().save(signsFile);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Could not save config to " + signsFile, ex);
        }
    }

    /**
     * Holds "world,x,y,z" keys of count signs whose target world is missing. A key is added on the
     * first failure so the ERROR redraw and warning happen once, and removed when the target world
     * is found again, which logs a recovery message.
     */
    List<String> alreadywarnederrors = new ArrayList<String>();

    /**
     * Schedules the full redraw on the main thread two ticks later; every call queues its own run,
     * so several events in one tick lead to several passes.
     */
    private void update() {
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            public void run() {
                // getKeys(true) includes nested keys, and each key is used directly as a world
                // name. A key that names no loaded world is skipped and kept for when it is back.
                for (String key : getCustomConfig().getKeys(true)) {
                    if (getServer().getWorld(key) == null) {
                        continue;
                    }
                    List<String> list = getCustomConfig().getStringList(key);
                    for (int i = 0; i < list.size(); i++) {

                        // An entry such as "10,64,-5,World" addresses the block at 10,64,-5 in the
                        // world named by the key.
                        Block block = getServer().getWorld(key).getBlockAt(Integer.parseInt(list.get(i).split(",")[0]), Integer.parseInt(list.get(i).split(",")[1]), Integer.parseInt(list.get(i).split(",")[2]));

                        // Entries whose fourth field holds the marker are player signs; all others
                        // are count signs whose fourth field is a world name, possibly with &
                        // codes.
                        if (!list.get(i).split(",")[3].contains("PlayerOnlineCheck:")) {
                            boolean error = true;
                            for (World w : getServer().getWorlds()) {
                                // The comparison strips & colour codes and ignores case, so a
                                // stored "&aWorld" matches a loaded world named "world".
                                if (w.getName().equalsIgnoreCase(list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", ""))) {
                                    error = false;
                                    break;
                                }
                            }
                            if (!error) {
                                if (alreadywarnederrors.contains(key + "," + block.getX() + "," + block.getY() + "," + block.getZ())) {
                                    alreadywarnederrors.remove(key + "," + block.getX() + "," + block.getY() + "," + block.getZ());
                                    getLogger().warning("The sign at " + block.getX() + "," + block.getY() + "," + block.getZ() + " works!");
                                }
                                World world = getServer().getWorld(list.get(i).split(",")[3].toLowerCase().replaceAll("&((?i)[0-9a-fk-or])", ""));

                                // Players hidden from the count: NPCs, and bypass holders when the bypass node is enabled
                                int invisible = 0;
                                for (Player p : world.getPlayers()) {
                                    // && binds tighter than ||, so NPCs are always hidden while
                                    // bypass-node holders are hidden only when UseBypassNode is
                                    // true.
                                    if (p.hasPermission("ops.bypass.normalsign") && getConfig().getBoolean("UseBypassNode") || p.hasMetadata("NPC")) {
                                        invisible++;
                                    }
                                }

                                // Loads the chunk before reading the block type and state, so
                                // signs in unloaded chunks are still checked and redrawn.
                                block.getChunk().load();
                                if (block.getType() != Material.SIGN_POST && block.getType() != Material.WALL_SIGN) {
                                    // Stepping i back makes the loop revisit this index, which now
                                    // holds the next entry after the removal.
                                    list.remove(i--);
                                } else {
                                    Sign sign = (Sign) block.getState();
                                    // Server-wide totals use the same hiding rule as the per-world
                                    // count.
                                    int totalonline = 0;
                                    int invisibleintotal = 0;
                                    for (World w : getServer().getWorlds()) {
                                        for (Player p : w.getPlayers()) {
                                            if (p.hasPermission("ops.bypass.normalsign") && getConfig().getBoolean("UseBypassNode") || p.hasMetadata("NPC")) {
                                                invisibleintotal++;
                                            }
                                        }
                                        totalonline += w.getPlayers().size();
                                    }

                                    // Worked example: 5 players in the target world, one of them
                                    // an NPC, and a server limit of 20 turn
                                    // "%online%/%maxplayers%" into "4/20"; %world% shows the
                                    // stored target with its & codes rendered as colours.
                                    sign.setLine(0, lines[0].replaceAll("%online%", world.getPlayers().size() - invisible + "").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                    sign.setLine(1, lines[1].replaceAll("%online%", world.getPlayers().size() - invisible + "").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                    sign.setLine(2, lines[2].replaceAll("%online%", world.getPlayers().size() - invisible + "").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                    sign.setLine(3, lines[3].replaceAll("%online%", world.getPlayers().size() - invisible + "").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                    // setLine only changes the BlockState snapshot; update()
                                    // writes it back to the block in the world.
                                    sign.update();
                                }
                            } else {
                                block.getChunk().load();
                                if (block.getType() != Material.SIGN_POST && block.getType() != Material.WALL_SIGN) {
                                    list.remove(i--);
                                } else {
                                    // While the key stays in the list, the sign is neither redrawn
                                    // nor logged again.
                                    if (!alreadywarnederrors.contains(key + "," + block.getX() + "," + block.getY() + "," + block.getZ())) {
                                        // Remember the failing sign so the warning is only logged once
                                        alreadywarnederrors.add(key + "," + block.getX() + "," + block.getY() + "," + block.getZ());
                                        Sign sign = (Sign) block.getState();
                                        int totalonline = 0;
                                        int invisibleintotal = 0;
                                        for (World w : getServer().getWorlds()) {
                                            for (Player p : w.getPlayers()) {
                                                if (p.hasPermission("ops.bypass.normalsign") && getConfig().getBoolean("UseBypassNode") || p.hasMetadata("NPC")) {
                                                    invisibleintotal++;
                                                }
                                            }
                                            totalonline += w.getPlayers().size();
                                        }

                                        // Same template filling as above, except %online% becomes
                                        // ERROR because the target world is not loaded.
                                        sign.setLine(0, lines[0].replaceAll("%online%", "ERROR").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                        sign.setLine(1, lines[1].replaceAll("%online%", "ERROR").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                        sign.setLine(2, lines[2].replaceAll("%online%", "ERROR").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                        sign.setLine(3, lines[3].replaceAll("%online%", "ERROR").replaceAll("%maxplayers%", getServer().getMaxPlayers() + "").replaceAll("%world%", list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", "§$1")).replaceAll("%totalonline%", totalonline - invisibleintotal + ""));
                                        sign.update();
                                        getLogger().warning("A sign at " + block.getX() + "," + block.getY() + "," + block.getZ() + " has failed!");
                                        getLogger().info("Running \"opsverify\" might fix the problem.");
                                    }
                                }
                            }

                        } else {
                            block.getChunk().load();
                            if (block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN) {
                                // The limit of 2 keeps everything after the first colon, so
                                // "PlayerOnlineCheck:&bSteve" yields "&bSteve" and a name
                                // containing a colon stays whole.
                                String playertomonitor = list.get(i).split(",")[3].split(":", 2)[1];
                                boolean online = false;
                                for (World w : getServer().getWorlds()) {
                                    for (Player p : w.getPlayers()) {
                                        // The player counts as online only if some player matches
                                        // the name ignoring case and colour codes, is not an NPC,
                                        // and is not hidden by the bypass node while UseBypassNode
                                        // is true.
                                        if (p.getName().equalsIgnoreCase(playertomonitor.replaceAll("&((?i)[0-9a-fk-or])", "")) && !p.hasMetadata("NPC") && !(getConfig().getBoolean("UseBypassNode") && p.hasPermission("ops.bypass.playersign"))) {
                                            online = true;
                                        }
                                    }
                                }

                                // [^%]* means a message cannot contain %, so
                                // "%OnlineMessage=Online%" ends at its first closing %.
                                Pattern onlinemsg = Pattern.compile("%OnlineMessage=[^%]*%");
                                Pattern offlinemsg = Pattern.compile("%OfflineMessage=[^%]*%");

                                Sign sign = (Sign) block.getState();
                                for (int linenum = 0; linenum < 4; linenum++) {
                                    // %player% shows the stored name with its & codes rendered as
                                    // colours.
                                    String line = playersignlines[linenum].replaceAll("%player%", playertomonitor.replaceAll("&((?i)[0-9a-fk-or])", "§$1"));

                                    Matcher onlinematcher = onlinemsg.matcher(line);
                                    Matcher offlinematcher = offlinemsg.matcher(line);

                                    if (online) {
                                        while (onlinematcher.find()) {
                                            // substring(15, length - 1) strips the 15-character
                                            // "%OnlineMessage=" prefix and the closing %, so the
                                            // marker is replaced by its own text; the matcher is
                                            // rebuilt because the line has changed.
                                            line = line.replaceFirst(onlinemsg.pattern(), onlinematcher.group().substring(15, onlinematcher.group().length() - 1));
                                            onlinematcher = onlinemsg.matcher(line);
                                        }
                                        // Markers of the other kind are deleted, so one line can
                                        // carry both messages and show only the one that applies.
                                        line = line.replaceAll("%OfflineMessage=[^%]*%", "");
                                    } else {
                                        while (offlinematcher.find()) {
                                            // Same as the online case, with a 16-character
                                            // "%OfflineMessage=" prefix.
                                            line = line.replaceFirst(offlinemsg.pattern(), offlinematcher.group().substring(16, offlinematcher.group().length() - 1));
                                            offlinematcher = offlinemsg.matcher(line);
                                        }
                                        line = line.replaceAll("%OnlineMessage=[^%]*%", "");
                                    }
                                    sign.setLine(linenum, line);
                                }
                                sign.update();
                            } else {
                                list.remove(i--);
                            }
                        }
                        // The list is written back and saved after each entry, so removals made
                        // above persist.
                        getCustomConfig().set(key, list);
                        saveCustomConfig();
                    }
                }
            }
        }, 2L);
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
        configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {

            // On first run the bundled config.yml is copied out and reloaded, so the reads below
            // see its values.
            this.saveDefaultConfig();
            this.reloadConfig();
        }

        // The regex turns & colour codes into § codes, e.g. "&aOnline" becomes "§aOnline"; it
        // covers 0-9, a-f and k-o plus r, in either case.
        lines[0] = getConfig().getString("Line1").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        lines[1] = getConfig().getString("Line2").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        lines[2] = getConfig().getString("Line3").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        lines[3] = getConfig().getString("Line4").replaceAll("&((?i)[0-9a-fk-or])", "§$1");

        playersignlines[0] = getConfig().getString("PlayerSignLine1").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        playersignlines[1] = getConfig().getString("PlayerSignLine2").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        playersignlines[2] = getConfig().getString("PlayerSignLine3").replaceAll("&((?i)[0-9a-fk-or])", "§$1");
        playersignlines[3] = getConfig().getString("PlayerSignLine4").replaceAll("&((?i)[0-9a-fk-or])", "§$1");

        getCommand("opsverify").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        // Draws all stored signs once at startup so they show current values.
        update();
    }

    /**
     * Only sign blocks are handled, and the first line chooses the sign kind ignoring case; other
     * signs pass through untouched.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSignChange(SignChangeEvent e) {
        if (e.getBlock().getType() == Material.SIGN_POST || e.getBlock().getType() == Material.WALL_SIGN) {
            if (e.getLine(0).equalsIgnoreCase("[OPS]") || e.getLine(0).equalsIgnoreCase("[ONLINE]")) {
                if (e.getPlayer().hasPermission("ops.allow.create.normalsign")) {
                    List<String> list = getCustomConfig().getStringList(e.getPlayer().getWorld().getName());
                    // The second line names the target world; after stripping codes and
                    // lowercasing, it must appear as "=name}" in the string form of the loaded
                    // world list, otherwise the sign falls back to the current world.
                    if (!getServer().getWorlds().toString().toLowerCase().contains("=" + e.getLine(1).toLowerCase().replaceAll("&((?i)[0-9a-fk-or])", "") + "}")) {
                        e.getPlayer().sendMessage(ChatColor.GREEN + "World specified was unavailable. Choosing current world instead.");
                        // The fallback stores the current world name with only its first letter
                        // upper case, e.g. "world_nether" becomes "World_nether"; update()
                        // compares names ignoring case, so it still resolves.
                        list.add(e.getBlock().getX() + "," + e.getBlock().getY() + "," + e.getBlock().getZ() + "," + e.getBlock().getWorld().getName().substring(0, 1).toUpperCase() + e.getBlock().getWorld().getName().substring(1).toLowerCase());
                        getCustomConfig().set(e.getBlock().getWorld().getName(), list);
                    } else {
                        // The typed name is stored as entered, keeping its & codes for display
                        // through %world%.
                        list.add(e.getBlock().getX() + "," + e.getBlock().getY() + "," + e.getBlock().getZ() + "," + e.getLine(1));
                        getCustomConfig().set(e.getBlock().getWorld().getName(), list);
                    }
                    saveCustomConfig();
                    // Because update() works two ticks later, its redraw lands after this event's
                    // typed lines are applied, so the template text replaces them.
                    update();
                    update();
                } else {
                    e.getPlayer().sendMessage(ChatColor.DARK_RED + "You do not have permission to create such a sign.");
                }
            } else if (e.getLine(0).equalsIgnoreCase("[IPO]") || e.getLine(0).equalsIgnoreCase("[IsPlayerOnline]") || e.getLine(0).equalsIgnoreCase("[isonline]") || e.getLine(0).equalsIgnoreCase("[PO]") || e.getLine(0).equalsIgnoreCase("[playeronline]") || e.getLine(0).equalsIgnoreCase("[onlineplayer]") || e.getLine(0).equalsIgnoreCase("[op]")) {
                if (e.getPlayer().hasPermission("ops.allow.create.playersign")) {
                    List<String> list = getCustomConfig().getStringList(e.getPlayer().getWorld().getName());
                    // The second line is stored as the monitored player name behind the marker;
                    // nothing checks that such a player exists.
                    list.add(e.getBlock().getX() + "," + e.getBlock().getY() + "," + e.getBlock().getZ() + ",PlayerOnlineCheck:" + e.getLine(1));
                    getCustomConfig().set(e.getBlock().getWorld().getName(), list);
                    saveCustomConfig();
                    update();
                    update();
                } else {
                    e.getPlayer().sendMessage(ChatColor.DARK_RED + "You do not have permission to create such a sign.");
                }
            }
        }
    }

    /**
     * Finds the stored entry at the broken block's coordinates and decides from the breaker's
     * permissions whether it may go.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSignBreak(BlockBreakEvent e) {
        if (e.getBlock().getType() == Material.SIGN_POST || e.getBlock().getType() == Material.WALL_SIGN) {
            List<String> list = getCustomConfig().getStringList(e.getBlock().getWorld().getName());
            for (int i = 0; i < list.size(); i++) {

                if (Integer.parseInt(list.get(i).split(",")[0]) == e.getBlock().getX()) {
                    if (Integer.parseInt(list.get(i).split(",")[1]) == e.getBlock().getY()) {
                        if (Integer.parseInt(list.get(i).split(",")[2]) == e.getBlock().getZ()) {

                            // A player sign is removed for holders of either the player-sign or
                            // the normal-sign break node; a count sign needs the normal-sign node.
                            if (list.get(i).split(",")[3].contains("PlayerOnlineCheck:") && e.getPlayer().hasPermission("ops.allow.break.playersign")) {
                                list.remove(i);
                            } else if (e.getPlayer().hasPermission("ops.allow.break.normalsign")) {
                                list.remove(i);
                            } else {
                                e.getPlayer().sendMessage(ChatColor.DARK_RED + "You are not allowed to break this sign.");

                                // Cancelling keeps the block in place, and update() redraws the
                                // sign.
                                e.setCancelled(true);
                                update();
                            }
                            break;
                        }
                    }
                }
            }
            // Saved even when no entry matched, in which case the list is unchanged.
            getCustomConfig().set(e.getBlock().getWorld().getName(), list);
            saveCustomConfig();
        }
    }

    /**
     * Any entity change to a stored sign block is cancelled and the sign redrawn; unstored signs
     * are unaffected.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSignChangedByEntity(EntityChangeBlockEvent e) {
        if (e.getBlock().getType().equals(Material.SIGN_POST) || e.getBlock().getType().equals(Material.WALL_SIGN)) {
            List<String> list = getCustomConfig().getStringList(e.getBlock().getWorld().getName());
            for (int i = 0; i < list.size(); i++) {
                if (Integer.parseInt(list.get(i).split(",")[0]) == e.getBlock().getX()) {
                    if (Integer.parseInt(list.get(i).split(",")[1]) == e.getBlock().getY()) {
                        if (Integer.parseInt(list.get(i).split(",")[2]) == e.getBlock().getZ()) {
                            e.setCancelled(true);
                            update();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Taking stored signs out of the explosion's block list keeps them while the rest of the
     * explosion goes ahead.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSignExplodedByEntity(EntityExplodeEvent e) {
        for (int c = 0; c < e.blockList().size(); c++) {
            if (e.blockList().get(c).getType().equals(Material.SIGN_POST) || e.blockList().get(c).getType().equals(Material.WALL_SIGN)) {
                List<String> list = getCustomConfig().getStringList(e.blockList().get(c).getWorld().getName());
                for (int i = 0; i < list.size(); i++) {
                    if (Integer.parseInt(list.get(i).split(",")[0]) == e.blockList().get(c).getX()) {
                        if (Integer.parseInt(list.get(i).split(",")[1]) == e.blockList().get(c).getY()) {
                            if (Integer.parseInt(list.get(i).split(",")[2]) == e.blockList().get(c).getZ()) {
                                // Stepping c back keeps the next block from being skipped after
                                // the removal; the break stops checking entries once one matches.
                                e.blockList().remove(c--);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelling physics for stored signs keeps physics updates from removing them; unstored signs
     * behave normally.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSignPhysics(BlockPhysicsEvent e) {
        if (e.getBlock().getType().equals(Material.SIGN_POST) || e.getBlock().getType().equals(Material.WALL_SIGN)) {
            List<String> list = getCustomConfig().getStringList(e.getBlock().getWorld().getName());
            for (int i = 0; i < list.size(); i++) {
                if (Integer.parseInt(list.get(i).split(",")[0]) == e.getBlock().getX()) {
                    if (Integer.parseInt(list.get(i).split(",")[1]) == e.getBlock().getY()) {
                        if (Integer.parseInt(list.get(i).split(",")[2]) == e.getBlock().getZ()) {
                            e.setCancelled(true);
                            update();
                            return;

                        }
                    }
                }
            }
        }
    }

    /**
     * Joins change the counts, so every sign is redrawn.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onJoin(PlayerJoinEvent e) {
        update();
    }

    /**
     * A world change moves a player between per-world counts.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onChange(PlayerChangedWorldEvent e) {
        update();
    }

    /**
     * The two-tick delay in update() lets the quit take effect before the counts are taken.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent e) {
        update();
    }

    /**
     * Handles /opsverify: entries whose block is no longer a sign are dropped, and count signs
     * with no loaded target world are also cleared from the world.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("opsverify")) {
            if (sender.hasPermission("ops.verify")) {
                // A block that is not a sign loses its entry. A count sign that is still a sign but
                // names no loaded world is set to air and removed. Player signs are never treated
                // as errors. Entries stored under a world that is not loaded are left as they are.
                for (String key : getCustomConfig().getKeys(true)) {
                    if (getServer().getWorld(key) == null) {
                        continue;
                    }
                    List<String> list = getCustomConfig().getStringList(key);
                    for (int i = 0; i < list.size(); i++) {
                        Block block = getServer().getWorld(key).getBlockAt(Integer.parseInt(list.get(i).split(",")[0]), Integer.parseInt(list.get(i).split(",")[1]), Integer.parseInt(list.get(i).split(",")[2]));
                        block.getChunk().load();
                        boolean error = true;
                        // Prints the fourth field of each entry to standard output.
                        System.out.println(list.get(i).split(",")[3]);
                        // Here the marker must start the field, while update() accepts it anywhere
                        // in the field.
                        if (!list.get(i).split(",")[3].startsWith("PlayerOnlineCheck:")) {
                            for (World w : getServer().getWorlds()) {
                                if (w.getName().equalsIgnoreCase(list.get(i).split(",")[3].replaceAll("&((?i)[0-9a-fk-or])", ""))) {
                                    error = false;
                                    break;
                                }
                            }
                        } else {
                            error = false;
                        }
                        if (block.getType() != Material.SIGN_POST && block.getType() != Material.WALL_SIGN) {
                            list.remove(i--);
                        } else if (error) {
                            // Besides dropping the entry, the sign block is turned to air so it
                            // disappears from the world.
                            block.setType(Material.AIR);
                            list.remove(i--);
                        }
                    }
                    getCustomConfig().set(key, list);
                    saveCustomConfig();
                }
                return true;
            }
            // Without the permission the command still returns true, so the sender gets no usage
            // message or other feedback.
            return true;
        }
        // False only for other command names, which lets the server show their usage text.
        return false;
    }
}
