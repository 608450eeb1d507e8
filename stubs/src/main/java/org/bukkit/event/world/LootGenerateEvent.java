package org.bukkit.event.world;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: loot is generated for a container or an entity.
 */
public class LootGenerateEvent {
    private List<ItemStack> loot;

    public LootGenerateEvent(List<ItemStack> loot) {
        this.loot = loot;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }

    public void setLoot(List<ItemStack> loot) {
        this.loot = loot;
    }
}
