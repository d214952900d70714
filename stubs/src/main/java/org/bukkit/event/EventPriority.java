// Stand-in for the Bukkit server API: the one priority OPS listens at.
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
