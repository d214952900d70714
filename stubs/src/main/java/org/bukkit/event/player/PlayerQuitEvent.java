// Stand-in for the Bukkit server API: a player quits, still in the world; OPS reads nothing from it.
package org.bukkit.event.player;

public class PlayerQuitEvent {
}
