/*
 * Holds enchantment-blocking settings for a Bukkit plugin in one shared instance and uses them to
 * strip or replace blocked enchantments on items. initialize must run first: it stores the plugin,
 * writes the default config and loads the flags and blocked set through reloadConfiguration. Text
 * from the config or from callers is resolved by parseEnchantment, which tries several key and
 * legacy-name lookups in turn. The add and remove methods change the in-memory set and write the
 * whole list back to the config. Inventory sanitizing walks slots through sanitizeItem, which
 * works on a clone and returns the original, a changed clone, or null to delete the item.
 */
package com.miratro.enchantcontrol.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	/**
	 * Maps user-facing curse names to registry key parts after the namespace is split off, e.g.
	 * "Curse of Vanishing" normalizes to "curse_of_vanishing" and becomes "vanishing_curse".
	 */
	private static final Map<String, String> ENCHANTMENT_ALIASES = Map.ofEntries(
			Map.entry("curse_of_binding", "binding_curse"),
			Map.entry("curse_of_vanish", "vanishing_curse"),
			Map.entry("curse_of_vanishing", "vanishing_curse")
	);

	/**
	 * Created lazily by the first getInstance call and returned by every later call.
	 */
	private static PluginManager instance;
	private JavaPlugin plugin;

	private boolean blockingEnabled = true;
	private boolean deleteItems = false;
	private boolean switchEnchantments = true;
	private boolean debugEnabled = false;

	/**
	 * Insertion order is kept, so listing and saving follow config order, and repeated config
	 * entries collapse into one.
	 */
	private final Set<Enchantment> blockedEnchantments = new LinkedHashSet<>();
	private final Random random = new Random();

	private PluginManager() {}

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/**
	 * Until this runs, plugin is null and reloading, saving, setBlockingEnabled and
	 * sanitizeOnlinePlayers return without doing anything.
	 */
	public void initialize(JavaPlugin plugin) {
		this.plugin = plugin;
		plugin.saveDefaultConfig();
		reloadConfiguration();
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public boolean isBlockingEnabled() {
		return blockingEnabled;
	}

	public boolean shouldDeleteItems() {
		return deleteItems;
	}

	public boolean shouldSwitchEnchantments() {
		return switchEnchantments;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	private void logDebug(String message) {
		if (!debugEnabled || plugin == null) {
			return;
		}
		plugin.getLogger().info("[EnchantControl DEBUG] " + message);
	}

	/**
	 * Flags fall back to the given defaults when their keys are missing, and blocked entries that
	 * cannot be resolved are logged as warnings and skipped.
	 */
	public void reloadConfiguration() {
		if (plugin == null) {
			return;
		}

		plugin.reloadConfig();
		plugin.saveDefaultConfig();

		blockingEnabled = plugin.getConfig().getBoolean("blocking-enabled", true);
		deleteItems = plugin.getConfig().getBoolean("delete-items", false);
		switchEnchantments = plugin.getConfig().getBoolean("switch-enchantments", true);
		debugEnabled = plugin.getConfig().getBoolean("debug-enabled", false);

		// Cleared first so entries deleted from the file stop being blocked after a reload.
		blockedEnchantments.clear();
		List<String> blocked = plugin.getConfig().getStringList("blocked-enchantments");
		for (String raw : blocked) {
			Enchantment enchantment = parseEnchantment(raw);
			if (enchantment != null) {
				blockedEnchantments.add(enchantment);
			} else {
				plugin.getLogger().warning("Invalid blocked enchantment in config: " + raw);
			}
		}
	}

	public boolean isEnchantmentBlocked(Enchantment enchantment) {
		return enchantment != null && blockedEnchantments.contains(enchantment);
	}

	public Enchantment getEnchantment(String raw) {
		return parseEnchantment(raw);
	}

	/**
	 * Each enchantment offers its full key, its key part and its lowercased legacy name; a prefix
	 * of "min" matches every "minecraft:" key, and an empty or null prefix returns all names,
	 * deduplicated and sorted.
	 */
	public List<String> getEnchantmentSuggestions(String prefix) {
		String normalized = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
		return Arrays.stream(Enchantment.values())
			.flatMap(enchantment -> Stream.of(
				enchantment.getKey().toString(),
				enchantment.getKey().getKey(),
				enchantment.getName().toLowerCase(Locale.ROOT)
			))
			.filter(name -> normalized.isEmpty() || name.startsWith(normalized))
			.distinct()
			.sorted()
			.collect(Collectors.toList());
	}

	/**
	 * Returns false both when the text cannot be resolved and when the enchantment is already
	 * blocked.
	 */
	public boolean addBlockedEnchantment(String raw) {
        Enchantment enchantment = parseEnchantment(raw);
        if (enchantment == null) return false;
        return addBlockedEnchantment(enchantment);
    }

	public boolean addBlockedEnchantment(Enchantment enchantment) {
		if (enchantment == null) {
			return false;
		}
		// Set.add is false for an enchantment already present, so the config is not rewritten in
		// that case.
		if (!blockedEnchantments.add(enchantment)) {
			return false;
		}
		saveBlockedEnchantments();
		return true;
	}

	public boolean removeBlockedEnchantment(String raw) {
        Enchantment enchantment = parseEnchantment(raw);
        if (enchantment == null) return false;
        return removeBlockedEnchantment(enchantment);
    }

	public boolean removeBlockedEnchantment(Enchantment enchantment) {
		if (enchantment == null) {
			return false;
		}
		// Nothing is saved when the enchantment was not in the set.
		if (!blockedEnchantments.remove(enchantment)) {
			return false;
		}
		saveBlockedEnchantments();
		return true;
	}

	/**
	 * Full namespaced keys are produced, which parseEnchantment reads back on reload.
	 */
	public List<String> getBlockedEnchantments() {
		return blockedEnchantments.stream()
				.map(enchantment -> enchantment.getKey().toString())
				.collect(Collectors.toList());
	}

	/**
	 * The new value is persisted to the config at once, not only held in memory.
	 */
	public void setBlockingEnabled(boolean enabled) {
		if (plugin == null) {
			return;
		}
		blockingEnabled = enabled;
		plugin.getConfig().set("blocking-enabled", enabled);
		plugin.saveConfig();
	}

	public void sanitizeOnlinePlayers() {
		if (plugin == null) {
			return;
		}
		for (Player player : plugin.getServer().getOnlinePlayers()) {
			sanitizePlayer(player);
		}
	}

	public void sanitizePlayer(Player player) {
		if (player == null || player.getInventory() == null) {
			return;
		}
		sanitizeInventory(player.getInventory());
	}

	/**
	 * Slots are written only when sanitizeItem returns null (item deleted) or a different object;
	 * an unchanged item comes back as the same reference and is left alone.
	 */
	public void sanitizeInventory(Inventory inventory) {
		if (inventory == null) {
			return;
		}

		ItemStack[] contents = inventory.getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			ItemStack item = contents[slot];
			ItemStack sanitized = sanitizeItem(item);
			if (sanitized == null) {
				inventory.setItem(slot, null);
			} else if (sanitized != item) {
				inventory.setItem(slot, sanitized);
			}
		}
	}

	/**
	 * Returns the same reference when the item is null, air, has no meta, carries nothing blocked,
	 * or nothing changed; returns null when deleteItems is set and anything is blocked; otherwise
	 * returns a modified clone, leaving the argument unchanged.
	 */
	public ItemStack sanitizeItem(ItemStack item) {
		if (item == null || item.getType() == Material.AIR) {
			return item;
		}

		ItemStack clone = item.clone();
		ItemMeta meta = clone.getItemMeta();
		if (meta == null) {
			return item;
		}

		// Gathers blocked enchantments from both applied and stored book enchantments, so one
		// present in both is handled once.
		Set<Enchantment> blockedOnItem = new HashSet<>();

		clone.getEnchantments().keySet().stream()
				.filter(this::isEnchantmentBlocked)
				.forEach(blockedOnItem::add);

		EnchantmentStorageMeta storageMeta = null;
		if (meta instanceof EnchantmentStorageMeta storage) {
			storageMeta = storage;
			storageMeta.getStoredEnchants().keySet().stream()
					.filter(this::isEnchantmentBlocked)
					.forEach(blockedOnItem::add);
		}

		if (blockedOnItem.isEmpty()) {
			return item;
		}

		// Deletion takes precedence; the switch setting is not consulted.
		if (deleteItems) {
			return null;
		}

		boolean changed = false;
		for (Enchantment blocked : blockedOnItem) {
			// The level is read before removal and defaults to 1; a blocked level 5 replaced by an
			// enchantment whose max is 3 gives level 3 through the min below.
			int blockedLevel = 1;
			if (clone.containsEnchantment(blocked)) {
				blockedLevel = clone.getEnchantmentLevel(blocked);
			} else if (storageMeta != null && storageMeta.hasStoredEnchant(blocked)) {
				blockedLevel = storageMeta.getStoredEnchantLevel(blocked);
			}

			if (clone.containsEnchantment(blocked)) {
				clone.removeEnchantment(blocked);
				changed = true;
			}
			if (storageMeta != null && storageMeta.hasStoredEnchant(blocked)) {
				storageMeta.removeStoredEnchant(blocked);
				changed = true;
			}

			// The replacement is chosen from the clone after removal, so each pick excludes what
			// the clone already holds.
			if (switchEnchantments) {
				Enchantment replacement = getRandomAllowedEnchantment(clone, blocked);
				if (replacement != null) {
					int replacementLevel = Math.min(blockedLevel, replacement.getMaxLevel());
					// Enchanted books receive it as a stored enchantment; other items get an
					// unsafe add, which skips Bukkit's level and item checks.
					if (storageMeta != null && clone.getType() == Material.ENCHANTED_BOOK) {
						storageMeta.addStoredEnchant(replacement, replacementLevel, true);
						// Written back at once, so the next pick on this book sees this replacement.
						clone.setItemMeta(storageMeta);
					} else {
						clone.addUnsafeEnchantment(replacement, replacementLevel);
					}
					changed = true;
				}
			}
		}

		if (changed) {
			// getItemMeta hands out a copy, so stored-enchant changes only reach the clone once
			// the meta is set back.
			if (storageMeta != null) {
				clone.setItemMeta(storageMeta);
			}
			return clone;
		}
		return item;
	}

	/**
	 * Excludes every applied and stored enchantment on the item plus the blocked one, and any
	 * enchantment in the blocked set; plain and enchanted books accept any remaining enchantment,
	 * other items only those passing canEnchantItem. Returns null when nothing qualifies.
	 */
	public Enchantment getRandomAllowedEnchantment(ItemStack item, Enchantment blocked) {
		Set<Enchantment> ignored = new HashSet<>(item.getEnchantments().keySet());

		ItemMeta meta = item.getItemMeta();
		if (meta instanceof EnchantmentStorageMeta storageMeta) {
			ignored.addAll(storageMeta.getStoredEnchants().keySet());
		}

		ignored.add(blocked);

		List<Enchantment> allowed = new ArrayList<>();
		boolean isBook = item.getType() == Material.BOOK || item.getType() == Material.ENCHANTED_BOOK;

		for (Enchantment enchantment : Enchantment.values()) {
			if (isEnchantmentBlocked(enchantment) || ignored.contains(enchantment)) {
				continue;
			}
			if (isBook || enchantment.canEnchantItem(item)) {
				allowed.add(enchantment);
			}
		}

		if (allowed.isEmpty()) {
			return null;
		}

		// Each candidate has an equal chance.
		return allowed.get(random.nextInt(allowed.size()));
	}

	/**
	 * Normalizes by trimming, lowercasing and turning spaces into underscores, then tries lookups
	 * in order until one succeeds; "Curse of Binding" becomes "curse_of_binding", is aliased to
	 * "binding_curse" and looked up as "minecraft:binding_curse". Null or blank input returns
	 * null.
	 */
	private Enchantment parseEnchantment(String raw) {
		if (raw == null || raw.isBlank()) {
			return null;
		}

		String normalized = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        int colonIndex = normalized.indexOf(':');
		String namespace = "minecraft";
		String keyPart = normalized;
        boolean hasSlashInKey = false;

		// Only the first colon splits, so "a:b:c" yields namespace "a" and key part "b:c"; without
		// a colon the namespace stays "minecraft".
		if (colonIndex >= 0) {
			namespace = normalized.substring(0, colonIndex);
			keyPart = normalized.substring(colonIndex + 1);
            // A slash in the key part makes the constructor attempt below be skipped.
            hasSlashInKey = keyPart.contains("/");
		}

		keyPart = ENCHANTMENT_ALIASES.getOrDefault(keyPart, keyPart);
		String fullKey = namespace + ":" + keyPart;

		Enchantment enchantment = null;

		// A failure here is only visible in debug logging; resolution continues with the next
		// attempt.
		try {
			NamespacedKey key = NamespacedKey.fromString(fullKey);
			enchantment = Enchantment.getByKey(key);
		} catch (IllegalArgumentException ex) {
			logDebug("NamespacedKey.fromString failed for fullKey='" + fullKey + "': " + ex.getMessage());
		}

		if (enchantment == null && !hasSlashInKey) {
			try {
				NamespacedKey key = new NamespacedKey(namespace, keyPart);
				enchantment = Enchantment.getByKey(key);
			} catch (IllegalArgumentException ex) {
				logDebug("NamespacedKey constructor failed for namespace='" + namespace + "' keyPart='" + keyPart + "': " + ex.getMessage());
			}
		}

		// Tried only for the default namespace.
		if (enchantment == null && "minecraft".equals(namespace)) {
			try {
				enchantment = Enchantment.getByKey(NamespacedKey.minecraft(keyPart));
			} catch (IllegalArgumentException ignored) {}
		}

		// Legacy-name lookup on the upper-cased key part, so "damage_all" is tried as
		// "DAMAGE_ALL".
		if (enchantment == null) {
			enchantment = Enchantment.getByName(keyPart.toUpperCase(Locale.ROOT));
		}

		// The whole input, namespace included, is also tried as a legacy name.
		if (enchantment == null && normalized.contains(":")) {
			enchantment = Enchantment.getByName(normalized.toUpperCase(Locale.ROOT));
		}

		// Last resort: a linear scan over every registered enchantment.
		if (enchantment == null) {
			enchantment = findEnchantmentByKeyOrName(normalized, keyPart);
		}

		if (enchantment == null) {
			logDebug("Failed to resolve enchantment. raw='" + raw + "' normalized='" + normalized + "' namespace='" + namespace + "' keyPart='" + keyPart + "'");
			logDebug("Registered enchantments count=" + Enchantment.values().length);
			logDebug("Attempted key='" + fullKey + "' and keyPart='" + keyPart + "'");
		} else {
			logDebug("Resolved enchantment raw='" + raw + "' -> " + enchantment.getKey());
		}

		return enchantment;
	}

	/**
	 * The first match in Enchantment.values() order wins, comparing full key, key part and
	 * case-insensitive legacy name against both the normalized input and the key part.
	 */
	private Enchantment findEnchantmentByKeyOrName(String normalized, String keyPart) {
		for (Enchantment enchantment : Enchantment.values()) {
			if (enchantment == null) {
				continue;
			}
			if (enchantment.getKey().toString().equals(normalized)
					|| enchantment.getKey().getKey().equals(keyPart)
					|| enchantment.getKey().getKey().equals(normalized)
					|| enchantment.getName().equalsIgnoreCase(keyPart)
					|| enchantment.getName().equalsIgnoreCase(normalized)) {
				return enchantment;
			}
		}
		return null;
	}

	/**
	 * Replaces the config list with the current set in insertion order and writes the file; it
	 * does nothing before initialize.
	 */
	private void saveBlockedEnchantments() {
		if (plugin == null) {
			return;
		}
		plugin.getConfig().set("blocked-enchantments", getBlockedEnchantments());
		plugin.saveConfig();
	}
}
