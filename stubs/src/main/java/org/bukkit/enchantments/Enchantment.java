/*
 * Holds only thirteen enchantments, whereas a real server lists every enchantment of the game, so
 * values() is shorter here and other keys or names give null.
 */
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit server API: a small table of real enchantments with their keys, legacy
 * names, maximum levels and the kinds of item they fit.
 */
public final class Enchantment {
    private static final List<Enchantment> VALUES = List.of(
            new Enchantment("protection", "PROTECTION_ENVIRONMENTAL", 4, "armour"),
            new Enchantment("thorns", "THORNS", 3, "armour"),
            new Enchantment("binding_curse", "BINDING_CURSE", 1, "armour"),
            new Enchantment("sharpness", "DAMAGE_ALL", 5, "weapon"),
            new Enchantment("smite", "DAMAGE_UNDEAD", 5, "weapon"),
            new Enchantment("fire_aspect", "FIRE_ASPECT", 2, "weapon"),
            new Enchantment("looting", "LOOT_BONUS_MOBS", 3, "weapon"),
            new Enchantment("efficiency", "DIG_SPEED", 5, "tool"),
            new Enchantment("fortune", "LOOT_BONUS_BLOCKS", 3, "tool"),
            new Enchantment("silk_touch", "SILK_TOUCH", 1, "tool"),
            new Enchantment("unbreaking", "DURABILITY", 3, "weapon", "tool", "armour"),
            new Enchantment("mending", "MENDING", 1, "weapon", "tool", "armour"),
            new Enchantment("vanishing_curse", "VANISHING_CURSE", 1, "weapon", "tool", "armour"));

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;
    private final List<String> kinds;

    private Enchantment(String key, String name, int maxLevel, String... kinds) {
        this.key = NamespacedKey.minecraft(key);
        this.name = name;
        this.maxLevel = maxLevel;
        this.kinds = List.of(kinds);
    }

    public static Enchantment[] values() {
        return VALUES.toArray(new Enchantment[0]);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return VALUES.stream().filter(enchantment -> enchantment.key.equals(key)).findFirst().orElse(null);
    }

    public static Enchantment getByName(String name) {
        return VALUES.stream().filter(enchantment -> enchantment.name.equals(name)).findFirst().orElse(null);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchantItem(ItemStack item) {
        return kinds.contains(item.getType().getKind());
    }
}
