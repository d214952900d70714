// Stand-in for the Bukkit server API: a copy of a block's state; only signs carry any here.
package org.bukkit.block;

public class BlockState {
}
