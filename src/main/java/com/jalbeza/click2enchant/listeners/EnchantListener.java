/*
 * Turns survival-mode inventory clicks made while carrying an item on the cursor into enchanting
 * actions, and turns a chat message into an item rename. onInventoryClick filters the click and
 * routes it by click type and the two item types to one of four handlers. Each handler checks a
 * permission, edits the cursor or slot stack in place, messages the player, and cancels the event
 * when it acts so the normal pickup or swap does not also happen. Config switches, messages and
 * per-player state (global enchant toggle, disenchant opt-out, pending rename) all come from the
 * plugin object. The chat handler defers its item change to the main server thread.
 */
package com.jalbeza.click2enchant.listeners;

import com.jalbeza.click2enchant.Click2Enchant;
import com.jalbeza.click2enchant.utils.EnchantUtils;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantListener implements Listener {
    
    /**
     * Source of every config value, message and per-player flag used here; set once in the
     * constructor.
     */
    private final Click2Enchant plugin;
    
    public EnchantListener(Click2Enchant plugin) {
        this.plugin = plugin;
    }
    
    /**
     * HIGHEST priority with ignoreCancelled means this runs after most other listeners and is
     * skipped entirely if any of them already cancelled the click.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        
        // Only handle survival mode
        if (player.getGameMode() != GameMode.SURVIVAL) {
            return;
        }
        
        // The cursor is the stack being carried and current is the stack in the clicked slot; both
        // must be real items, so clicks with an empty hand or on an empty slot are left to vanilla
        // handling.
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();
        
        if (cursor == null || current == null) return;
        if (cursor.getType() == Material.AIR || current.getType() == Material.AIR) return;
        
        // Handle different click types
        if (event.getClick() == ClickType.LEFT) {
            // Left click - apply enchanted book or combine books
            if (cursor.getType() == Material.ENCHANTED_BOOK && current.getType() == Material.ENCHANTED_BOOK) {
                // A missing key counts as enabled because of the default true; the same holds for
                // the other enable-* switches below.
                if (plugin.getConfig().getBoolean("enable-book-combining", true)) {
                    handleBookCombining(event, player, cursor, current);
                }
            } else if (cursor.getType() == Material.ENCHANTED_BOOK) {
                // Both the config switch and the plugin-wide toggle must be on; otherwise dropping
                // a book on any non-book item only sends the disabled message and the click is not
                // cancelled.
                if (plugin.getConfig().getBoolean("enable-enchanting", true) && plugin.isGlobalEnchantEnabled()) {
                    handleEnchanting(event, player, cursor, current);
                } else {
                    player.sendMessage(plugin.getMessage("enchant-disabled"));
                }
            }
        } else if (event.getClick() == ClickType.RIGHT) {
            // Right click - separate combined books or disenchant an item
            if (cursor.getType() == Material.ENCHANTED_BOOK && current.getType() == Material.ENCHANTED_BOOK) {
                if (plugin.getConfig().getBoolean("enable-book-combining", true)) {
                    handleBookSeparating(event, player, cursor, current);
                }
            } else if (current.getType() != Material.ENCHANTED_BOOK && current.getItemMeta() != null && !current.getEnchantments().isEmpty()) {
                // Right-click on an enchanted item - disenchant to book
                if (plugin.getConfig().getBoolean("enable-disenchanting", true) && !plugin.isDisenchantDisabled(player.getUniqueId())) {
                    handleDisenchanting(event, player, current);
                } else if (plugin.isDisenchantDisabled(player.getUniqueId())) {
                    // Player has disabled disenchanting
                }
            }
        }
    }
    
    /**
     * Applies each stored enchantment of the cursor book to the clicked item, skipping those that
     * canEnchant rejects, and charges XP per applied enchantment when costs are active. Example
     * with multiplier 1.0: a book with Sharpness 3 and Unbreaking 2 costs 9 and then 6 levels. One
     * book is taken from the cursor stack when at least one enchantment landed or a failure roll
     * hit.
     */
    private void handleEnchanting(InventoryClickEvent event, Player player, ItemStack book, ItemStack item) {
        // Check permission
        if (!player.hasPermission("click2enchant.enchant")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return;
        }
        
        // Book must carry stored enchantments
        if (book.getItemMeta() == null || !(book.getItemMeta() instanceof EnchantmentStorageMeta)) {
            return;
        }
        
        EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) book.getItemMeta();
        
        // Check for custom lore requirement
        if (plugin.getConfig().getBoolean("require-custom-lore", false)) {
            String requiredLore = plugin.getConfig().getString("custom-lore-text");
            // custom-lore-text has no default; hasValidLore turns & colour codes into section
            // signs and accepts the book if any lore line contains the result.
            if (!EnchantUtils.hasValidLore(book, requiredLore)) {
                return; // Not a valid custom book
            }
        }
        
        Map<Enchantment, Integer> bookEnchants = bookMeta.getStoredEnchants();
        if (bookEnchants.isEmpty()) return;
        
        // Check unsafe enchantments
        boolean useUnsafe = plugin.getConfig().getBoolean("unsafe-enchantments", false) 
                && player.hasPermission("click2enchant.unsafe");
        
        // Set once any enchantment lands; it chooses between consuming the book and the
        // incompatible message, and decides whether running out of XP part way keeps earlier
        // results.
        boolean success = false;
        
        // Process each enchantment in the book
        for (Map.Entry<Enchantment, Integer> entry : bookEnchants.entrySet()) {
            Enchantment enchant = entry.getKey();
            int level = entry.getValue();
            
            // Check if can apply
            if (!EnchantUtils.canEnchant(item, enchant, level, useUnsafe)) {
                continue;
            }
            
            // Check failure chance
            if (plugin.getConfig().getBoolean("add-failure-chance", false)) {
                int minChance = plugin.getConfig().getInt("minimum-failure-chance", 5);
                int maxChance = plugin.getConfig().getInt("maximum-failure-chance", 20);
                
                // shouldFail picks a chance uniformly between min and max percent, then rolls 0–99
                // against it; with the defaults 5 and 20 each roll fails between 5% and 20% of the
                // time.
                if (EnchantUtils.shouldFail(minChance, maxChance)) {
                    player.sendMessage(plugin.getMessage("enchant-failure"));
                    
                    // Run failure command
                    if (plugin.getConfig().getBoolean("run-command-on-failure", false)) {
                        // %player% becomes the player's name, and the command runs as the console.
                        String command = plugin.getConfig().getString("failure-command", "")
                                .replace("%player%", player.getName());
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    }
                    
                    // Consume the book even on failure
                    book.setAmount(book.getAmount() - 1);
                    // Cancelling keeps the click from also picking up or swapping the stacks.
                    event.setCancelled(true);
                    return;
                }
            }
            
            // Check XP cost
            if (plugin.getConfig().getBoolean("require-xp-costs", false) 
                    && player.hasPermission("click2enchant.costs")) {
                
                // Only players with the costs permission pay. calculateXPCost takes level × 3,
                // scales it by the multiplier, truncates to int and caps it at max-xp-cost; level
                // 5 with multiplier 1.5 gives 15 × 1.5 = 22.5, truncated to 22, below the default
                // cap of 39.
                int cost = EnchantUtils.calculateXPCost(
                        level,
                        plugin.getConfig().getDouble("xp-cost-multiplier", 1.0),
                        plugin.getConfig().getInt("max-xp-cost", 39)
                );
                
                // Experience levels are compared and deducted, not total experience points.
                if (player.getLevel() < cost) {
                    player.sendMessage(plugin.getMessage("enchant-not-enough-xp")
                            .replace("%cost%", String.valueOf(cost)));
                    // Enchantments already applied were paid for, so the book is used up as on success
                    if (success) break;
                    // Nothing has been applied yet, so no book is taken and the click stays
                    // uncancelled.
                    return;
                }
                
                player.setLevel(player.getLevel() - cost);
            }
            
            // Apply enchantment
            if (useUnsafe) {
                // Add unsafe enchantment
                ItemMeta itemMeta = item.getItemMeta();
                if (itemMeta != null) {
                    itemMeta.addEnchant(enchant, level, true);
                    item.setItemMeta(itemMeta);
                }
            } else {
                item.addUnsafeEnchantment(enchant, level);
            }
            
            success = true;
        }
        
        if (success) {
            player.sendMessage(plugin.getMessage("enchant-success"));
            
            // Run success command
            if (plugin.getConfig().getBoolean("run-command-on-success", false)) {
                String command = plugin.getConfig().getString("success-command", "")
                        .replace("%player%", player.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
            
            // Consume the book
            book.setAmount(book.getAmount() - 1);
            event.setCancelled(true);
        } else {
            // Reached when canEnchant rejected every stored enchantment; the click is not
            // cancelled.
            player.sendMessage(plugin.getMessage("enchant-incompatible"));
        }
    }
    
    /**
     * Moves every enchantment from the clicked item onto one new enchanted book added to the
     * player's inventory, keeping each level as it was.
     */
    private void handleDisenchanting(InventoryClickEvent event, Player player, ItemStack item) {
        if (!player.hasPermission("click2enchant.disenchant")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return;
        }
        
        if (item.getEnchantments().isEmpty()) {
            player.sendMessage(plugin.getMessage("disenchant-no-enchants"));
            return;
        }
        
        // Check inventory space
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(plugin.getMessage("disenchant-no-space"));
            return;
        }
        
        // Create new enchanted book with all enchantments
        ItemStack newBook = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) newBook.getItemMeta();
        
        if (bookMeta != null) {
            for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
                // true ignores level restrictions, so levels above the normal maximum carry over
                // unchanged.
                bookMeta.addStoredEnchant(entry.getKey(), entry.getValue(), true);
                item.removeEnchantment(entry.getKey());
            }
            
            newBook.setItemMeta(bookMeta);
            player.getInventory().addItem(newBook);
            player.sendMessage(plugin.getMessage("disenchant-success"));
        }
        
        // Cancelled even when the book meta is null, so once space was found the click never falls
        // through to vanilla handling.
        event.setCancelled(true);
    }
    
    /**
     * Merges the cursor book (book1) into the clicked book (book2) and takes one book from the
     * cursor stack. Example: Sharpness 3 with Sharpness 3 gives 4, Sharpness 2 with 4 gives 4, and
     * Sharpness 5 with 5 gives 6, clamped to 5 unless unsafe is allowed. Enchantments found only
     * on book1 are copied at their own level.
     */
    private void handleBookCombining(InventoryClickEvent event, Player player, ItemStack book1, ItemStack book2) {
        if (!player.hasPermission("click2enchant.combine")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return;
        }
        
        // If either book lacks storage meta the handler ends with the click uncancelled.
        if (!(book1.getItemMeta() instanceof EnchantmentStorageMeta) || 
            !(book2.getItemMeta() instanceof EnchantmentStorageMeta)) {
            return;
        }
        
        EnchantmentStorageMeta meta1 = (EnchantmentStorageMeta) book1.getItemMeta();
        EnchantmentStorageMeta meta2 = (EnchantmentStorageMeta) book2.getItemMeta();
        
        Map<Enchantment, Integer> enchants1 = meta1.getStoredEnchants();
        Map<Enchantment, Integer> enchants2 = meta2.getStoredEnchants();
        
        // Combine enchantments
        for (Map.Entry<Enchantment, Integer> entry : enchants1.entrySet()) {
            Enchantment enchant = entry.getKey();
            int level1 = entry.getValue();
            int level2 = enchants2.getOrDefault(enchant, 0);
            
            if (level2 > 0) {
                // Combine levels: equal levels go up by one, otherwise the higher one wins
                int newLevel = level1 == level2 ? level1 + 1 : Math.max(level1, level2);
                
                // Check unsafe enchantments
                boolean useUnsafe = plugin.getConfig().getBoolean("unsafe-enchantments", false) 
                        && player.hasPermission("click2enchant.unsafe");
                
                if (!useUnsafe && newLevel > enchant.getMaxLevel()) {
                    newLevel = enchant.getMaxLevel();
                }
                
                // The third argument lets a level above the normal maximum through only when
                // unsafe is allowed.
                meta2.addStoredEnchant(enchant, newLevel, useUnsafe);
            } else {
                meta2.addStoredEnchant(enchant, level1, true);
            }
        }
        
        // The edited meta has to be written back before the stack shows the change.
        book2.setItemMeta(meta2);
        book1.setAmount(book1.getAmount() - 1);
        
        player.sendMessage(plugin.getMessage("combine-success"));
        event.setCancelled(true);
    }
    
    /**
     * Splits one enchantment off the clicked book into a new single-enchantment book in the
     * player's inventory; the cursor book only triggers this and is left unchanged. The
     * enchantment taken is the first key in the stored map's iteration order.
     */
    private void handleBookSeparating(InventoryClickEvent event, Player player, ItemStack book1, ItemStack book2) {
        if (!player.hasPermission("click2enchant.combine")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return;
        }
        
        if (!(book2.getItemMeta() instanceof EnchantmentStorageMeta)) {
            return;
        }
        
        EnchantmentStorageMeta meta2 = (EnchantmentStorageMeta) book2.getItemMeta();
        Map<Enchantment, Integer> enchants2 = meta2.getStoredEnchants();
        
        if (enchants2.size() <= 1) {
            return; // Can't separate if only one enchantment
        }
        
        // Check inventory space
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(plugin.getMessage("disenchant-no-space"));
            return;
        }
        
        // Take first enchantment
        Enchantment firstEnchant = enchants2.keySet().iterator().next();
        int level = enchants2.get(firstEnchant);
        
        // Remove from original book
        meta2.removeStoredEnchant(firstEnchant);
        // Writes the shortened enchantment list back to the clicked book before the new book is
        // built.
        book2.setItemMeta(meta2);
        
        // Create new book with single enchantment
        ItemStack newBook = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta newMeta = (EnchantmentStorageMeta) newBook.getItemMeta();
        
        if (newMeta != null) {
            // true keeps the level as it was, even above the normal maximum.
            newMeta.addStoredEnchant(firstEnchant, level, true);
            newBook.setItemMeta(newMeta);
            player.getInventory().addItem(newBook);
            // The combine message is reused as the success text here.
            player.sendMessage(plugin.getMessage("combine-success"));
        }
        
        // Cancelled even when the new meta is null, matching handleDisenchanting.
        event.setCancelled(true);
    }
    
    /**
     * LOWEST priority runs this before other chat listeners, so the rename text is cancelled early
     * and not broadcast as chat.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        if (plugin.isAwaitingRename(player.getUniqueId())) {
            event.setCancelled(true);
            
            // The chat event is asynchronous, so only the text is read here and the item change is
            // scheduled on the main server thread with runTask.
            String newName = event.getMessage();
            
            // Run on main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                ItemStack item = player.getInventory().getItemInMainHand();
                // An empty main hand ends the pending rename, so the player has to start again.
                if (item.getType() == Material.AIR) {
                    player.sendMessage(plugin.getMessage("must-hold-item"));
                    plugin.removeAwaitingRename(player.getUniqueId());
                    return;
                }
                
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    // colorize is applied to the raw chat text before it becomes the display name.
                    meta.setDisplayName(plugin.colorize(newName));
                    item.setItemMeta(meta);
                    player.sendMessage(plugin.getMessage("rename-success"));
                }
                
                // The pending state is cleared after every attempt, even when the meta was null
                // and nothing was renamed.
                plugin.removeAwaitingRename(player.getUniqueId());
            });
        }
    }
}
