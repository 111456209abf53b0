// Stand-in for NeoForge's ExplosionEvent.
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    public static class Detonate extends ExplosionEvent {
    }
}
