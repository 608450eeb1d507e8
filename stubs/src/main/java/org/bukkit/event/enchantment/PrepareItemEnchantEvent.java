package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: an enchanting table prepares its offers for an item.
 */
public class PrepareItemEnchantEvent {
    private final ItemStack item;
    private final EnchantmentOffer[] offers;

    public PrepareItemEnchantEvent(ItemStack item, EnchantmentOffer[] offers) {
        this.item = item;
        this.offers = offers;
    }

    public ItemStack getItem() {
        return item;
    }

    public EnchantmentOffer[] getOffers() {
        return offers;
    }
}
