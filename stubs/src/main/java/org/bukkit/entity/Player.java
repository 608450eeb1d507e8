package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the Bukkit server API: a player with an inventory, an operator flag and the
 * permission nodes granted to it, who keeps the messages sent to it.
 */
public class Player implements CommandSender {
    private final Inventory inventory = new Inventory(36);
    private final List<String> messages = new ArrayList<>();
    private final boolean op;
    private final Set<String> permissions;

    public Player(boolean op, String... permissions) {
        this.op = op;
        this.permissions = Set.of(permissions);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
