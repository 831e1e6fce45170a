/*
 * Lets a sender with click2enchant.admin flip the server-wide enchant switch held by the plugin,
 * which starts true when the plugin object is created. There is no player check, so the console
 * can run it too. The new state is computed from the current one, so two runs restore the original
 * value, and the message names the state just set.
 */
package com.jalbeza.click2enchant.commands;

import com.jalbeza.click2enchant.Click2Enchant;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ToggleGlobalEnchantCommand implements CommandExecutor {

    private final Click2Enchant plugin;

    public ToggleGlobalEnchantCommand(Click2Enchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("click2enchant.admin")) {
            sender.sendMessage(plugin.getMessage("enchant-no-permission"));
            return true;
        }

        boolean newState = !plugin.isGlobalEnchantEnabled();
        plugin.setGlobalEnchantEnabled(newState);

        if (newState) {
            sender.sendMessage(plugin.getMessage("global-enchant-enabled"));
        } else {
            sender.sendMessage(plugin.getMessage("global-enchant-disabled"));
        }
        return true;
    }
}
