/*
 * Each test gets a fresh server rooted in its own temporary folder, optionally writes config.yml,
 * then loads the plug-in, whose onEnable reads that file, so any config must be in place before
 * start. Commands go through Server.dispatchCommand and are judged by the sender's last message,
 * and events go through the plug-in manager. Work the plug-in queues for later only happens on an
 * explicit scheduler tick. Log records from the logger named EnchantControl are collected into
 * logged for assertions on warnings and debug lines.
 */
package com.miratro.enchantcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test loads the plug-in into the stand-in server from plugin.yml, with its own data folder,
 * and drives it through typed commands, events and ticks.
 */
class EnchantControlTest {
    /**
     * Looked up once and compared by identity (assertSame, !=) in several tests; this works
     * because getByKey returns the same object from a fixed table on every call.
     */
    private static final Enchantment SHARPNESS = Enchantment.getByKey(NamespacedKey.minecraft("sharpness"));
    private static final Enchantment SMITE = Enchantment.getByKey(NamespacedKey.minecraft("smite"));
    // With switching off, a cleaned sword is left with no enchantments.
    private static final String BLOCK_SHARPNESS = "blocked-enchantments: [sharpness]\nswitch-enchantments: false\n";

    /**
     * JUnit supplies a new empty folder per test, so no test sees config.yml written by another.
     */
    @TempDir
    File root;
    private Server server;
    /**
     * Sends the commands needing every permission; permissionsGuardEachSubcommandButNotOperators
     * shows it passes checks that a Player(false) fails. Its messages pile up over a whole test,
     * which is why helpers read only the tail.
     */
    private final Player op = new Player(true);
    /**
     * Holds raw LogRecord messages; reloadReadsTheFileAndWarnsAboutInvalidEntries compares the
     * whole list, so any extra log line in that test fails it.
     */
    private final List<String> logged = new ArrayList<>();

    @BeforeEach
    void newServer() {
        // Constructing the server also points Bukkit's static server at it, so plug-in code
        // calling Bukkit.getScheduler() reaches this test's scheduler.
        server = new Server(root);
        // Logger.getLogger by name hands back the logger earlier tests configured, so their
        // handlers are still attached.
        Logger logger = Logger.getLogger("EnchantControl");
        // Without removing them, each message would also be added to earlier tests' lists and
        // handlers would pile up test after test.
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                // getMessage is the unformatted text, so assertions must match the exact string
                // the plug-in passes to the logger.
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    private Path configFile() {
        // Server.loadPlugin places data under plugins/ plus the name from plugin.yml, so this path
        // holds only while that name is EnchantControl.
        return root.toPath().resolve("plugins/EnchantControl/config.yml");
    }

    // A null config leaves the data folder empty, so the bundled config.yml is written.
    private void start(String config) throws Exception {
        if (config != null) {
            // The temporary root starts empty, so the folders must exist before the file can be
            // written.
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Finds plugin.yml among the test class loader's resources, creates the main class and
        // runs onEnable at once.
        server.loadPlugin(getClass().getClassLoader());
    }

    private String run(Player sender, String line) {
        server.dispatchCommand(sender, line);
        // Returns only the final message; a command that sends several lines yields its last one,
        // and a sender with no messages throws IndexOutOfBoundsException.
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    private List<String> lastTwo(String line) {
        run(op, line);
        // Needs at least two messages; with smite then sharpness blocked it gives the two list
        // lines in that order.
        return op.getMessages().subList(op.getMessages().size() - 2, op.getMessages().size());
    }

    private void call(Object event) {
        // Listeners run synchronously, but tasks they schedule wait for a tick, which is how tests
        // see the before and after states.
        server.getPluginManager().callEvent(event);
    }

    private static ItemStack sword() {
        // A new object each call, so assertSame can tell an untouched item from a replaced one.
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // Unsafe add skips level checks; level 5 is also Sharpness's maximum here.
        sword.addUnsafeEnchantment(SHARPNESS, 5);
        return sword;
    }

    private static Inventory holding(ItemStack item) {
        // Nine slots with the given item in slot 0, which tests read back through
        // getContents()[0].
        Inventory inventory = new Inventory(9);
        inventory.setItem(0, item);
        return inventory;
    }

    private static void assertCleaned(ItemStack item) {
        // The item must still be a sword, neither deleted nor swapped, and with switching off
        // nothing replaces the removed Sharpness.
        assertEquals(Material.DIAMOND_SWORD, item.getType());
        assertEquals(Map.of(), item.getEnchantments());
    }

    @Test
    void startCleansPlayersAlreadyOnlineAndRegistersTheCommand() throws Exception {
        Player online = new Player(false);
        online.getInventory().setItem(0, sword());
        // The join event fires before the plug-in registers listeners, so only the sanitising in
        // onEnable can clean this player, and it does so without a tick.
        server.join(online);
        start(BLOCK_SHARPNESS);
        assertCleaned(online.getInventory().getContents()[0]);
        // The final list line is the blocked key in namespace:key form.
        assertTrue(run(op, "enchantcontrol list").endsWith(" - minecraft:sharpness"));
    }

    @Test
    void usageListsTheSubcommandsTheSenderMayUse() throws Exception {
        start(null);
        // The operator is offered all six subcommands; a sender without any permission gets only
        // the refusal line.
        assertTrue(run(op, "enchantcontrol").endsWith("Usage: /enchantcontrol block|unblock|list|reload|enable|disable"));
        assertTrue(run(new Player(false), "enchantcontrol").endsWith("You do not have permission to use any Enchant Control subcommands."));
    }

    @Test
    void blockSavesNewBlocksIntoTheBundledConfig() throws Exception {
        start(null);
        // The typed name is resolved to the key before blocking, and the reply shows the key.
        assertTrue(run(op, "enchantcontrol block curse_of_binding").endsWith("Blocked enchantment: minecraft:binding_curse"));
        // Blocking again under the key name is caught as a duplicate, so detection happens after
        // resolution.
        assertTrue(run(op, "enchantcontrol block binding_curse").endsWith("already blocked."));
        assertTrue(run(op, "enchantcontrol block nonsense").endsWith("The enchantment name is invalid."));
        String saved = Files.readString(configFile());
        // The saved file keeps switch-enchantments from the bundled config, so block rewrites the
        // whole configuration, not just the list.
        assertTrue(saved.contains("switch-enchantments: true") && saved.contains("- minecraft:binding_curse"), saved);
    }

    @Test
    void unblockResolvesLegacyNamesRefusesOthersAndSaves() throws Exception {
        // Debug output is switched on here so the resolution of DAMAGE_ALL is logged.
        start(BLOCK_SHARPNESS + "debug-enabled: true\n");
        assertTrue(run(op, "enchantcontrol unblock nonsense").endsWith("The enchantment name is invalid."));
        assertTrue(run(op, "enchantcontrol unblock minecraft:smite").endsWith("not currently blocked."));
        // DAMAGE_ALL is a legacy name; it unblocks minecraft:sharpness, leaving an empty list that
        // is saved as [].
        assertTrue(run(op, "enchantcontrol unblock DAMAGE_ALL").endsWith("Unblocked enchantment: minecraft:sharpness"));
        assertTrue(Files.readString(configFile()).contains("blocked-enchantments: []"));
        assertTrue(logged.contains("[EnchantControl DEBUG] Resolved enchantment raw='DAMAGE_ALL' -> minecraft:sharpness"), logged.toString());
    }

    @Test
    void listShowsTheBlockedKeysOrSaysThereAreNone() throws Exception {
        start(null);
        assertTrue(run(op, "enchantcontrol list").endsWith("No enchantments are currently blocked."));
        run(op, "enchantcontrol block smite");
        run(op, "enchantcontrol block sharpness");
        // Keys are listed in blocking order, smite before sharpness, not sorted, each prefixed
        // with the gray colour code.
        assertEquals(List.of("\u00a77 - minecraft:smite", "\u00a77 - minecraft:sharpness"), lastTwo("enchantcontrol list"));
    }

    @Test
    void reloadReadsTheFileAndWarnsAboutInvalidEntries() throws Exception {
        start(null);
        // Written after start, so only reload can pick it up; every other setting is absent from
        // this file.
        Files.writeString(configFile(), "blocked-enchantments: [Curse of Binding, nonsense, ' ', DAMAGE_ALL]\n");
        assertTrue(run(op, "enchantcontrol reload").endsWith("configuration reloaded."));
        // Curse of Binding (with spaces) and DAMAGE_ALL resolve; the two bad entries are dropped.
        assertEquals(List.of("\u00a77 - minecraft:binding_curse", "\u00a77 - minecraft:sharpness"), lastTwo("enchantcontrol list"));
        // Warnings follow file order, and the blank entry is logged with its single space; nothing
        // else, such as a debug line, may be logged.
        assertEquals(List.of("Invalid blocked enchantment in config: nonsense", "Invalid blocked enchantment in config:  "), logged);
    }

    @Test
    void disableSavesAndLeavesEventsAloneUntilEnabled() throws Exception {
        start(BLOCK_SHARPNESS);
        assertTrue(run(op, "enchantcontrol disable").endsWith("Blocking is now disabled."));
        assertTrue(Files.readString(configFile()).contains("blocking-enabled: false"));
        ItemStack sword = sword();
        LootGenerateEvent loot = new LootGenerateEvent(List.of(sword));
        // The same sword object is the slot item, current item and cursor.
        InventoryClickEvent click = new InventoryClickEvent(new InventoryView(holding(sword), op.getInventory()), sword, sword);
        call(loot);
        call(click);
        // Runs any task a listener might have queued, so untouched items prove nothing was
        // deferred either.
        server.getScheduler().tick();
        assertSame(sword, loot.getLoot().get(0));
        assertSame(sword, click.getCursor());

        assertTrue(run(op, "enchantcontrol enable").endsWith("Blocking is now enabled."));
        assertTrue(Files.readString(configFile()).contains("blocking-enabled: true"));
        // The very event fired earlier is fired again, now with blocking on.
        call(loot);
        assertCleaned(loot.getLoot().get(0));
    }

    @Test
    void permissionsGuardEachSubcommandButNotOperators() throws Exception {
        start(null);
        Player lister = new Player(false, "enchantcontrol.list");
        // A sender with only enchantcontrol.list is offered just list.
        assertTrue(run(lister, "enchantcontrol").endsWith("Usage: /enchantcontrol list"));
        assertTrue(run(lister, "enchantcontrol list").endsWith("No enchantments are currently blocked."));
        assertTrue(run(lister, "enchantcontrol block sharpness").endsWith("You do not have permission to use that subcommand."));
        // An unknown subcommand gets the same refusal as a forbidden one when the sender lacks
        // permission; only the operator is told it is unknown.
        assertTrue(run(lister, "enchantcontrol frob").endsWith("You do not have permission to use that subcommand."));
        assertTrue(run(op, "enchantcontrol frob").contains("Unknown subcommand."));
    }

    @Test
    void tabCompletionOffersPermittedSubcommandsAndEnchantmentNames() throws Exception {
        start(null);
        Player lister = new Player(false, "enchantcontrol.list");
        // Subcommands are filtered by the typed prefix re.
        assertEquals(List.of("reload"), server.tabComplete(op, "enchantcontrol re"));
        assertEquals(List.of("list"), server.tabComplete(lister, "enchantcontrol "));
        // The capital S still matches, and the result is alphabetical; table order would put smite
        // before silk_touch. None are blocked, so unblock completes every enchantment, not only
        // blocked ones.
        assertEquals(List.of("sharpness", "silk_touch", "smite"), server.tabComplete(op, "enchantcontrol unblock S"));
        // Without the block permission nothing is completed.
        assertEquals(List.of(), server.tabComplete(lister, "enchantcontrol block s"));
    }

    @Test
    void enchantingTableSwitchesOrRemovesBlockedOffers() throws Exception {
        start(BLOCK_SHARPNESS);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // The null third slot stands for an empty offer, which must be tolerated.
        EnchantmentOffer[] offers = {new EnchantmentOffer(SHARPNESS, 5), new EnchantmentOffer(SMITE, 5), null};
        call(new PrepareItemEnchantEvent(sword, offers));
        // With switching off, the blocked offer is removed rather than replaced.
        assertNull(offers[0]);
        assertSame(SMITE, offers[1].getEnchantment());

        Files.writeString(configFile(), "blocked-enchantments: [sharpness, smite]\n");
        // The reloaded file lacks switch-enchantments, and the replacement below shows switching
        // then happens.
        run(op, "enchantcontrol reload");
        offers[0] = new EnchantmentOffer(SHARPNESS, 5);
        call(new PrepareItemEnchantEvent(sword, offers));
        Enchantment replacement = offers[0].getEnchantment();
        // Candidates are unblocked weapon enchantments: fire_aspect, looting, unbreaking, mending
        // or vanishing_curse.
        assertTrue(replacement != SHARPNESS && replacement != SMITE && replacement.canEnchantItem(sword));
        // The offered level 5 is capped at the replacement's maximum, e.g. 2 for fire_aspect, 1
        // for mending.
        assertEquals(Math.min(5, replacement.getMaxLevel()), offers[0].getEnchantmentLevel());

        // Nothing is left for a sword once every enchantment that fits it is blocked.
        Files.writeString(configFile(), "blocked-enchantments: [sharpness, smite, fire_aspect, looting, unbreaking, mending, vanishing_curse]\n");
        run(op, "enchantcontrol reload");
        offers[2] = new EnchantmentOffer(SHARPNESS, 5);
        call(new PrepareItemEnchantEvent(sword, offers));
        // Even with switching on, an offer with no possible replacement is nulled.
        assertNull(offers[2]);
    }

    @Test
    void villagerTradeResultIsCleanedAndEveryOtherFieldKept() throws Exception {
        start(BLOCK_SHARPNESS);
        // The 7 is the maximum uses, checked first below.
        MerchantRecipe recipe = new MerchantRecipe(sword(), 7);
        recipe.setIngredients(List.of(new ItemStack(Material.BOOK)));
        recipe.setUses(3);
        recipe.setDemand(4);
        recipe.setPriceMultiplier(0.5f);
        recipe.setVillagerExperience(6);
        recipe.setExperienceReward(true);
        // Every field is set away from its default, so a rebuilt recipe that dropped one would
        // fail the comparison.
        recipe.setSpecialPrice(-2);
        recipe.setIgnoreDiscounts(true);
        VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(recipe);
        call(event);
        MerchantRecipe trade = event.getRecipe();
        assertCleaned(trade.getResult());
        // 0.5f boxes to Float, matching getPriceMultiplier's boxed value under List.equals.
        assertEquals(List.of(7, 3, 4, 0.5f, 6, true, -2, true, Material.BOOK), List.of(trade.getMaxUses(), trade.getUses(),
                trade.getDemand(), trade.getPriceMultiplier(), trade.getVillagerExperience(), trade.hasExperienceReward(),
                trade.getSpecialPrice(), trade.shouldIgnoreDiscounts(), trade.getIngredients().get(0).getType()));
    }

    @Test
    void lootLosesItemsThatDeleteItemsRemoves() throws Exception {
        start("blocked-enchantments: [sharpness]\ndelete-items: true\n");
        ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
        LootGenerateEvent event = new LootGenerateEvent(List.of(sword(), pickaxe));
        call(event);
        // The sword with a blocked enchantment is removed outright, while the unenchanted pickaxe
        // stays.
        assertEquals(List.of(pickaxe), event.getLoot());
    }

    @Test
    void switchingKeepsOtherEnchantmentsAndStoresReplacementsOnBooks() throws Exception {
        // No switch-enchantments key here, and the checks below show switching takes place.
        start("blocked-enchantments: [sharpness]\n");
        ItemStack sword = sword();
        sword.addUnsafeEnchantment(SMITE, 4);
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.addStoredEnchant(SHARPNESS, 5, true);
        book.setItemMeta(meta);
        LootGenerateEvent event = new LootGenerateEvent(List.of(sword, book));
        call(event);

        Map<Enchantment, Integer> onSword = new HashMap<>(event.getLoot().get(0).getEnchantments());
        // Smite keeps its level 4, and exactly one new enchantment takes Sharpness's place.
        assertEquals(4, onSword.remove(SMITE));
        assertEquals(1, onSword.size());
        assertTrue(onSword.keySet().iterator().next() != SHARPNESS);
        ItemStack cleanBook = event.getLoot().get(1);
        Map<Enchantment, Integer> stored = ((EnchantmentStorageMeta) cleanBook.getItemMeta()).getStoredEnchants();
        // On the book the replacement goes into stored enchantments, not onto the item itself.
        assertTrue(cleanBook.getEnchantments().isEmpty() && stored.size() == 1 && !stored.containsKey(SHARPNESS), stored.toString());
    }

    @Test
    void twoBlockedOnABookGetTwoDifferentReplacements() throws Exception {
        // Only smite and mending are allowed; were the first pick hidden from the second, twenty books
        // would make a repeated pick all but certain.
        start("blocked-enchantments: [protection, thorns, binding_curse, sharpness, fire_aspect, looting, efficiency,"
                + " fortune, silk_touch, unbreaking, vanishing_curse]\n");
        List<ItemStack> books = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
            meta.addStoredEnchant(SHARPNESS, 5, true);
            // Protection is looked up by its legacy name; both it and Sharpness are blocked, so
            // each book needs two replacements.
            meta.addStoredEnchant(Enchantment.getByName("PROTECTION_ENVIRONMENTAL"), 4, true);
            book.setItemMeta(meta);
            books.add(book);
        }
        LootGenerateEvent event = new LootGenerateEvent(books);
        call(event);
        for (ItemStack book : event.getLoot()) {
            Map<Enchantment, Integer> stored = ((EnchantmentStorageMeta) book.getItemMeta()).getStoredEnchants();
            // Set equality proves both blocked entries are gone and the two picks differ on every
            // one of the twenty books.
            assertEquals(Set.of(SMITE, Enchantment.getByName("MENDING")), stored.keySet());
        }
    }

    @Test
    void joinCleansThePlayerOnTheNextTick() throws Exception {
        start(BLOCK_SHARPNESS);
        Player player = new Player(false);
        ItemStack sword = sword();
        player.getInventory().setItem(0, sword);
        server.join(player);
        // Right after joining the slot still holds the same sword, so cleaning on join is
        // deferred.
        assertSame(sword, player.getInventory().getContents()[0]);
        server.getScheduler().tick();
        assertCleaned(player.getInventory().getContents()[0]);
    }

    @Test
    void openingAnInventoryCleansIt() throws Exception {
        start(BLOCK_SHARPNESS);
        Inventory chest = holding(sword());
        // Opening cleans the chest at once, without a tick.
        call(new InventoryOpenEvent(new InventoryView(chest, op.getInventory())));
        assertCleaned(chest.getContents()[0]);
    }

    @Test
    void clickCleansItemAndCursorThenBothHalvesOnTheNextTick() throws Exception {
        start(BLOCK_SHARPNESS);
        Inventory top = holding(sword());
        Inventory bottom = holding(sword());
        InventoryView view = new InventoryView(top, bottom);
        InventoryClickEvent cancelled = new InventoryClickEvent(view, sword(), null);
        cancelled.setCancelled(true);
        call(cancelled);
        // A cancelled click is ignored, leaving Sharpness 5 on the current item.
        assertEquals(5, cancelled.getCurrentItem().getEnchantmentLevel(SHARPNESS));

        InventoryClickEvent click = new InventoryClickEvent(view, sword(), sword());
        call(click);
        assertCleaned(click.getCurrentItem());
        assertCleaned(click.getCursor());
        // The item and cursor are cleaned during the event, but the view's slots only after a
        // tick.
        assertEquals(5, top.getContents()[0].getEnchantmentLevel(SHARPNESS));
        server.getScheduler().tick();
        assertCleaned(top.getContents()[0]);
        assertCleaned(bottom.getContents()[0]);
    }

    @Test
    void creativePickIsCleaned() throws Exception {
        start(BLOCK_SHARPNESS);
        InventoryCreativeEvent pick = new InventoryCreativeEvent(new InventoryView(new Inventory(9), op.getInventory()), sword());
        call(pick);
        // The creative pick is cleaned in place during the event.
        assertCleaned(pick.getCurrentItem());
    }

    @Test
    void dragCleansTheDraggedIntoInventoryOnTheNextTick() throws Exception {
        start(BLOCK_SHARPNESS);
        Inventory top = holding(sword());
        call(new InventoryDragEvent(new InventoryView(top, op.getInventory())));
        // A drag cleans nothing right away; the top inventory is cleaned on the next tick.
        assertEquals(5, top.getContents()[0].getEnchantmentLevel(SHARPNESS));
        server.getScheduler().tick();
        assertCleaned(top.getContents()[0]);
    }
}
