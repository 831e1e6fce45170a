/*
 * Handles /click2enchant. The givebook subcommand has its own permission check, and every other
 * subcommand needs click2enchant.admin. givebook turns the argument tokens into BookEnchantFactory
 * requests and builds the book in the target's world. It then reports each rejected name, gives
 * the book and drops at the target's feet whatever does not fit. Tab completion offers subcommand
 * names first, then online player names, then enchantment suggestions from the factory for the
 * sender's world.
 */
package com.jalbeza.click2enchant.commands;

import com.jalbeza.click2enchant.Click2Enchant;
import com.jalbeza.click2enchant.utils.BookEnchantFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Click2EnchantCommand implements CommandExecutor, TabCompleter {

    private final Click2Enchant plugin;

    public Click2EnchantCommand(Click2Enchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // givebook is routed before the admin check so that a sender with only
        // click2enchant.givebook can still use it.
        if (args.length > 0 && args[0].equalsIgnoreCase("givebook")) {
            giveBook(sender, args);
            return true;
        }

        if (!sender.hasPermission("click2enchant.admin")) {
            sender.sendMessage(plugin.getMessage("enchant-no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadConfig();
            sender.sendMessage(plugin.getMessage("reload-success"));
            return true;
        }

        if (args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("ver")) {
            sender.sendMessage("§aClick2Enchant §7v" + plugin.getDescription().getVersion());
            sender.sendMessage("§7By " + String.join(", ", plugin.getDescription().getAuthors()));
            return true;
        }

        // An unrecognised subcommand shows help and returns true, so Bukkit never prints the
        // plugin.yml usage line.
        sendHelp(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            return filter(args[0], List.of("givebook", "reload", "help", "version"));
        }
        // For subcommands other than givebook, or when the sender lacks permission, an empty list
        // suppresses all suggestions.
        if (args[0].equalsIgnoreCase("givebook") && canGiveBook(sender)) {
            if (args.length == 2) {
                // Returning null makes Bukkit fall back to its default completion, which lists
                // online player names for the target argument.
                return null;
            }
            // The console has no world of its own, so suggestions are taken from the first loaded
            // world.
            World world = sender instanceof Player p ? p.getWorld() : Bukkit.getWorlds().getFirst();
            // Only the last argument is completed. A trailing ":level" is stripped first, so
            // "minecraft:sharpness:3" is matched as "minecraft:sharpness", while "minecraft:sh" is
            // left unchanged so namespaced names still complete.
            return filter(enchantToken(args[args.length - 1]), BookEnchantFactory.suggestions(world));
        }
        return List.of();
    }

    private void giveBook(CommandSender sender, String[] args) {
        if (!canGiveBook(sender)) {
            sender.sendMessage(plugin.getMessage("enchant-no-permission"));
            return;
        }
        // At least a player name and one enchantment token are needed.
        if (args.length < 3) {
            sender.sendMessage(plugin.colorize(
                    plugin.getConfig().getString("messages.givebook-usage", "&eUsage: /c2e givebook <player> <enchant[:level]>...")));
            return;
        }

        // Only an online player whose name matches exactly is found.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.colorize(
                    plugin.getConfig().getString("messages.givebook-player", "&cPlayer not found: %player%").replace("%player%", args[1])));
            return;
        }

        List<BookEnchantFactory.Request> requests = parseRequests(sender, Arrays.copyOfRange(args, 2, args.length));
        // An empty list means a blank name stopped parsing; parseRequests has already told the
        // sender, so no further message is sent.
        if (requests.isEmpty()) {
            return;
        }

        BookEnchantFactory.Result result = BookEnchantFactory.create(target.getWorld(), requests);
        // Problems are reported before the book check, so a partly valid request shows both the
        // rejected names and the success message.
        reportProblems(sender, result);
        // A null book means none of the requests could be applied.
        if (result.book() == null) {
            sender.sendMessage(plugin.colorize(
                    plugin.getConfig().getString("messages.givebook-none", "&cNo valid enchantments were given.")));
            return;
        }

        // addItem returns the stacks that did not fit. Dropping them at the target's location
        // keeps the book from being lost when the inventory is full.
        for (ItemStack leftover : target.getInventory().addItem(result.book()).values()) {
            target.getWorld().dropItem(target.getLocation(), leftover);
        }

        sender.sendMessage(plugin.colorize(plugin.getConfig()
                .getString("messages.givebook-success", "&aGave %player% an enchanted book with %enchants%.")
                .replace("%player%", target.getName())
                .replace("%enchants%", String.join(", ", result.applied()))));
    }

    /**
     * Turns each token into one request. The level comes from a "name:N" suffix or from the next
     * all-digit token, and defaults to 1. For example, ["sharpness:5", "unbreaking", "3",
     * "mending"] gives sharpness 5, unbreaking 3 and mending 1.
     */
    private List<BookEnchantFactory.Request> parseRequests(CommandSender sender, String[] tokens) {
        List<BookEnchantFactory.Request> requests = new ArrayList<>();
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            String name = token;
            Integer level = null;

            // lastIndexOf keeps a namespace in the name, as in "minecraft:sharpness:5". Requiring
            // colon > 0 means a token with a leading colon is kept whole as the name.
            int colon = token.lastIndexOf(':');
            if (colon > 0 && token.substring(colon + 1).matches("\\d+")) {
                name = token.substring(0, colon);
                // A digit run beyond int range is capped just past MAX_LEVEL, so it gets the
                // out-of-range report and the other requests are still given.
                level = parseLevel(token.substring(colon + 1));
            }
            // The next token is only used when there was no inline level. With "sharpness:5 3",
            // the "3" is parsed as a separate name at level 1.
            if (level == null && i + 1 < tokens.length && tokens[i + 1].matches("\\d+")) {
                // The pre-increment consumes the level token so the loop does not read it again as
                // a name.
                level = parseLevel(tokens[++i]);
            }

            if (name.isBlank()) {
                sender.sendMessage(plugin.colorize("&cEnchantment name is missing."));
                // One blank name discards every request parsed so far, so nothing is given.
                return List.of();
            }
            requests.add(new BookEnchantFactory.Request(name, level == null ? 1 : level));
        }
        return requests;
    }

    private int parseLevel(String digits) {
        // The regex allows only digits, so the value is never negative. "0" passes through as 0,
        // and range checks are left to the factory.
        return new BigInteger(digits).min(BigInteger.valueOf(BookEnchantFactory.MAX_LEVEL + 1)).intValue();
    }

    /**
     * Messages are sent in groups: all unknown names first, then ambiguous ones, then names with
     * an out-of-range level, one line per name.
     */
    private void reportProblems(CommandSender sender, BookEnchantFactory.Result result) {
        for (String name : result.unknown()) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.givebook-unknown", "&cUnknown enchantment: %enchant%").replace("%enchant%", name)));
        }
        for (String name : result.ambiguous()) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.givebook-ambiguous", "&c%enchant% matches more than one enchantment. Use namespace:name.").replace("%enchant%", name)));
        }
        for (String name : result.overMax()) {
            sender.sendMessage(plugin.colorize(plugin.getConfig().getString("messages.givebook-level", "&c%enchant% is outside the allowed level range.").replace("%enchant%", name)));
        }
    }

    private boolean canGiveBook(CommandSender sender) {
        // The admin permission also grants givebook.
        return sender.hasPermission("click2enchant.givebook") || sender.hasPermission("click2enchant.admin");
    }

    private String enchantToken(String token) {
        int colon = token.lastIndexOf(':');
        if (colon > 0 && token.substring(colon + 1).matches("\\d*")) {
            return token.substring(0, colon);
        }
        return token;
    }

    /**
     * Matching ignores case but keeps each option's original casing. An empty current value
     * matches every option.
     */
    private List<String> filter(String current, List<String> options) {
        String prefix = current.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                matches.add(option);
            }
        }
        return matches;
    }

    /**
     * These lines are hard-coded rather than read from the config, so a reload does not change
     * them.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l========== Click2Enchant ==========");
        sender.sendMessage("§e/c2e reload §7- Reload configuration");
        sender.sendMessage("§e/c2e help §7- Show this help menu");
        sender.sendMessage("§e/c2e version §7- Show plugin version");
        sender.sendMessage("§e/c2e givebook <player> <enchant[:level]>... §7- Give a custom enchanted book");
        sender.sendMessage("§e/rename §7- Rename an item");
        sender.sendMessage("§e/toggledisenchant §7- Toggle disenchanting");
        sender.sendMessage("§e/toggleglobalenchant §7- Toggle global enchanting");
        sender.sendMessage("§e/toggleglobalrename §7- Toggle global renaming");
        sender.sendMessage("§6§l================================");
    }
}
