package com.jalbeza.click2enchant.utils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantUtils {
    
    private static final Random random = new Random();
    
    /**
     * Check if an enchantment can be applied to an item
     */
    public static boolean canEnchant(ItemStack item, Enchantment enchant, int level, boolean allowUnsafe) {
        // Check if enchantment can be applied to item type
        if (!enchant.canEnchantItem(item)) {
            return false;
        }
        
        // Check level limits (unless unsafe enchantments enabled)
        if (!allowUnsafe && level > enchant.getMaxLevel()) {
            return false;
        }
        
        // Check for conflicts with existing enchantments
        Map<Enchantment, Integer> existingEnchants = item.getEnchantments();
        for (Enchantment existingEnchant : existingEnchants.keySet()) {
            if (existingEnchant.conflictsWith(enchant) || enchant.conflictsWith(existingEnchant)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Calculate if an enchantment application should fail
     */
    public static boolean shouldFail(int minChance, int maxChance) {
        int failureChance = random.nextInt(maxChance - minChance + 1) + minChance;
        return random.nextInt(100) < failureChance;
    }
    
    /**
     * Calculate XP cost for enchanting
     */
    public static int calculateXPCost(int enchantLevel, double multiplier, int maxCost) {
        int baseCost = enchantLevel * 3;
        int cost = (int) (baseCost * multiplier);
        return Math.min(cost, maxCost);
    }
    
    /**
     * Check if an item has a specific lore line
     */
    public static boolean hasValidLore(ItemStack item, String requiredLore) {
        if (item.getItemMeta() == null) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasLore()) {
            return false;
        }
        
        List<String> lore = meta.getLore();
        if (lore == null) {
            return false;
        }
        
        String colorizedLore = requiredLore.replace("&", "§");
        for (String line : lore) {
            if (line.contains(colorizedLore)) {
                return true;
            }
        }
        
        return false;
    }
}
