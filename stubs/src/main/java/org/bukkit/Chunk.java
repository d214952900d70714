// Stand-in for the Bukkit server API: chunks are always loaded here.
package org.bukkit;

public class Chunk {
    public boolean load() {
        return true;
    }
}
