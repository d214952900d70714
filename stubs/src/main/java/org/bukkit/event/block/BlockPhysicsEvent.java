// Stand-in for the Bukkit server API: the block that holds a sign is taken away; uncancelled, the sign turns to air.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPhysicsEvent {
    private final Block block;
    private boolean cancelled;

    public BlockPhysicsEvent(Block block) {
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
