package org.bukkit.event.entity;

import org.bukkit.inventory.MerchantRecipe;

/**
 * Stand-in for the Bukkit server API: a villager gains a new trade.
 */
public class VillagerAcquireTradeEvent {
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(MerchantRecipe recipe) {
        this.recipe = recipe;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    public void setRecipe(MerchantRecipe recipe) {
        this.recipe = recipe;
    }
}
