package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: a player clicks a slot, holding an item on the cursor.
 */
public class InventoryClickEvent extends InventoryEvent {
    private ItemStack currentItem;
    private ItemStack cursor;

    public InventoryClickEvent(InventoryView view, ItemStack currentItem, ItemStack cursor) {
        super(view);
        this.currentItem = currentItem;
        this.cursor = cursor;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ItemStack currentItem) {
        this.currentItem = currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }
}
