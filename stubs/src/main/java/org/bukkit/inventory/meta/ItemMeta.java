package org.bukkit.inventory.meta;

/**
 * Stand-in for the Bukkit server API: the meta of an item, copied whenever it is handed out.
 */
public class ItemMeta implements Cloneable {

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
