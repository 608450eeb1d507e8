package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bukkit server API: a villager's trade, its result and the terms it is sold on.
 */
public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private int demand;
    private int specialPrice;
    private int villagerExperience;
    private float priceMultiplier;
    private boolean experienceReward;
    private boolean ignoreDiscounts;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public List<ItemStack> getIngredients() {
        // Only the list is copied here, so the items are shared with the recipe; Bukkit returns
        // clones of each ingredient.
        return new ArrayList<>(ingredients);
    }

    public void setIngredients(List<ItemStack> ingredients) {
        // Any number of ingredients is kept here, uncloned; Bukkit clones each one and rejects
        // more than two.
        this.ingredients = new ArrayList<>(ingredients);
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    public void setVillagerExperience(int villagerExperience) {
        this.villagerExperience = villagerExperience;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public void setPriceMultiplier(float priceMultiplier) {
        this.priceMultiplier = priceMultiplier;
    }

    public boolean hasExperienceReward() {
        return experienceReward;
    }

    public void setExperienceReward(boolean experienceReward) {
        this.experienceReward = experienceReward;
    }

    public boolean shouldIgnoreDiscounts() {
        return ignoreDiscounts;
    }

    public void setIgnoreDiscounts(boolean ignoreDiscounts) {
        this.ignoreDiscounts = ignoreDiscounts;
    }
}
