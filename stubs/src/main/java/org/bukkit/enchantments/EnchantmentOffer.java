/*
 * Holds an offer without Bukkit's cost, and unlike Bukkit checks no arguments.
 */
package org.bukkit.enchantments;

/**
 * Stand-in for the Bukkit server API: one offer of an enchanting table.
 */
public class EnchantmentOffer {
    private Enchantment enchantment;
    private int level;

    public EnchantmentOffer(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public void setEnchantment(Enchantment enchantment) {
        this.enchantment = enchantment;
    }

    public int getEnchantmentLevel() {
        return level;
    }

    public void setEnchantmentLevel(int level) {
        this.level = level;
    }
}
