package org.bukkit.command;

/**
 * Stand-in for the Bukkit server API: whoever types a command.
 */
public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String permission);
}
