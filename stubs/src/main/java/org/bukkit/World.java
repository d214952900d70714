// Stand-in for the Bukkit server API: a loaded world, its players and its blocks.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    final List<Player> players = new ArrayList<Player>();
    private final Map<String, Block> blocks = new HashMap<String, Block>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return new ArrayList<Player>(players);
    }

    public Block getBlockAt(int x, int y, int z) {
        // Unlike a Bukkit world, every block starts as air and nothing is saved.
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
