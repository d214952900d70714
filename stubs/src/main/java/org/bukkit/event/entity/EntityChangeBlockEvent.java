// Stand-in for the Bukkit server API: an entity takes a block; uncancelled, it turns to air.
package org.bukkit.event.entity;

import org.bukkit.block.Block;

public class EntityChangeBlockEvent {
    private final Block block;
    private boolean cancelled;

    public EntityChangeBlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
