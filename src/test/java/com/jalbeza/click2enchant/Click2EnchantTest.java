package com.jalbeza.click2enchant;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.bukkit.enchantments.Enchantment.MENDING;
import static org.bukkit.enchantments.Enchantment.SHARPNESS;
import static org.bukkit.enchantments.Enchantment.SMITE;
import static org.bukkit.enchantments.Enchantment.UNBREAKING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenchantments.Zenchantments;

/**
 * Drives the plug-in through the stand-in server, with the console words a person types.
 */
class Click2EnchantTest {

    /**
     * The two lines a successful left-click enchant prints: the success reply to Steve, then the
     * line Server.click adds because the plug-in cancelled the event.
     */
    private static final List<String> ENCHANTED = List.of("Steve: §aItem enchanted!", "(click cancelled)");

    /**
     * JUnit gives each test a new empty folder, which becomes the server root, so the plug-in's
     * data lands in plugins/Click2Enchant below it and no config survives between tests.
     */
    @TempDir
    File folder;
    /**
     * Receives everything the server prints, including logger records in the form "[LEVEL] prefix
     * message", which is where the enable and disable lines are looked for.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Server server;
    private Click2Enchant plugin;

    @BeforeEach
    void start() throws Exception {
        // The constructor also points the static Bukkit calls at this server; the stream
        // autoflushes and uses UTF-8 so that log.toString(UTF_8) reads back the § colour signs
        // intact.
        server = new Server(folder, new PrintStream(log, true, UTF_8));
        // Needs a prior build: the compiled classes and plugin.yml must already be in
        // target/classes, and the cast holds only while plugin.yml names Click2Enchant as its main
        // class.
        plugin = (Click2Enchant) server.loadPlugin(new File("target/classes"));
        // Every test after this one expects Steve to exist; without him getPlayerExact gives null
        // and the player-based lines fail.
        run("join Steve");
    }

    /**
     * Runs the lines in order and concatenates what each printed, so a multi-line call compares
     * against one flat list.
     */
    private List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    /**
     * For example, to("rename-prompt") gives a one-element list of "Steve: " followed by that
     * message, so tests follow message changes in config.yml.
     */
    private List<String> to(String key) {
        return List.of("Steve: " + plugin.getMessage(key));
    }

    /**
     * Gives null for an empty slot, which is how the tests check that a book was used up.
     */
    private ItemStack slot(int slot) {
        return server.getPlayerExact("Steve").getInventory().getItem(slot);
    }

    /**
     * Assumes the slot holds an enchanted book; any other item fails the cast and an empty slot
     * throws a NullPointerException.
     */
    private Map<Enchantment, Integer> stored(int slot) {
        return ((EnchantmentStorageMeta) slot(slot).getItemMeta()).getStoredEnchants();
    }

    /**
     * Edits config.yml as an admin would, then runs /c2e reload.
     */
    private void configure(String... settings) throws IOException {
        // Reads the file the plug-in wrote on enable, so it must run after start.
        Path config = folder.toPath().resolve("plugins/Click2Enchant/config.yml");
        String text = Files.readString(config);
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            // With (?m) each line whose key matches, at any indent, keeps its key and indent but
            // gets a new value: "  enable-renaming: true" becomes "  enable-renaming: false".
            // Values with spaces are passed quoted, like 'say %player% enchanted', so YAML keeps
            // them as one string.
            text = text.replaceAll("(?m)^( *" + settings[i] + "): .*$", "$1: " + settings[i + 1]);
        }
        Files.writeString(config, text);
        run("c2e reload");
    }

    /**
     * Leaves a sword with sharpness 5 and unbreaking 3 in slot 0, a stick in slot 1 and slot 2 empty.
     */
    private void enchantedSword() {
        // The sword goes to slot 0, the stick to slot 1 and the book to slot 2; the left click
        // carries the book from slot 2 onto the sword, which enchants it and uses the book up.
        run("give Steve diamond_sword", "give Steve stick", "c2e givebook Steve sharpness:5 unbreaking 3", "click Steve left 2 0");
    }

    @Test
    void startWritesTheConfigAndLogsEnabledThenDisabled() {
        assertTrue(Files.exists(folder.toPath().resolve("plugins/Click2Enchant/config.yml")));
        assertTrue(log.toString(UTF_8).contains("[INFO] [Click2Enchant] Click2Enchant has been enabled!"));
        // Stopping the server disables the plug-in, which is what writes the second log line.
        server.stop();
        assertTrue(log.toString(UTF_8).contains("[INFO] [Click2Enchant] Click2Enchant has been disabled!"));
    }

    @Test
    void helpForBareHelpAndUnknownSubcommands() {
        List<String> help = run("c2e help");
        // Index 4 is the fifth of the ten help lines; a bare /c2e and an unknown subcommand under
        // the other label must print the same list.
        assertEquals(10, help.size());
        assertEquals("§e/c2e givebook <player> <enchant[:level]>... §7- Give a custom enchanted book", help.get(4));
        assertEquals(help, run("c2e"));
        assertEquals(help, run("click2enchant whatever"));
    }

    @Test
    void versionFromPluginYml() {
        assertEquals(List.of("§aClick2Enchant §7v1.0.0", "§7By Jalbeza"), run("c2e ver"));
    }

    @Test
    void reloadPicksUpAChangedMessage() throws IOException {
        // configure already runs one reload, so this second reload is the one that answers with
        // the new text.
        configure("reload-success", "Reloaded");
        assertEquals(List.of("Reloaded"), run("c2e reload"));
    }

    @Test
    void giveBookStoresEveryRequest() {
        // Three argument forms are covered: "sharpness:5", "unbreaking 3" with the level as the
        // next word, and "mending" with no level, which gets 1. Replies name enchantments by their
        // namespaced keys.
        assertEquals(List.of("§aGave Steve an enchanted book with minecraft:sharpness 5, minecraft:unbreaking 3, minecraft:mending 1."),
                run("c2e givebook Steve sharpness:5 unbreaking 3 mending"));
        assertEquals(Map.of(SHARPNESS, 5, UNBREAKING, 3, MENDING, 1), stored(0));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndEnchantments() {
        assertEquals(List.of("givebook"), run("tab console c2e g"));
        assertEquals(List.of("Steve"), run("tab console c2e givebook St"));
        assertEquals(List.of("sharpness"), run("tab console c2e givebook Steve sharpness:"));
        assertEquals(List.of("silk_touch"), run("tab console c2e givebook Steve unbreaking:3 si"));
        // Server.tab joins the completions with commas, so a list holding one empty string means
        // Steve was offered nothing where the console got "sharpness".
        assertEquals(List.of(""), run("tab Steve c2e givebook Steve sh"));
    }

    @Test
    void zenchantmentsBooksWhenThatPluginRuns() throws Exception {
        // Before Zenchantments is loaded, magnet is unknown and, being the only request, leaves no
        // book to give.
        assertEquals(List.of("§cUnknown enchantment: magnet", "§cNo valid enchantments were given."), run("c2e givebook Steve magnet:2"));
        // Loads the Zenchantments plug-in from wherever its class was found on the test class
        // path.
        server.loadPlugin(new File(Zenchantments.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        run("c2e givebook Steve magnet:2 sharpness");
        // Magnet is not stored as an enchantment; it shows up only as the lore line checked next,
        // while sharpness with no level is stored at 1.
        assertEquals(Map.of(SHARPNESS, 1), stored(0));
        assertEquals(List.of("§7Magnet 2"), slot(0).getItemMeta().getLore());
        assertEquals(List.of("§cmagnet:4 is outside the allowed level range.", "§cNo valid enchantments were given."),
                run("c2e givebook Steve magnet:4"));
        assertEquals(List.of("Magnet"), run("tab console c2e givebook Steve mag"));
    }

    @Test
    void renameTakesTheNextChatLineOnly() {
        run("give Steve diamond_sword");
        assertEquals(to("rename-prompt"), run("as Steve rename"));
        // The chat line is taken as the new name, with & turned into §, and is not echoed as chat.
        assertEquals(to("rename-success"), run("chat Steve &bExcalibur"));
        assertTrue(slot(0).toString().contains("name=§bExcalibur"));
        // Only the one line after the prompt is taken; the next chat line is printed as normal
        // chat.
        assertEquals(List.of("<Steve> hello"), run("chat Steve hello"));
    }

    @Test
    void toggleDisenchantSwitchesRightClickDisenchantingOffAndOn() {
        enchantedSword();
        assertEquals(to("disenchant-toggled-off"), run("as Steve toggledisenchant"));
        // With the stick on the cursor and disenchanting off, the click prints nothing, not even
        // the cancelled line.
        assertEquals(List.of(), run("click Steve right 1 0"));
        assertEquals(to("disenchant-toggled-on"), run("as Steve toggledisenchant"));
        // Only the first line is compared, because a successful disenchant prints more after it.
        assertEquals(to("disenchant-success"), run("click Steve right 1 0").subList(0, 1));
    }

    @Test
    void toggleGlobalEnchantSwitchesClickEnchantingOffAndOn() {
        run("give Steve diamond_sword", "c2e givebook Steve sharpness");
        // The console runs the toggle, so its reply carries no "Steve: " prefix.
        assertEquals(List.of(plugin.getMessage("global-enchant-disabled")), run("toggleglobalenchant"));
        assertEquals(to("enchant-disabled"), run("click Steve left 1 0"));
        assertEquals(List.of(plugin.getMessage("global-enchant-enabled")), run("toggleglobalenchant"));
        assertEquals(ENCHANTED, run("click Steve left 1 0"));
    }

    @Test
    void toggleGlobalRenameSwitchesRenameOffAndOn() {
        run("give Steve diamond_sword");
        assertEquals(List.of(plugin.getMessage("global-rename-disabled")), run("toggleglobalrename"));
        assertEquals(to("rename-disabled"), run("as Steve rename"));
        assertEquals(List.of(plugin.getMessage("global-rename-enabled")), run("toggleglobalrename"));
        assertEquals(to("rename-prompt"), run("as Steve rename"));
    }

    @Test
    void leftClickingABookEnchantsTheItemAndConsumesTheBook() throws IOException {
        configure("run-command-on-success", "true", "success-command", "'say %player% enchanted'");
        run("give Steve diamond_sword", "c2e givebook Steve sharpness:5 unbreaking 3");
        // %player% became Steve, and the success command's say line comes between the reply and
        // the cancelled line.
        assertEquals(List.of("Steve: §aItem enchanted!", "[Server] Steve enchanted", "(click cancelled)"), run("click Steve left 1 0"));
        assertEquals(Map.of(SHARPNESS, 5, UNBREAKING, 3), slot(0).getEnchantments());
        assertNull(slot(1));
    }

    @Test
    void leftClickingABookOntoABookCombinesThemAndEqualLevelsGoUpOne() {
        run("c2e givebook Steve sharpness:3 unbreaking", "c2e givebook Steve sharpness:3 mending");
        assertEquals(List.of("Steve: §aBooks updated.", "(click cancelled)"), run("click Steve left 1 0"));
        // Slot 0 held sharpness 3 and unbreaking, the cursor book sharpness 3 and mending; the two
        // sharpness 3 levels give 4 and the other enchantments are merged in.
        assertEquals(Map.of(SHARPNESS, 4, UNBREAKING, 1, MENDING, 1), stored(0));
        assertNull(slot(1));
    }

    @Test
    void rightClickingABookOntoABookSplitsOffItsFirstEnchantmentUntilOneIsLeft() {
        run("c2e givebook Steve sharpness:3 unbreaking:2", "c2e givebook Steve mending");
        // Slot 0 held sharpness 3 and unbreaking 2; its first enchantment, sharpness 3, leaves in
        // a new book in the first empty slot, 2, while the mending book stays on the cursor.
        assertEquals(List.of("Steve: §aBooks updated.", "(click cancelled)"), run("click Steve right 1 0"));
        assertEquals(Map.of(UNBREAKING, 2), stored(0));
        assertEquals(Map.of(MENDING, 1), stored(1));
        assertEquals(Map.of(SHARPNESS, 3), stored(2));
        // Slot 0 now holds a single enchantment, so a second right click does nothing and prints
        // nothing.
        assertEquals(List.of(), run("click Steve right 1 0"));
    }

    @Test
    void rightClickingAnEnchantedItemMovesItsEnchantmentsIntoABook() {
        enchantedSword();
        assertEquals(List.of("Steve: §aEnchantments moved to a book.", "(click cancelled)"), run("click Steve right 1 0"));
        assertEquals(Map.of(), slot(0).getEnchantments());
        // The new book takes slot 2, the one slot enchantedSword leaves empty.
        assertEquals(Map.of(SHARPNESS, 5, UNBREAKING, 3), stored(2));
    }

    @Test
    void eachCommandAndClickJobRefusesWithoutItsPermission() {
        enchantedSword();
        // Slot 2 now holds mending and slot 3 holds smite and unbreaking, so the four clicks below
        // try enchant, combine, split and disenchant in turn.
        run("c2e givebook Steve mending", "c2e givebook Steve smite unbreaking");
        run("perm Steve click2enchant.enchant false", "perm Steve click2enchant.combine false",
                "perm Steve click2enchant.disenchant false", "perm Steve click2enchant.rename false");
        for (String line : List.of("as Steve c2e reload", "as Steve c2e givebook Steve mending", "as Steve toggleglobalenchant",
                "as Steve toggleglobalrename", "as Steve rename", "as Steve toggledisenchant",
                "click Steve left 2 0", "click Steve left 2 3", "click Steve right 2 3", "click Steve right 1 0")) {
            assertEquals(to("enchant-no-permission"), run(line), line);
        }
        run("perm Steve click2enchant.givebook true");
        // Even with givebook granted, help is still refused, while givebook then works.
        assertEquals(to("enchant-no-permission"), run("as Steve c2e help"));
        assertEquals(List.of("Steve: §aGave Steve an enchanted book with minecraft:mending 1."), run("as Steve c2e givebook Steve mending"));
    }

    @Test
    void consoleCanNotRenameOrToggleDisenchant() {
        assertEquals(List.of("This command can only be used by players!"), run("rename"));
        assertEquals(List.of("This command can only be used by players!"), run("toggledisenchant"));
    }

    @Test
    void renameRefusesWhenDisabledOutsideSurvivalOrEmptyHanded() throws IOException {
        assertEquals(to("must-hold-item"), run("as Steve rename"));
        run("c2e givebook Steve sharpness", "give Steve diamond_sword", "gamemode Steve creative");
        assertEquals(to("survival-only"), run("as Steve rename"));
        // The click uses the book in slot 0 to enchant the sword, leaving slot 0 empty when the
        // rename's chat line arrives.
        run("gamemode Steve survival", "as Steve rename", "click Steve left 0 1");
        assertEquals(to("must-hold-item"), run("chat Steve Excalibur"));
        configure("enable-renaming", "false");
        assertEquals(to("rename-disabled"), run("as Steve rename"));
    }

    @Test
    void giveBookReportsBadRequestsAndStillGivesTheRest() {
        assertEquals(List.of("§eUsage: /c2e givebook <player> <enchant[:level]>..."), run("c2e givebook Steve"));
        assertEquals(List.of("§cPlayer not found: Alex"), run("c2e givebook Alex sharpness"));
        assertEquals(List.of("§cUnknown enchantment: sharpnes", "§csmite:0 is outside the allowed level range.",
                "§csharpness:32768 is outside the allowed level range.", "§aGave Steve an enchanted book with minecraft:unbreaking 3."),
                run("c2e givebook Steve sharpnes smite:0 sharpness:99999999999 unbreaking 3"));
        assertEquals(Map.of(UNBREAKING, 3), stored(0));
    }

    @Test
    void aFullInventoryDropsAGivenBookAndRefusesSplitAndDisenchant() {
        enchantedSword();
        run("c2e givebook Steve sharpness unbreaking", "c2e givebook Steve mending");
        // One give per slot from 4 to 35, meant to leave no empty slot, since sword, stick and the
        // two books take slots 0 to 3.
        for (int slot = 4; slot < 36; slot++) {
            run("give Steve stick");
        }
        assertEquals(to("disenchant-no-space"), run("click Steve right 1 0"));
        // Splitting the two-enchantment book in slot 2 needs a free slot just like disenchanting,
        // so it is refused with the same message.
        assertEquals(to("disenchant-no-space"), run("click Steve right 3 2"));
        assertTrue(run("c2e givebook Steve mending").getFirst()
                .startsWith("Dropped ENCHANTED_BOOK x1 stored={MENDING=1} at Location[world=world"));
    }

    @Test
    void enchantingRefusesWrongItemsOverMaxLevelsAndConflictsUnlessUnsafeIsAllowed() throws IOException {
        // Slots end up as: 0 stick, 1 sword, 2 smite book, 3 sharpness 6 book, 4 axe.
        run("give Steve stick", "give Steve diamond_sword", "c2e givebook Steve smite", "c2e givebook Steve sharpness:6", "give Steve diamond_axe");
        assertEquals(to("enchant-incompatible"), run("click Steve left 2 0"));
        // Sharpness 6 is over the maximum level, so the sword is refused.
        assertEquals(to("enchant-incompatible"), run("click Steve left 3 1"));
        configure("unsafe-enchantments", "true");
        assertEquals(to("enchant-incompatible"), run("click Steve left 3 1"));
        // Unsafe enchanting counts only once Steve is op; the earlier refusal at 282 came from his
        // not being op.
        run("op Steve", "click Steve left 2 1");
        assertEquals(Map.of(SMITE, 1), slot(1).getEnchantments());
        // Sharpness still conflicts with the smite now on the sword, even with unsafe enabled and
        // op.
        assertEquals(to("enchant-incompatible"), run("click Steve left 3 1"));
        assertEquals(ENCHANTED, run("click Steve left 3 4"));
        assertEquals(Map.of(SHARPNESS, 6), slot(4).getEnchantments());
    }

    @Test
    void requireCustomLoreTakesOnlyBooksWithTheLore() throws IOException {
        configure("require-custom-lore", "true");
        run("give Steve diamond_sword", "c2e givebook Steve sharpness");
        // A book without the lore is ignored entirely: no reply and no cancel.
        assertEquals(List.of(), run("click Steve left 1 0"));
        run("lore Steve 1 &5Click2Enchant");
        assertEquals(ENCHANTED, run("click Steve left 1 0"));
    }

    @Test
    void aCertainFailureConsumesTheBookAndRunsTheFailureCommand() throws IOException {
        // Minimum and maximum chance both 100 make failure certain.
        configure("add-failure-chance", "true", "minimum-failure-chance", "100", "maximum-failure-chance", "100",
                "run-command-on-failure", "true", "failure-command", "'say %player% failed'");
        run("give Steve diamond_sword", "c2e givebook Steve sharpness");
        assertEquals(List.of("Steve: §cThe enchantment failed and the book was lost.", "[Server] Steve failed", "(click cancelled)"),
                run("click Steve left 1 0"));
        assertEquals(Map.of(), slot(0).getEnchantments());
        assertNull(slot(1));
    }

    @Test
    void xpCostsAreTakenOrRefused() throws IOException {
        configure("require-xp-costs", "true");
        run("give Steve diamond_sword", "c2e givebook Steve sharpness:5", "xp Steve 14");
        assertEquals(List.of("Steve: §cYou need 15 XP levels."), run("click Steve left 1 0"));
        run("xp Steve 20");
        assertEquals(ENCHANTED, run("click Steve left 1 0"));
        // Sharpness 5 costs 15 levels here, so 20 minus 15 leaves 5; the 14 levels before were one
        // short.
        assertEquals(5, server.getPlayerExact("Steve").getLevel());

        // XP for the first enchantment only: it is applied and paid, and the book is used up.
        run("give Steve diamond_sword", "c2e givebook Steve sharpness:5 unbreaking 3", "xp Steve 20");
        // The first sword is still in slot 0, so this sword lands in slot 1 and the new book in
        // slot 2.
        run("click Steve left 2 1");
        assertEquals(Map.of(Enchantment.SHARPNESS, 5), slot(1).getEnchantments());
        assertNull(slot(2));
    }

    @Test
    void combiningCapsAtTheMaxLevelUnlessUnsafeIsAllowed() throws IOException {
        run("c2e givebook Steve sharpness:5", "c2e givebook Steve sharpness:5", "c2e givebook Steve sharpness:5", "click Steve left 1 0");
        // 5 plus 5 would give 6, but the cap keeps it at 5 and uses the cursor book up.
        assertEquals(Map.of(SHARPNESS, 5), stored(0));
        configure("unsafe-enchantments", "true");
        run("op Steve", "click Steve left 2 0");
        // With unsafe enabled and Steve op, the third sharpness 5 book raises the level past the
        // cap.
        assertEquals(Map.of(SHARPNESS, 6), stored(0));
    }

    @Test
    void clickJobsDoNothingOutsideSurvivalOrWhenSwitchedOff() throws IOException {
        enchantedSword();
        // Slot 2 gets mending and unbreaking and slot 3 gets smite; the four clicks try enchant,
        // combine, split and disenchant.
        run("c2e givebook Steve mending unbreaking", "c2e givebook Steve smite", "gamemode Steve creative");
        List<String> clicks = List.of("click Steve left 3 0", "click Steve left 3 2", "click Steve right 3 2", "click Steve right 1 0");
        for (String click : clicks) {
            assertEquals(List.of(), run(click), click);
        }
        run("gamemode Steve survival");
        configure("enable-enchanting", "false", "enable-book-combining", "false", "enable-disenchanting", "false");
        // Only enchanting answers when switched off; the other three jobs stay silent.
        assertEquals(to("enchant-disabled"), run(clicks.getFirst()));
        for (String click : clicks.subList(1, 4)) {
            assertEquals(List.of(), run(click), click);
        }
    }
}
