// Stand-in for the Bukkit server API: a player joins; OPS reads nothing from it.
package org.bukkit.event.player;

public class PlayerJoinEvent {
}
