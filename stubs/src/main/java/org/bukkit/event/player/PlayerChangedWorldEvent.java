// Stand-in for the Bukkit server API: a player has moved to another world; OPS reads nothing from it.
package org.bukkit.event.player;

public class PlayerChangedWorldEvent {
}
