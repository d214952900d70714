// Stand-in for the Bukkit server API: a player with the permissions and metadata given at join.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final Set<String> metadata;
    private World world;

    public Player(String name, World world, Set<String> permissions, Set<String> metadata, PrintStream out) {
        super(name, permissions, out);
        this.world = world;
        this.metadata = metadata;
    }

    public World getWorld() {
        return world;
    }

    public void teleport(World world) {
        this.world = world;
    }

    public boolean hasMetadata(String key) {
        return metadata.contains(key);
    }
}
