// Stands in for Paper's AsyncPlayerPreLoginEvent.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    private final UUID uniqueId;

    /**
     * There is no login result here, so nothing can disallow the login.
     */
    public AsyncPlayerPreLoginEvent(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
