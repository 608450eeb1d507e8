package org.bukkit.inventory;

/**
 * Stand-in for the Bukkit server API: a fixed number of slots, each empty or holding an item.
 */
public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }
}
