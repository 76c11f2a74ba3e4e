// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event {
    private final Entity entity;
    private final boolean cancelled;

    /**
     * Cancelled is fixed here; Bukkit's event has setCancelled.
     */
    public EntityResurrectEvent(Entity entity, boolean cancelled) {
        this.entity = entity;
        this.cancelled = cancelled;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
