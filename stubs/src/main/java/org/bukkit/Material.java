// Stand-in for the Bukkit server API: the block types OPS tells apart.
package org.bukkit;

public enum Material {
    AIR, SIGN_POST, WALL_SIGN
}
