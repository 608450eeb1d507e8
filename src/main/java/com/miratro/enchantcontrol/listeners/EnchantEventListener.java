/*
 * Strips blocked enchantments from three sources: enchanting-table offers, newly acquired villager
 * trades and generated loot. Each handler first returns if the shared PluginManager reports
 * blocking disabled. Table offers are edited in place in the event's offer array. Trades and loot
 * are instead passed through the manager's sanitizeItem, and the results are swapped back into the
 * event.
 */
package com.miratro.enchantcontrol.listeners;

import com.miratro.enchantcontrol.managers.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public class EnchantEventListener implements Listener {

    @EventHandler
    public void onPrepareItemEnchant(PrepareItemEnchantEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }

        EnchantmentOffer[] offers = event.getOffers();
        if (offers == null || offers.length == 0) {
            return;
        }

        // Works by index so that a blocked offer can be cleared by writing null into the offers
        // array the event returned.
        for (int i = 0; i < offers.length; i++) {
            EnchantmentOffer offer = offers[i];
            if (offer == null) {
                continue;
            }
            Enchantment enchantment = offer.getEnchantment();
            if (!PluginManager.getInstance().isEnchantmentBlocked(enchantment)) {
                continue;
            }
            // With switching on, a blocked offer is replaced by a random allowed enchantment for
            // the item; otherwise, or if no replacement is found, the slot is emptied.
            if (PluginManager.getInstance().shouldSwitchEnchantments()) {
                ItemStack item = event.getItem();
                Enchantment replacement = PluginManager.getInstance().getRandomAllowedEnchantment(item, enchantment);
                if (replacement != null) {
                    offer.setEnchantment(replacement);
                    // Keeps the offered level but caps it at the replacement's maximum, e.g. a
                    // level 4 offer switched to an enchantment whose max level is 1 becomes level
                    // 1.
                    offer.setEnchantmentLevel(Math.min(offer.getEnchantmentLevel(), replacement.getMaxLevel()));
                } else {
                    offers[i] = null;
                }
            } else {
                offers[i] = null;
            }
        }
    }

    @EventHandler
    public void onVillagerAcquireTrade(VillagerAcquireTradeEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        MerchantRecipe recipe = event.getRecipe();
        if (recipe == null) {
            return;
        }

        ItemStack result = recipe.getResult();
        ItemStack sanitized = PluginManager.getInstance().sanitizeItem(result);
        // A null from sanitizeItem would leave the trade without an item, so it is replaced with a
        // bare stack of the same type and amount.
        if (sanitized == null) {
            sanitized = new ItemStack(result.getType(), result.getAmount());
        }

        // Reference comparison: the trade is rebuilt only when sanitizing produced a different
        // object, and getting the same object back leaves the trade as it was.
        if (sanitized != result) {
            // The new recipe is built around the sanitized result and takes every other setting
            // copied below, including uses already consumed, so only the item differs.
            MerchantRecipe newRecipe = new MerchantRecipe(sanitized, recipe.getMaxUses());
            newRecipe.setIngredients(recipe.getIngredients());
            newRecipe.setDemand(recipe.getDemand());
            newRecipe.setPriceMultiplier(recipe.getPriceMultiplier());
            newRecipe.setVillagerExperience(recipe.getVillagerExperience());
            newRecipe.setExperienceReward(recipe.hasExperienceReward());
            newRecipe.setSpecialPrice(recipe.getSpecialPrice());
            newRecipe.setIgnoreDiscounts(recipe.shouldIgnoreDiscounts());
            newRecipe.setUses(recipe.getUses());
            event.setRecipe(newRecipe);
        }
    }

    @EventHandler
    public void onLootGenerate(LootGenerateEvent event) {
        if (!PluginManager.getInstance().isBlockingEnabled()) {
            return;
        }
        List<ItemStack> loot = event.getLoot();
        if (loot == null || loot.isEmpty()) {
            return;
        }

        // Builds a fresh list instead of editing the event's list; items for which sanitizeItem
        // returns null are left out of the loot entirely.
        List<ItemStack> sanitizedLoot = new ArrayList<>(loot.size());
        for (ItemStack item : loot) {
            ItemStack sanitized = PluginManager.getInstance().sanitizeItem(item);
            if (sanitized != null) {
                sanitizedLoot.add(sanitized);
            }
        }
        event.setLoot(sanitizedLoot);
    }
}
