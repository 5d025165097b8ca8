// Stands in for Paper's ConsoleCommandSender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
