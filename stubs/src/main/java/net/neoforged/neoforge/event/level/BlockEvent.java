// Stand-in for NeoForge's BlockEvent.
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;

public abstract class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent {
    }

    public static class EntityPlaceEvent extends BlockEvent {
    }
}
