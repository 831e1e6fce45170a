/*
 * Lets a sender with click2enchant.admin, including the console, flip the server-wide rename
 * switch held by the plugin, which starts true. RenameCommand refuses new renames while it is off.
 * The new state is the inverse of the current one, and the reply names that state.
 */
package com.jalbeza.click2enchant.commands;

import com.jalbeza.click2enchant.Click2Enchant;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ToggleGlobalRenameCommand implements CommandExecutor {

    private final Click2Enchant plugin;

    public ToggleGlobalRenameCommand(Click2Enchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("click2enchant.admin")) {
            sender.sendMessage(plugin.getMessage("enchant-no-permission"));
            return true;
        }

        boolean newState = !plugin.isGlobalRenameEnabled();
        plugin.setGlobalRenameEnabled(newState);

        if (newState) {
            sender.sendMessage(plugin.getMessage("global-rename-enabled"));
        } else {
            sender.sendMessage(plugin.getMessage("global-rename-disabled"));
        }
        return true;
    }
}
