// Stands in for Paper's Event: what the server fires to listeners.
package org.bukkit.event;

public abstract class Event {
}
