/*
 * Cleans blocked enchantments out of items players can reach: when they join, open an inventory,
 * click, take creative-mode items or drag. Each handler returns early when blocking is disabled.
 * Otherwise it hands single items or whole inventories to the shared PluginManager. Work that must
 * see the outcome of an event is scheduled with runTask, so it runs on a later server tick after
 * the event has been applied.
 */
package com.miratro.enchantcontrol.listeners;

import com.miratro.enchantcontrol.managers.PluginManager;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }

        // Deferred to a later tick instead of sanitizing inside the join event itself.
        Bukkit.getScheduler().runTask(PluginManager.getInstance().getPlugin(), () -> PluginManager.getInstance().sanitizePlayer(event.getPlayer()));
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        if (event.getInventory() == null) {
            return;
        }
        PluginManager.getInstance().sanitizeInventory(event.getInventory());
    }

    /**
     * ignoreCancelled skips clicks that another listener has already cancelled, since those move
     * no items.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        ItemStack currentItem = event.getCurrentItem();
        ItemStack cursorItem = event.getCursor();
        boolean changed = false;

        // Both the clicked slot and the cursor are checked; a different object coming back means
        // the item was altered, and it is written into the event.
        ItemStack sanitizedCurrent = PluginManager.getInstance().sanitizeItem(currentItem);
        if (sanitizedCurrent != currentItem) {
            event.setCurrentItem(sanitizedCurrent);
            changed = true;
        }

        ItemStack sanitizedCursor = PluginManager.getInstance().sanitizeItem(cursorItem);
        if (sanitizedCursor != cursorItem) {
            event.setCursor(sanitizedCursor);
            changed = true;
        }

        // Only after a change are both inventories of the view swept, one tick later, once the
        // click has moved its items.
        if (changed) {
            Bukkit.getScheduler().runTask(PluginManager.getInstance().getPlugin(), () -> {
                Inventory top = event.getView().getTopInventory();
                Inventory bottom = event.getView().getBottomInventory();
                PluginManager.getInstance().sanitizeInventory(top);
                PluginManager.getInstance().sanitizeInventory(bottom);
            });
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryCreative(InventoryCreativeEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        ItemStack currentItem = event.getCurrentItem();
        ItemStack sanitized = PluginManager.getInstance().sanitizeItem(currentItem);
        if (sanitized != currentItem) {
            event.setCurrentItem(sanitized);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        // Dragged items land only after the event, so the sweep waits until the next tick to see
        // them.
        Bukkit.getScheduler().runTask(PluginManager.getInstance().getPlugin(), () -> PluginManager.getInstance().sanitizeInventory(event.getInventory()));
    }
}
