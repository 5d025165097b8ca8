// Stands in for Paper's HumanEntity: whoever clicks an inventory.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
