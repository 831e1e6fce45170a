// Stand-in for the Bukkit API: 36 slots, slot 0 in the main hand; an amount of 0 or less leaves a slot empty.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] items = new ItemStack[36];

    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    /**
     * Always slot 0 here; Bukkit uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Each stack takes a whole empty slot here; Bukkit first tops up similar stacks and splits at
     * the max stack size.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                leftovers.put(i, stacks[i]);
            } else {
                items[slot] = stacks[i];
            }
        }
        return leftovers;
    }
}
