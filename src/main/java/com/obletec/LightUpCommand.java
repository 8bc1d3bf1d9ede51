/*
 * Implements the /lightup command. A bare call, or one with a radius, previews how many torches
 * are needed within a sphere around the player. A clickable START button in that preview runs the
 * confirm branch, which passes the player, the radius and an unlimited-torch flag to a new
 * LightUpTask. The estimate samples a coarse 3D grid and counts one torch for each sampled point
 * that has any passing dark spot in a cube around it. Handlers send failures to the source's error
 * channel and return 0, and return 1 on success. A player with an active task is refused before
 * both the preview and the start.
 */
package com.obletec;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class LightUpCommand {

    /**
     * Used when /lightup has no radius; the help text repeats 64, 8 and 128 as literals, so a
     * change here must also be made there.
     */
    private static final int DEFAULT_RADIUS = 64;
    private static final int MAX_RADIUS = 128;
    private static final int MIN_RADIUS = 8;
    static final int TORCHES_PER_STACK = 64;
    /**
     * One stick plus one coal or charcoal makes this many torches; the shortage is divided by it
     * and rounded up.
     */
    static final int TORCHES_PER_CRAFT = 4;

    // Spacing for scanning (blocks between scan points)
    private static final int GRID_SPACING = 12;
    // Search radius from each grid point
    static final int SEARCH_RADIUS = 6;

    /**
     * help, stop and confirm are literal children next to the integer radius argument, so those
     * words match as subcommands instead of being parsed as a radius. Both radius arguments reject
     * values outside 8..128 before any handler runs. confirm has no executes of its own, so it
     * only runs when a radius follows it.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("lightup")
                // Default: show preview with default radius
                .executes(context -> showPreview(context, DEFAULT_RADIUS))
                // /lightup help - Show help
                .then(class_2170.method_9247("help")
                        .executes(LightUpCommand::executeHelp))
                // /lightup stop - Stop current task
                .then(class_2170.method_9247("stop")
                        .executes(LightUpCommand::executeStop))
                // /lightup confirm <radius> - Start the actual task
                .then(class_2170.method_9247("confirm")
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(MIN_RADIUS, MAX_RADIUS))
                                .executes(context -> executeConfirm(context, IntegerArgumentType.getInteger(context, "radius")))))
                // /lightup <radius> - Show preview with custom radius
                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(MIN_RADIUS, MAX_RADIUS))
                        .executes(context -> showPreview(context, IntegerArgumentType.getInteger(context, "radius")))));
    }

    /**
     * Only reports the estimate and the inventory comparison and builds the START button; it
     * starts no task. The button comes back in through confirm with the same radius.
     */
    private static int showPreview(CommandContext<class_2168> context, int radius) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Could not find player"));
            return 0;
        }

        // Check if task is already running
        if (LightUpTask.hasActiveTask(player)) {
            source.method_9213(class_2561.method_43470("You already have a lightup task running! Use /lightup stop to cancel it."));
            return 0;
        }

        // Check OP status
        boolean isCreativeMode = source.method_75037().hasPermission(
                new class_12087.class_12089(class_12094.field_63198));

        // Calculate estimates
        int estimatedTorches = calculateEstimatedTorches(player, radius);
        // Splits the estimate for display: 150 gives 2 stacks and 22 left over.
        int stacks = estimatedTorches / TORCHES_PER_STACK;
        int remainder = estimatedTorches % TORCHES_PER_STACK;

        source.method_9226(() -> class_2561.method_43470("§6=== LightUp Preview ==="), false);
        source.method_9226(() -> class_2561.method_43470("§7Radius: §f" + radius + " blocks"), false);

        // Holders of the permission get no inventory comparison, because executeConfirm creates
        // their task with the same flag for unlimited torches.
        if (isCreativeMode) {
            source.method_9226(() -> class_2561.method_43470("§7Mode: §6OP Mode §7(unlimited torches)"), false);
            source.method_9226(() -> class_2561.method_43470(""), false);
            source.method_9226(() -> class_2561.method_43470("§7Estimated torches: §f" + estimatedTorches), false);
            source.method_9226(() -> class_2561.method_43470("§7  (" + formatStacks(stacks, remainder) + ")"), false);
        } else {
            int torchesInInventory = player.method_31548().method_18861(class_1802.field_8810);
            int inventoryStacks = torchesInInventory / TORCHES_PER_STACK;
            int inventoryRemainder = torchesInInventory % TORCHES_PER_STACK;

            source.method_9226(() -> class_2561.method_43470("§7Mode: §eSurvival Mode §7(uses inventory)"), false);
            source.method_9226(() -> class_2561.method_43470(""), false);
            source.method_9226(() -> class_2561.method_43470("§7Estimated torches needed: §f" + estimatedTorches), false);
            source.method_9226(() -> class_2561.method_43470("§7  (" + formatStacks(stacks, remainder) + ")"), false);
            source.method_9226(() -> class_2561.method_43470(""), false);
            source.method_9226(() -> class_2561.method_43470("§7Torches in inventory: §f" + torchesInInventory), false);
            source.method_9226(() -> class_2561.method_43470("§7  (" + formatStacks(inventoryStacks, inventoryRemainder) + ")"), false);

            // The estimate comes from sampled grid points, so the shortage shown is approximate.
            if (torchesInInventory < estimatedTorches) {
                int shortage = estimatedTorches - torchesInInventory;
                int shortageStacks = shortage / TORCHES_PER_STACK;
                int shortageRemainder = shortage % TORCHES_PER_STACK;
                // Rounds up so the materials cover every missing torch: a shortage of 10 gives
                // ceil(2.5) = 3 sticks and 3 coal, which make 12 torches.
                int shortageMaterials = (int) Math.ceil(shortage / (double) TORCHES_PER_CRAFT);
                source.method_9226(() -> class_2561.method_43470(""), false);
                source.method_9226(() -> class_2561.method_43470("§c⚠ You may be short by ~" + shortage + " torches"), false);
                source.method_9226(() -> class_2561.method_43470("§7  (" + formatStacks(shortageStacks, shortageRemainder) + ")"), false);
                source.method_9226(() -> class_2561.method_43470("§7  To craft: §f" + shortageMaterials + " sticks §7+ §f" + shortageMaterials + " coal/charcoal"), false);
            } else {
                source.method_9226(() -> class_2561.method_43470(""), false);
                source.method_9226(() -> class_2561.method_43470("§a✓ You have enough torches!"), false);
            }
        }

        source.method_9226(() -> class_2561.method_43470(""), false);

        // Create clickable [START] button
        class_5250 startButton = class_2561.method_43470("§a§l[START]")
                .method_10862(class_2583.field_24360
                        .method_10958(new class_2558.class_10609("/lightup confirm " + radius))
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Click to start LightUp"))));

        // Has hover text but no click event, so clicking it does nothing; cancelling means just
        // not clicking START.
        class_5250 cancelButton = class_2561.method_43470("§c[CANCEL]")
                .method_10862(class_2583.field_24360
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Do nothing to cancel"))));

        // Both buttons go out as one chat line, joined by two spaces under an empty root text.
        source.method_9226(() -> class_2561.method_43470("").method_10852(startButton).method_10852(class_2561.method_43470("  ")).method_10852(cancelButton), false);

        return 1;
    }

    /**
     * Repeats the player and active-task checks because this branch can be typed directly or
     * clicked more than once, not only reached from a fresh preview.
     */
    private static int executeConfirm(CommandContext<class_2168> context, int radius) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Could not find player"));
            return 0;
        }

        // Check if task is already running
        if (LightUpTask.hasActiveTask(player)) {
            source.method_9213(class_2561.method_43470("You already have a lightup task running! Use /lightup stop to cancel it."));
            return 0;
        }

        // Check OP status
        boolean isCreativeMode = source.method_75037().hasPermission(
                new class_12087.class_12089(class_12094.field_63198));

        // For survival mode, check if we have at least some torches
        if (!isCreativeMode) {
            int torchesInInventory = player.method_31548().method_18861(class_1802.field_8810);
            // Survival mode only needs at least one torch here, not the estimated amount.
            if (torchesInInventory == 0) {
                source.method_9213(class_2561.method_43470("You have no torches in your inventory!"));
                return 0;
            }
        }

        String modeText = isCreativeMode ? "OP Mode" : "Survival Mode";
        source.method_9226(() -> class_2561.method_43470("§aStarting LightUp with radius " + radius + "... (" + modeText + ")"), false);

        // Start the task
        LightUpTask task = new LightUpTask(player, radius, isCreativeMode);
        task.start();

        return 1;
    }

    /**
     * Counts grid points, not dark blocks, so each sampled point adds at most one torch. With
     * radius 64 the x and z loops each visit offsets -64, -52, ..., 56, which is 11 values. The y
     * loop visits up to 11 levels from minY. Points outside the sphere are skipped. The result can
     * be zero, for example in a fully lit area.
     */
    private static int calculateEstimatedTorches(class_3222 player, int radius) {
        int darkSpots = 0;
        class_3218 world = player.method_51469();
        class_2338 center = player.method_24515();

        // Calculate vertical bounds
        int minY = Math.max(world.method_31607(), center.method_10264() - radius);
        // Clamping keeps y inside the world's height limits, so fewer levels are sampled near the
        // floor or ceiling. The y steps start at minY, so they need not line up with the player's
        // own y.
        int maxY = Math.min(world.method_31600(), center.method_10264() + radius);

        // Sample grid points in 3D
        for (int y = minY; y <= maxY; y += GRID_SPACING) {
            for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x += GRID_SPACING) {
                for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z += GRID_SPACING) {
                    // Check if this grid point is within the spherical radius
                    double dx = x - center.method_10263();
                    double dy = y - center.method_10264();
                    double dz = z - center.method_10260();
                    // Compares squared distances to avoid a square root; radius*radius is at most
                    // 16384, so the int product cannot overflow.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }

                    class_2338 gridPos = new class_2338(x, y, z);

                    // Check 3D area around this grid point for a valid spot
                    if (hasValidDarkSpotNearby(world, gridPos)) {
                        darkSpots++;
                    }
                }
            }
        }

        return darkSpots;
    }

    /**
     * Scans a (2*6+1)^3 = 2197-position cube and returns on the first match, so it is cheap where
     * spots are common and costs all 2197 tests where none exist. With GRID_SPACING 12, cubes of
     * neighbouring grid points share one layer, so a spot on that layer can satisfy two points.
     */
    private static boolean hasValidDarkSpotNearby(class_3218 world, class_2338 target) {
        // Check 13x13x13 area around the grid point
        for (int dy = -SEARCH_RADIUS; dy <= SEARCH_RADIUS; dy++) {
            for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    class_2338 pos = target.method_10069(dx, dy, dz);
                    if (isValidDarkSpot(world, pos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isValidDarkSpot(class_3218 world, class_2338 pos) {
        // A position that fails this first world check is rejected before any block state is read.
        if (!world.method_22340(pos)) return false;

        class_2680 stateAt = world.method_8320(pos);
        class_2680 stateBelow = world.method_8320(pos.method_10074());

        // Need air at position
        if (!stateAt.method_26215()) return false;

        // Need air above
        if (!world.method_8320(pos.method_10084()).method_26215()) return false;

        // Need solid block below
        if (!stateBelow.method_26212(world, pos.method_10074())) return false;

        // A torch must be placeable here
        if (!class_2246.field_10336.method_9564().method_26184(world, pos)) return false;

        // Block light must be 0 at the position
        int blockLight = world.method_8314(class_1944.field_9282, pos);
        // Only block light is read, not sky light, so an open surface spot still qualifies if no
        // block light reaches it.
        if (blockLight != 0) return false;

        return true;
    }

    /**
     * Formats a count as stacks plus leftover: (0, 40) gives "40 torches", (1, 0) gives "1 stack",
     * (2, 5) gives "2 stacks + 5", and a zero total gives "0 torches".
     */
    private static String formatStacks(int stacks, int remainder) {
        if (stacks == 0) {
            return remainder + " torches";
        } else if (remainder == 0) {
            return stacks + " stack" + (stacks == 1 ? "" : "s");
        } else {
            return stacks + " stack" + (stacks == 1 ? "" : "s") + " + " + remainder;
        }
    }

    /**
     * Needs no player, so it works from any command source and always returns 1.
     */
    private static int executeHelp(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        source.method_9226(() -> class_2561.method_43470("§6=== LightUp Commands ==="), false);
        source.method_9226(() -> class_2561.method_43470("§e/lightup §7- Preview with default radius (64)"), false);
        source.method_9226(() -> class_2561.method_43470("§e/lightup <radius> §7- Preview with custom radius (8-128)"), false);
        source.method_9226(() -> class_2561.method_43470("§e/lightup stop §7- Stop the current task"), false);
        source.method_9226(() -> class_2561.method_43470("§e/lightup help §7- Show this help"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        source.method_9226(() -> class_2561.method_43470("§6=== How It Works ==="), false);
        source.method_9226(() -> class_2561.method_43470("§71. Run §e/lightup §7to see estimates"), false);
        source.method_9226(() -> class_2561.method_43470("§72. Click §a[START] §7to begin"), false);
        source.method_9226(() -> class_2561.method_43470("§73. Run §e/lightup stop §7to cancel"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        source.method_9226(() -> class_2561.method_43470("§6=== Game Modes ==="), false);
        source.method_9226(() -> class_2561.method_43470("§eOP Players:§7 Unlimited torches (creative mode)"), false);
        source.method_9226(() -> class_2561.method_43470("§eRegular Players:§7 Uses torches from inventory"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        source.method_9226(() -> class_2561.method_43470("§7Places torches in dark areas to prevent mob spawning."), false);

        return 1;
    }

    /**
     * The boolean from LightUpTask.stopTask decides between success feedback returning 1 and an
     * error returning 0.
     */
    private static int executeStop(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Could not find player"));
            return 0;
        }

        if (LightUpTask.stopTask(player)) {
            source.method_9226(() -> class_2561.method_43470("LightUp task stopped."), false);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("No active lightup task to stop."));
            return 0;
        }
    }
}
