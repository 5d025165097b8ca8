// Stands in for Paper's Location: where a player stands, with nothing Rally reads.
package org.bukkit;

public class Location {
}
