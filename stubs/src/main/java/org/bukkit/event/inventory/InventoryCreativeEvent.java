package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: a player in creative mode picks an item; as on a server,
 * it is a click too.
 */
public class InventoryCreativeEvent extends InventoryClickEvent {

    public InventoryCreativeEvent(InventoryView view, ItemStack pickedItem) {
        super(view, pickedItem, null);
    }
}
