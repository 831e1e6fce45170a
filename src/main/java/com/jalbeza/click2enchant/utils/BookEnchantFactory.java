/*
 * Builds one enchanted book from a list of name-and-level requests and reports what became of each
 * request. Each name is tried first against the server's enchantment registry. If that finds
 * nothing and the Zenchantments plugin is enabled and a world is given, the name is then looked up
 * in that plugin through reflection. Registry matches go straight into the book's stored
 * enchantments, while plugin matches are collected and applied only after that meta is written
 * back. Every request ends up in the applied, unknown, ambiguous or overMax list of the returned
 * Result, and suggestions lists the names these lookups can accept.
 */
package com.jalbeza.click2enchant.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.plugin.Plugin;

public final class BookEnchantFactory {

    /**
     * Upper bound for any requested level (32767); Zenchantments levels are also checked against
     * that plugin's own maximum.
     */
    public static final int MAX_LEVEL = Short.MAX_VALUE;

    private BookEnchantFactory() {
    }

    /**
     * The returned book is null when no request applied. Example: ("sharpness", 5), ("Fire
     * Aspect", 2), ("sharpness", 0) gives applied "minecraft:sharpness 5" and
     * "minecraft:fire_aspect 2", and overMax "sharpness:0".
     */
    public static Result create(World world, List<Request> requests) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();

        List<String> applied = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        List<String> ambiguous = new ArrayList<>();
        List<String> overMax = new ArrayList<>();
        List<PendingZenchantment> zenchantments = new ArrayList<>();

        if (meta == null) {
            // Without meta no book can be built, so the book type itself is reported as the
            // unknown entry.
            return new Result(null, applied, List.of("enchanted book"), ambiguous, overMax);
        }

        for (Request request : requests) {
            // Levels below 1 also go to overMax as name:level text.
            if (request.level() < 1 || request.level() > MAX_LEVEL) {
                overMax.add(request.name() + ":" + request.level());
                continue;
            }

            RegistryMatch match = findRegistryEnchantment(request.name());
            // Ambiguous names are not tried against Zenchantments.
            if (match.ambiguous()) {
                ambiguous.add(request.name());
                continue;
            }

            if (match.enchantment() != null) {
                // true accepts levels above the enchantment's normal maximum, up to MAX_LEVEL.
                meta.addStoredEnchant(match.enchantment(), request.level(), true);
                applied.add(match.enchantment().getKey().asString() + " " + request.level());
                continue;
            }

            PendingZenchantment zenchantment = findZenchantment(world, request.name(), request.level());
            // Compared by identity with the sentinel; null means the name is unknown to
            // Zenchantments too.
            if (zenchantment == PendingZenchantment.OVER_MAX) {
                overMax.add(request.name() + ":" + request.level());
            } else if (zenchantment != null) {
                zenchantments.add(zenchantment);
                applied.add("zenchantments:" + zenchantment.label + " " + request.level());
            } else {
                unknown.add(request.name());
            }
        }

        // Unknown, ambiguous or over-limit entries do not stop the book as long as at least one
        // request applied.
        if (applied.isEmpty()) {
            return new Result(null, applied, unknown, ambiguous, overMax);
        }

        book.setItemMeta(meta);
        // Zenchantments are applied after setItemMeta, so the plugin works on a stack that already
        // carries the stored enchantments and a later setItemMeta cannot overwrite its changes.
        for (PendingZenchantment zenchantment : zenchantments) {
            zenchantment.apply(book);
        }
        return new Result(book, applied, unknown, ambiguous, overMax);
    }

    /**
     * Vanilla keys are listed bare (sharpness), other namespaces in full (ns:name), followed by
     * Zenchantments names when they are available.
     */
    public static List<String> suggestions(World world) {
        List<String> names = new ArrayList<>();
        Registry.ENCHANTMENT.forEach(enchantment -> {
            NamespacedKey key = enchantment.getKey();
            if ("minecraft".equals(key.getNamespace())) {
                names.add(key.getKey());
            } else {
                names.add(key.asString());
            }
        });
        names.addAll(zenchantmentNames(world));
        return names;
    }

    /**
     * Lowercases the name and turns spaces into underscores, then tries in order: the exact key
     * (minecraft: is added when there is no colon), the legacy uppercase name, and, for names
     * without a namespace, a scan on key path or enchantment name. Example: "Fire Aspect" becomes
     * fire_aspect and resolves to minecraft:fire_aspect.
     */
    private static RegistryMatch findRegistryEnchantment(String rawName) {
        String name = rawName.toLowerCase(Locale.ROOT).replace(' ', '_');
        // Names addressed to Zenchantments skip the registry entirely.
        if (name.startsWith("zenchantments:")) {
            return RegistryMatch.empty();
        }

        // fromString returns null for text that is not a valid key, which skips straight to the
        // legacy lookup.
        NamespacedKey exactKey = NamespacedKey.fromString(name.contains(":") ? name : "minecraft:" + name);
        if (exactKey != null) {
            Enchantment exact = Registry.ENCHANTMENT.get(exactKey);
            if (exact != null) {
                return RegistryMatch.of(exact);
            }
        }

        Enchantment legacy = Enchantment.getByName(name.toUpperCase(Locale.ROOT));
        if (legacy != null) {
            return RegistryMatch.of(legacy);
        }

        // A namespaced name that missed the exact lookup is not guessed further.
        if (name.contains(":")) {
            return RegistryMatch.empty();
        }

        List<Enchantment> matches = new ArrayList<>();
        Registry.ENCHANTMENT.forEach(enchantment -> {
            if (enchantment.getKey().getKey().equals(name) || enchantment.getName().equalsIgnoreCase(name)) {
                matches.add(enchantment);
            }
        });
        // When entries from different namespaces share a key path, the name is reported as
        // ambiguous instead of picking one.
        if (matches.size() == 1) {
            return RegistryMatch.of(matches.get(0));
        }
        if (matches.size() > 1) {
            return RegistryMatch.several();
        }

        return RegistryMatch.empty();
    }

    /**
     * Returns null when the plugin, world, configuration or enchantment is absent or reflection
     * fails, and OVER_MAX when the level exceeds the enchantment's own maximum.
     */
    private static PendingZenchantment findZenchantment(World world, String rawName, int level) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Zenchantments");
        if (plugin == null || !plugin.isEnabled() || world == null) {
            return null;
        }
        try {
            Object worldConfiguration = worldConfiguration(plugin, world);
            if (worldConfiguration == null) {
                return null;
            }
            String lookup = rawName.toLowerCase(Locale.ROOT);
            if (lookup.startsWith("zenchantments:")) {
                lookup = lookup.substring("zenchantments:".length());
            }
            // The name-or-key lookup is tried first and then the name-only one; invokeNamed
            // returns null when the configuration lacks the method, which moves on to the next
            // step.
            Object zenchantment = invokeNamed(worldConfiguration, "getZenchantmentFromNameOrKey", lookup);
            if (zenchantment == null) {
                zenchantment = invokeNamed(worldConfiguration, "getZenchantmentFromName", lookup);
            }
            if (zenchantment == null) {
                return null;
            }
            int maxLevel = (Integer) zenchantment.getClass().getMethod("getMaxLevel").invoke(zenchantment);
            if (level > maxLevel) {
                return PendingZenchantment.OVER_MAX;
            }
            String label = String.valueOf(zenchantment.getClass().getMethod("getName").invoke(zenchantment));
            return new PendingZenchantment(zenchantment, worldConfiguration, label, level);
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning("Click2Enchant could not read Zenchantments: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty list whenever something is absent or reflection fails, so suggestions still
     * yields the registry names.
     */
    private static List<String> zenchantmentNames(World world) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("Zenchantments");
        if (plugin == null || !plugin.isEnabled() || world == null) {
            return List.of();
        }
        try {
            Object worldConfiguration = worldConfiguration(plugin, world);
            if (worldConfiguration == null) {
                return List.of();
            }
            Object names = invokeNamed(worldConfiguration, "getEnchantNames");
            if (!(names instanceof List<?> nameList)) {
                return List.of();
            }
            List<String> suggestions = new ArrayList<>();
            for (Object name : nameList) {
                suggestions.add(String.valueOf(name));
            }
            return suggestions;
        } catch (ReflectiveOperationException ignored) {
            return List.of();
        }
    }

    /**
     * Two reflective steps: plugin to its world configuration provider, then provider to the
     * configuration for this world.
     */
    private static Object worldConfiguration(Plugin plugin, World world) throws ReflectiveOperationException {
        Object provider = plugin.getClass().getMethod("getWorldConfigurationProvider").invoke(plugin);
        return provider.getClass().getMethod("getConfigurationForWorld", World.class).invoke(provider, world);
    }

    /**
     * Uses the first public method with a matching name and argument count, ignoring parameter
     * types, and returns its result; returns null when no method matches.
     */
    private static Object invokeNamed(Object target, String methodName, Object... args)
            throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        return null;
    }

    public record Request(String name, int level) {
    }

    /**
     * book is null when nothing applied; unknown, ambiguous and overMax hold request text, while
     * applied holds a key or Zenchantments label followed by the level.
     */
    public static final class Result {
        private final ItemStack book;
        private final List<String> applied;
        private final List<String> unknown;
        private final List<String> ambiguous;
        private final List<String> overMax;

        private Result(ItemStack book, List<String> applied, List<String> unknown, List<String> ambiguous,
                List<String> overMax) {
            this.book = book;
            this.applied = applied;
            this.unknown = unknown;
            this.ambiguous = ambiguous;
            this.overMax = overMax;
        }

        public ItemStack book() {
            return book;
        }

        public List<String> applied() {
            return applied;
        }

        public List<String> unknown() {
            return unknown;
        }

        public List<String> ambiguous() {
            return ambiguous;
        }

        public List<String> overMax() {
            return overMax;
        }
    }

    /**
     * A null enchantment with ambiguous false means no match; ambiguous true means several
     * registry entries matched.
     */
    private record RegistryMatch(Enchantment enchantment, boolean ambiguous) {
        private static RegistryMatch of(Enchantment enchantment) {
            return new RegistryMatch(enchantment, false);
        }

        private static RegistryMatch several() {
            return new RegistryMatch(null, true);
        }

        private static RegistryMatch empty() {
            return new RegistryMatch(null, false);
        }
    }

    /**
     * A Zenchantments match held until the book's stored meta is final. OVER_MAX is a sentinel
     * compared by identity, and its null enchantment makes apply do nothing.
     */
    private static final class PendingZenchantment {
        private static final PendingZenchantment OVER_MAX = new PendingZenchantment(null, null, "", 0);

        private final Object zenchantment;
        private final Object worldConfiguration;
        private final String label;
        private final int level;

        private PendingZenchantment(Object zenchantment, Object worldConfiguration, String label, int level) {
            this.zenchantment = zenchantment;
            this.worldConfiguration = worldConfiguration;
            this.label = label;
            this.level = level;
        }

        private void apply(ItemStack book) {
            if (zenchantment == null) {
                return;
            }
            try {
                for (Method method : zenchantment.getClass().getMethods()) {
                    // The first public three-argument setForItemStack receives the book, level and
                    // world configuration; on a reflection failure a warning is logged and the
                    // book keeps only its stored enchantments.
                    if (method.getName().equals("setForItemStack") && method.getParameterCount() == 3) {
                        method.invoke(zenchantment, book, level, worldConfiguration);
                        return;
                    }
                }
            } catch (ReflectiveOperationException exception) {
                Bukkit.getLogger().warning("Click2Enchant could not apply a Zenchantment: " + exception.getMessage());
            }
        }
    }
}
