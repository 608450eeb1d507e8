/*
 * Handles the /enchantcontrol command and its tab completion. Every subcommand is gated by
 * hasPermission, where operators pass and others need the node mapped in SUBCOMMAND_PERMISSIONS. A
 * permitted subcommand is dispatched to a handler that reads or changes state through the shared
 * PluginManager instance and replies with a coloured chat message. Tab completion applies the same
 * permission filter, so a sender is only offered subcommands and enchantment names they could
 * actually run.
 */
package com.miratro.enchantcontrol.commands;

import com.miratro.enchantcontrol.managers.PluginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;

public class EnchantControlCommand implements CommandExecutor, TabCompleter {
    /**
     * The order here sets the order of subcommands in the usage text and in tab suggestions.
     */
    private static final List<String> SUBCOMMANDS = List.of("block", "unblock", "list", "reload", "enable", "disable");

    /**
     * Maps each subcommand to the permission node hasPermission checks; a name missing from this
     * map has no node, so only operators pass the check for it.
     */
    private static final Map<String, String> SUBCOMMAND_PERMISSIONS = Map.of(
            "block", "enchantcontrol.block",
            "unblock", "enchantcontrol.unblock",
            "list", "enchantcontrol.list",
            "reload", "enchantcontrol.reload",
            "enable", "enchantcontrol.enable",
            "disable", "enchantcontrol.disable"
    );

    /**
     * Always returns true, so Bukkit never prints the command's usage string itself; every error
     * is reported by a message from this class instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        PluginManager manager = PluginManager.getInstance();

        // With no arguments, lists only the subcommands the sender may run, e.g. a sender holding
        // just enchantcontrol.list sees "Usage: /enchantcontrol list".
        if (args.length == 0) {
            List<String> allowed = getAllowedSubcommands(sender);
            if (allowed.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use any Enchant Control subcommands.");
            } else {
                sender.sendMessage(ChatColor.YELLOW + "Usage: /enchantcontrol " + String.join("|", allowed));
            }
            return true;
        }

        // Lowercased with Locale.ROOT so "BLOCK" and "Block" both match, whatever the server's
        // default locale is.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // The permission check runs before dispatch, so a non-operator typing an unknown word gets
        // the permission message, while an operator reaches the default branch below.
        if (!hasPermission(sender, subcommand)) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use that subcommand.");
            return true;
        }

        switch (subcommand) {
            case "block" -> handleBlock(sender, manager, args);
            case "unblock" -> handleUnblock(sender, manager, args);
            case "list" -> handleList(sender, manager);
            case "reload" -> handleReload(sender, manager);
            case "enable" -> handleToggle(sender, manager, true);
            case "disable" -> handleToggle(sender, manager, false);
            default -> sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use block, unblock, list, reload, enable, or disable.");
        }

        return true;
    }

    /**
     * Suggests subcommands for the first argument and enchantment names for the second argument of
     * block or unblock; any other position gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            for (String subcommand : SUBCOMMANDS) {
                // Prefix match on the lowercased input, e.g. "re" yields "reload" if permitted; an
                // empty first argument matches every permitted subcommand.
                if (hasPermission(sender, subcommand) && subcommand.startsWith(prefix)) {
                    suggestions.add(subcommand);
                }
            }
            return suggestions;
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("block") || args[0].equalsIgnoreCase("unblock"))) {
            // A sender without the node for this subcommand gets no enchantment names, even though
            // the name itself was typed correctly.
            if (!hasPermission(sender, args[0].toLowerCase(Locale.ROOT))) {
                return Collections.emptyList();
            }
            return PluginManager.getInstance().getEnchantmentSuggestions(args[1]);
        }

        return Collections.emptyList();
    }

    /**
     * Operators pass every check, including for names absent from SUBCOMMAND_PERMISSIONS; everyone
     * else needs the mapped node, and an unmapped name yields false.
     */
    private boolean hasPermission(CommandSender sender, String subcommand) {
        if (sender.isOp()) {
            return true;
        }
        String permission = SUBCOMMAND_PERMISSIONS.get(subcommand);
        return permission != null && sender.hasPermission(permission);
    }

    private List<String> getAllowedSubcommands(CommandSender sender) {
        List<String> allowed = new ArrayList<>();
        for (String subcommand : SUBCOMMANDS) {
            if (hasPermission(sender, subcommand)) {
                allowed.add(subcommand);
            }
        }
        return allowed;
    }

    /**
     * Resolves the second argument through the manager's lookup, rejects unknown names and
     * enchantments that are already blocked, then adds the block; arguments after the second are
     * ignored.
     */
    private void handleBlock(CommandSender sender, PluginManager manager, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /enchantcontrol block <enchantment>");
            return;
        }

        String enchantName = args[1];
        Enchantment enchantment = manager.getEnchantment(enchantName);

        if (enchantment == null) {
            sender.sendMessage(ChatColor.RED + "Could not block enchantment: " + enchantName + ". The enchantment name is invalid.");
            return;
        }

        // Checked before adding so the sender is told the block already exists instead of getting
        // a success message for a no-op.
        if (manager.isEnchantmentBlocked(enchantment)) {
            sender.sendMessage(ChatColor.RED + "Could not block enchantment: " + enchantName + ". That enchantment is already blocked.");
            return;
        }

        manager.addBlockedEnchantment(enchantment);
        // Echoes the enchantment's namespaced key rather than the typed text, so the sender sees
        // which enchantment the lookup matched.
        sender.sendMessage(ChatColor.GREEN + "Blocked enchantment: " + enchantment.getKey());
    }

    /**
     * Mirror of handleBlock: the enchantment must resolve and must currently be blocked before it
     * is removed.
     */
    private void handleUnblock(CommandSender sender, PluginManager manager, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /enchantcontrol unblock <enchantment>");
            return;
        }

        String enchantName = args[1];
        Enchantment enchantment = manager.getEnchantment(enchantName);

        if (enchantment == null) {
            sender.sendMessage(ChatColor.RED + "Could not unblock enchantment: " + enchantName + ". The enchantment name is invalid.");
            return;
        }

        if (!manager.isEnchantmentBlocked(enchantment)) {
            sender.sendMessage(ChatColor.RED + "Could not unblock enchantment: " + enchantName + ". That enchantment is not currently blocked.");
            return;
        }

        manager.removeBlockedEnchantment(enchantment);
        sender.sendMessage(ChatColor.GREEN + "Unblocked enchantment: " + enchantment.getKey());
    }

    /**
     * Prints one line per entry of the manager's blocked list, in the order the manager returns
     * them.
     */
    private void handleList(CommandSender sender, PluginManager manager) {
        List<String> blocked = manager.getBlockedEnchantments();
        if (blocked.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No enchantments are currently blocked.");
            return;
        }
        sender.sendMessage(ChatColor.GREEN + "Blocked Enchantments:");
        blocked.forEach(entry -> sender.sendMessage(ChatColor.GRAY + " - " + entry));
    }

    private void handleReload(CommandSender sender, PluginManager manager) {
        manager.reloadConfiguration();
        sender.sendMessage(ChatColor.GREEN + "Enchant Control configuration reloaded.");
    }

    /**
     * Shared by enable and disable, which differ only in the flag passed to the manager and the
     * word used in the reply.
     */
    private void handleToggle(CommandSender sender, PluginManager manager, boolean enabled) {
        manager.setBlockingEnabled(enabled);
        sender.sendMessage(ChatColor.GREEN + "Blocking is now " + (enabled ? "enabled" : "disabled") + ".");
    }
}
