package org.bukkit.inventory;

/**
 * Stand-in for the Bukkit server API: an open view, the opened inventory on top and the player's
 * own below.
 */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }
}
