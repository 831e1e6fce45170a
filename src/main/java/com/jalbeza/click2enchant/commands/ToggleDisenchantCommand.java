/*
 * Lets a player with click2enchant.disenchant flip their own disenchant setting, which the plugin
 * keeps as membership in a set of player ids. The message is chosen by reading the state back
 * after the toggle, so it always reports the new setting: "toggled-off" when the player is now in
 * the disabled set, and "toggled-on" otherwise.
 */
package com.jalbeza.click2enchant.commands;

import com.jalbeza.click2enchant.Click2Enchant;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ToggleDisenchantCommand implements CommandExecutor {

    private final Click2Enchant plugin;

    public ToggleDisenchantCommand(Click2Enchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("click2enchant.disenchant")) {
            player.sendMessage(plugin.getMessage("enchant-no-permission"));
            return true;
        }

        plugin.toggleDisenchant(player.getUniqueId());

        if (plugin.isDisenchantDisabled(player.getUniqueId())) {
            player.sendMessage(plugin.getMessage("disenchant-toggled-off"));
        } else {
            player.sendMessage(plugin.getMessage("disenchant-toggled-on"));
        }

        return true;
    }
}
