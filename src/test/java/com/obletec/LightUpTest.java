/*
 * Tests the /lightup command end to end against the stub server. Each test makes a player with a
 * given number of torches, runs commands through a dispatcher at operator or regular-player level,
 * advances server ticks, and then checks the chat text, the player's inventory and the torches in
 * the world. The shared dispatcher is built once in loadMod, after the mods load. Chat is read as
 * the plain text of every message, with formatting codes removed.
 */
package com.obletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.ExampleServer;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each test runs /lightup as the example server does: the mod loaded from fabric.mod.json, a flat stone world. */
class LightUpTest {
    /**
     * Permission levels for class_2168: 4 passes the game-master check in PermissionSet, which
     * needs level 2 or more, and 0 fails it.
     */
    private static final int OP = 4;
    private static final int PLAYER = 0;
    /**
     * Static and filled once in loadMod; a test that needs registration to run again builds its
     * own class_2170.
     */
    private static CommandDispatcher<class_2168> dispatcher;

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own server
     * and flat world.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final class_3218 world = ExampleServer.flatWorld();

    @BeforeAll
    static void loadMod() throws Exception {
        // Mods must load before class_2170 is built, because its constructor fires
        // CommandRegistrationCallback; commands registered on that event after this point would
        // not reach this dispatcher.
        ExampleServer.loadMods();
        dispatcher = new class_2170().dispatcher();
    }

    private class_3222 player(int torches) {
        return ExampleServer.player(world, torches);
    }

    private static int run(class_3222 player, int level, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, new class_2168(player, level));
    }

    private static String chat(class_3222 player) {
        // Removes "§" and the character after it, so that "§aRadius" reads "Radius" and assertions
        // can match plain text across messages joined by newlines.
        return player.messages.stream().map(class_2561::getString).collect(Collectors.joining("\n")).replaceAll("§.", "");
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private void tickUntil(class_3222 player, String message) {
        // Capped at 2000 ticks, so a task that never reports fails the assertion below, with the
        // chat as its message, instead of looping forever.
        for (int i = 0; i < 2000 && !chat(player).contains(message); i++) {
            server.tick();
        }
        assertTrue(chat(player).contains(message), chat(player));
    }

    /** The torches within radius 16 of the player. */
    private List<class_2338> torches() {
        List<class_2338> torches = new ArrayList<>();
        // Covers 33 by 33 columns and the y range 65 plus or minus 16, which is 35937 positions; a
        // match is a block state equal to the torch's default state.
        for (int y = 49; y <= 81; y++) {
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (world.method_8320(pos).equals(class_2246.field_10336.method_9564())) {
                        torches.add(pos);
                    }
                }
            }
        }
        return torches;
    }

    @Test
    void modLoadsAndRegistersHelpEachTimeCommandsAreSetUp() throws Exception {
        class_3222 player = player(0);
        // Runs on a second, freshly built dispatcher at regular-player level, so help must be
        // registered again each time commands are set up, and no permission is needed to use it.
        assertEquals(1, new class_2170().dispatcher().execute("lightup help", new class_2168(player, PLAYER)));
        String help = chat(player);
        assertTrue(help.contains("/lightup <radius> - Preview with custom radius (8-128)"), help);
        assertTrue(help.contains("/lightup stop - Stop the current task"), help);
        assertTrue(help.contains("=== How It Works ==="), help);
        assertTrue(help.contains("OP Players: Unlimited torches"), help);
        assertTrue(help.contains("Regular Players: Uses torches from inventory"), help);
    }

    @Test
    void survivalPreviewShowsShortageAndStartButton() throws Exception {
        class_3222 player = player(1);
        assertEquals(1, run(player, PLAYER, "lightup 16"));
        String preview = chat(player);
        assertTrue(preview.contains("Radius: 16 blocks"), preview);
        assertTrue(preview.contains("Survival Mode (uses inventory)"), preview);
        // For radius 16 the estimate is 4 torches; with 1 in the inventory the shortfall is 3, and
        // the crafting hint asks for 1 stick and 1 coal.
        assertTrue(preview.contains("Estimated torches needed: 4\n  (4 torches)"), preview);
        assertTrue(preview.contains("Torches in inventory: 1"), preview);
        assertTrue(preview.contains("You may be short by ~3 torches\n  (3 torches)\n  To craft: 1 sticks + 1 coal/charcoal"), preview);
        // The last message is the button row; its first clickable part runs confirm with the same
        // radius as the preview.
        class_5250 buttons = (class_5250) player.messages.get(player.messages.size() - 1);
        assertEquals("[START]  [CANCEL]", buttons.getString().replaceAll("§.", ""));
        assertEquals("/lightup confirm 16", buttons.clickCommand());
        // A preview only reports, so the world still has no torches.
        assertTrue(torches().isEmpty());
    }

    @Test
    void operatorStartLightsEveryDarkSpotWithinTheRadius() throws Exception {
        class_3222 player = player(0);
        run(player, OP, "lightup 16");
        assertTrue(chat(player).contains("OP Mode (unlimited torches)"), chat(player));
        String click = ((class_5250) player.messages.get(player.messages.size() - 1)).clickCommand();
        // The click command begins with "/", and the dispatcher takes the text without it.
        assertEquals(1, run(player, OP, click.substring(1)));
        tickUntil(player, "LightUp complete!");

        List<class_2338> torches = torches();
        String log = chat(player);
        assertTrue(log.contains("Starting LightUp with radius 16... (OP Mode)\nScanning 8 grid positions..."), log);
        assertTrue(log.contains("Scanning for missed spots...\nLightUp complete! Placed " + torches.size() + " torches in"), log);
        for (class_2338 torch : torches) {
            // Each torch stands at y 65 with air above it.
            assertEquals(65, torch.y());
            assertTrue(world.method_8320(torch.method_10084()).method_26215());
            for (class_2338 other : torches) {
                int distance = Math.abs(torch.x() - other.x()) + Math.abs(torch.z() - other.z());
                // The check uses reference equality to skip pairing a torch with itself; any other
                // two torches must be at least 14 apart by horizontal Manhattan distance.
                assertTrue(torch == other || distance >= 14, torch + " and " + other);
            }
        }
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                if (x * x + z * z < 16 * 16) {
                    // World light is 14 minus the Manhattan distance to the nearest torch, so each
                    // column strictly inside the radius must be within 13 blocks of some torch; a
                    // torch at (10, 65, 0) lights (0, 65, 0) at level 4.
                    assertTrue(world.method_8314(class_1944.field_9282, new class_2338(x, 65, z)) > 0, x + ", " + z);
                }
            }
        }
    }

    @Test
    void stopEndsTheTaskAndNoTorchFollows() throws Exception {
        class_3222 player = player(0);
        // Runs confirm without a preview. No torch is placed on the first tick, and after four
        // ticks in total there are two.
        run(player, OP, "lightup confirm 16");
        tick(1);
        assertEquals(0, torches().size());
        tick(3);
        assertEquals(2, torches().size());

        assertEquals(1, run(player, OP, "lightup stop"));
        // Twenty more ticks after the stop add no torch.
        tick(20);
        assertEquals(2, torches().size());
        // The task's own report comes first, followed by the stop command's reply.
        assertTrue(chat(player).endsWith("LightUp stopped. Placed 2 torches before stopping.\nLightUp task stopped."), chat(player));
    }

    @Test
    void survivalTakesATorchPerPlacementAndReportsExhaustion() throws Exception {
        class_3222 player = player(2);
        run(player, PLAYER, "lightup confirm 16");
        tickUntil(player, "[Inventory Exhausted] LightUp stopped.");

        // Both torches are placed and the inventory is empty; the task then removes itself and
        // estimates about 3 more torches.
        assertEquals(2, torches().size());
        assertEquals(0, player.method_31548().method_18861(class_1802.field_8810));
        String report = chat(player);
        assertTrue(report.contains("Torches placed: 2"), report);
        assertTrue(report.contains("Estimated torches still needed: ~3\n  (3 torches)\n  To craft: 1 sticks + 1 coal/charcoal"), report);
        assertFalse(LightUpTask.hasActiveTask(player));

        // Four torches last through the grid, so the cleanup pass is where they run out.
        class_3222 cleanup = ExampleServer.player(ExampleServer.flatWorld(), 4);
        run(cleanup, PLAYER, "lightup confirm 16");
        tickUntil(cleanup, "[Inventory Exhausted] LightUp stopped.");
        assertTrue(chat(cleanup).contains("Scanning for missed spots...\n[Inventory Exhausted]"), chat(cleanup));
        assertTrue(chat(cleanup).contains("Estimated torches still needed: ~1\n"), chat(cleanup));
    }

    @Test
    void survivalWithoutTorchesIsRefusedAndHasNothingToStop() throws Exception {
        class_3222 player = player(0);
        // With no torches, confirm returns 0 and starts nothing, so stop also returns 0; the chat
        // holds exactly these two lines.
        assertEquals(0, run(player, PLAYER, "lightup confirm 16"));
        tick(10);
        assertEquals(0, run(player, PLAYER, "lightup stop"));
        assertEquals("You have no torches in your inventory!\nNo active lightup task to stop.", chat(player));
        assertTrue(torches().isEmpty());
    }

    @Test
    void consoleIsRefused() throws Exception {
        List<String> console = new ArrayList<>();
        // A source with no player; all three commands return 0 and send the same refusal to the
        // console.
        class_2168 source = new class_2168(text -> console.add(text.getString()), OP);
        for (String command : List.of("lightup 16", "lightup confirm 16", "lightup stop")) {
            assertEquals(0, dispatcher.execute(command, source));
        }
        assertEquals(List.of("This command must be run by a player", "This command must be run by a player",
                "This command must be run by a player"), console);
    }

    @Test
    void dispatcherRejectsBadRadiusAndBareConfirmBeforeAnyHandler() {
        // The player holds 64 torches, so the inventory is not why these fail. Radii 7 and 129
        // fall outside 8 to 128 and fail to parse, and a bare "confirm" ends on a node that has no
        // command; either way nothing is sent to the player and no task starts.
        class_3222 player = player(64);
        for (String command : List.of("lightup 7", "lightup 129", "lightup confirm 129", "lightup confirm")) {
            assertThrows(CommandSyntaxException.class, () -> run(player, OP, command), command);
        }
        assertTrue(player.messages.isEmpty());
        assertFalse(LightUpTask.hasActiveTask(player));
    }

    @Test
    void previewAndConfirmAreRefusedWhileATaskRuns() throws Exception {
        class_3222 player = player(0);
        run(player, OP, "lightup confirm 16");
        // Cleared so that the chat holds only the two refusals; the stop at the end ends the task
        // this test left running.
        player.messages.clear();
        assertEquals(0, run(player, OP, "lightup 16"));
        assertEquals(0, run(player, OP, "lightup confirm 16"));
        String refusal = "You already have a lightup task running! Use /lightup stop to cancel it.";
        assertEquals(refusal + "\n" + refusal, chat(player));
        run(player, OP, "lightup stop");
    }

    @Test
    void playerWhoLeavesEndsTheTask() throws Exception {
        class_3222 player = player(0);
        run(player, OP, "lightup confirm 16");
        // Two ticks leave one torch placed; after the disconnect, twenty more ticks add none and
        // the task is gone.
        tick(2);
        player.disconnect();
        tick(20);
        assertEquals(1, torches().size());
        assertFalse(LightUpTask.hasActiveTask(player));
    }
}
