/*
 * Starts a rename for a player. It checks that the sender is a player, then the permission, the
 * config switch, the global runtime switch, survival mode and a held item. When every check
 * passes, it sends the prompt and marks the player as awaiting a rename. No item is changed here;
 * the command only records the pending state in the plugin.
 */
package com.jalbeza.click2enchant.commands;

import com.jalbeza.click2enchant.Click2Enchant;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RenameCommand implements CommandExecutor {

    private final Click2Enchant plugin;

    public RenameCommand(Click2Enchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("click2enchant.rename")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return true;
        }

        // Both the config switch and the runtime toggle must be on, and either one being off gives
        // the same message.
        if (!plugin.getConfig().getBoolean("enable-renaming", true)) {
            player.sendMessage(plugin.getMessage("rename-disabled"));
            return true;
        }

        if (!plugin.isGlobalRenameEnabled()) {
            player.sendMessage(plugin.getMessage("rename-disabled"));
            return true;
        }

        // Only survival is accepted; creative, adventure and spectator players are refused.
        if (player.getGameMode() != GameMode.SURVIVAL) {
            player.sendMessage(plugin.getMessage("survival-only"));
            return true;
        }

        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty main hand reports AIR.
        if (item.getType() == Material.AIR) {
            player.sendMessage(plugin.getMessage("must-hold-item"));
            return true;
        }

        player.sendMessage(plugin.getMessage("rename-prompt"));
        // The empty string only marks the player as pending; it is not a name. Running the command
        // again overwrites the entry.
        plugin.setAwaitingRename(player.getUniqueId(), "");

        return true;
    }
}
