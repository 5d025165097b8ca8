// Stands in for Paper's BukkitTask.
package org.bukkit.scheduler;

/**
 * Declares no methods, unlike Bukkit's BukkitTask, which has cancel and getTaskId.
 */
public interface BukkitTask {
}
