package com.obletec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Handles the scanning and torch placement spread over server ticks.
 * Places torches near points of a 12-block grid, then scans every block for missed spots.
 *
 * Positions are re-checked at placement time to handle changes in the world.
 * Progressive scanning allows real-time progress updates.
 *
 * When inventory is exhausted (survival mode), stops immediately and reports how many
 * more torches are needed to complete the remaining scan.
 */
public class LightUpTask {
    private static final Map<UUID, LightUpTask> ACTIVE_TASKS = new HashMap<>();

    private final class_3222 player;
    private final UUID playerId;
    private final int radius;
    private final class_2338 center;
    private final class_3218 world;
    private final boolean isCreativeMode;

    private List<class_2338> gridPositions;
    private int gridIndex = 0;
    private int torchesPlaced = 0;
    private int tickCounter = 0;
    private long startTime;
    private static boolean registered = false;
    private boolean gridComplete = false;
    private boolean cleanupDone = false;
    private static final int TICKS_BETWEEN_TORCHES = 2;

    private int estimatedTorchesNeeded = 0;
    private boolean inventoryExhausted = false;

    // Grid spacing between torch positions in each direction
    private static final int GRID_SPACING = 12;

    // Conservative estimate for torches needed per grid position
    private static final double TORCH_ESTIMATION_FACTOR = 0.6;

    public LightUpTask(class_3222 player, int radius, boolean isCreativeMode) {
        this.player = player;
        this.playerId = player.method_5667();
        this.radius = radius;
        this.center = player.method_24515();
        this.world = player.method_51469();
        this.isCreativeMode = isCreativeMode;
        this.gridPositions = new ArrayList<>();
    }

    public static boolean hasActiveTask(class_3222 player) {
        return ACTIVE_TASKS.containsKey(player.method_5667());
    }

    public static boolean stopTask(class_3222 player) {
        LightUpTask task = ACTIVE_TASKS.remove(player.method_5667());
        if (task != null) {
            task.player.method_7353(class_2561.method_43470("LightUp stopped. Placed " + task.torchesPlaced + " torches before stopping."), false);
            LightUpMod.LOGGER.info("LightUp task stopped by user {} - {} torches placed", player.method_5477().getString(), task.torchesPlaced);
            return true;
        }
        return false;
    }

    public void start() {
        // Any earlier task for this player is replaced here, before the grid is built, so it is
        // not ticked from the next tick on.
        ACTIVE_TASKS.put(playerId, this);
        startTime = System.currentTimeMillis();

        // Build the grid
        buildGrid();

        // Calculate estimated torches (approximate, accounting for surfaces)
        estimatedTorchesNeeded = calculateEstimatedTorches();

        String modeText = isCreativeMode ? "OP Mode" : "Survival Mode";

        player.method_7353(class_2561.method_43470("§7Scanning " + gridPositions.size() + " grid positions... (" + modeText + ")"), false);
        LightUpMod.LOGGER.info("LightUp task started for {} - {} grid positions, creative={}",
            player.method_5477().getString(), gridPositions.size(), isCreativeMode);

        if (!registered) {
            registered = true;
            // One listener for all tasks, added by the first start. It ticks a copy of the active
            // tasks, as a task that ends removes itself from the map.
            ServerTickEvents.END_SERVER_TICK.register(server -> List.copyOf(ACTIVE_TASKS.values()).forEach(LightUpTask::tick));
        }
    }

    /**
     * Estimates how many torches may be needed.
     * This is approximate because torch placement depends on terrain (surfaces vs air).
     */
    private int calculateEstimatedTorches() {
        // e.g. 25 grid points gives ceil(15.0) = 15.
        return (int) Math.ceil(gridPositions.size() * TORCH_ESTIMATION_FACTOR);
    }

    /**
     * Counts torches in the player's inventory.
     */
    private int countTorchesInInventory() {
        return player.method_31548().method_18861(class_1802.field_8810);
    }

    /**
     * Tries to consume one torch from the player's inventory.
     * Returns true if a torch was consumed, false if no torches available.
     */
    private boolean consumeTorchFromInventory() {
        class_1661 inventory = player.method_31548();

        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            // Takes from the first torch slot found; a slot emptied by the decrement is set to
            // class_1799.field_8037.
            if (stack.method_7909() == class_1802.field_8810 && stack.method_7947() > 0) {
                stack.method_7934(1);
                if (stack.method_7960()) {
                    inventory.method_5447(i, class_1799.field_8037);
                }
                return true;
            }
        }
        return false;
    }

    private void buildGrid() {
        // Only y is clamped to the world's height limits; x and z range freely around the centre.
        int minY = Math.max(world.method_31607(), center.method_10264() - radius);
        int maxY = Math.min(world.method_31600(), center.method_10264() + radius);

        for (int y = minY; y <= maxY; y += GRID_SPACING) {
            // The grid is anchored at the low corner, not the centre: radius 30 at x = 0 gives x =
            // -30, -18, -6, 6, 18, 30.
            for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x += GRID_SPACING) {
                for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z += GRID_SPACING) {
                    class_2338 gridPos = new class_2338(x, y, z);
                    // Drops grid points that fail the radius test against the centre, such as far
                    // corners of the box.
                    if (gridPos.method_19771(center, radius)) {
                        gridPositions.add(gridPos);
                    }
                }
            }
        }
    }

    private void tick() {
        // Compared by identity rather than by key: a task that a later one for the same player
        // replaced in the map, or that stop, cancel or finish removed, returns here.
        if (ACTIVE_TASKS.get(playerId) != this) {
            return;
        }

        if (player.method_14239() || player.method_31481()) {
            cancel("Player disconnected");
            return;
        }

        // Check if we're exhausted
        if (inventoryExhausted) {
            completeExhausted();
            return;
        }

        // With TICKS_BETWEEN_TORCHES = 2 the counter goes 1 (skip), 2 (work, reset), so phase work
        // runs every second tick.
        tickCounter++;
        if (tickCounter < TICKS_BETWEEN_TORCHES) {
            return;
        }
        tickCounter = 0;

        if (!gridComplete) {
            // Phase 1: Process grid positions
            processNextGridPosition();
        } else if (!cleanupDone) {
            // Phase 2: Cleanup scan for gaps missed by grid
            doCleanupScan();
        } else {
            // Phase 3: Complete
            complete();
        }
    }

    /**
     * Processes the next grid position by FINDING a position then PLACING the torch.
     * This matches the process-as-we-go approach - check and place in same tick.
     */
    private void processNextGridPosition() {
        // Skip grid positions without a valid spot; place at most one torch per call
        while (gridIndex < gridPositions.size()) {
            class_2338 gridPos = gridPositions.get(gridIndex);
            // Advanced before placing, so a grid point whose placement failed from lack of torches
            // still counts as done in the remaining-torch estimate.
            gridIndex++;

            // Find valid torch position near this grid position
            class_2338 torchPos = findValidPositionNear(gridPos);

            // If no position found, move on to the next grid point
            if (torchPos == null) {
                // Points with no spot are skipped in the same tick, so one tick may search many
                // points at 13 × 13 × 13 = 2197 blocks each.
                continue;
            }

            // Place torch immediately (re-check happens inside findValidPositionNear)
            if (placeTorch(torchPos)) {
                torchesPlaced++;

                if (torchesPlaced % 50 == 0) {
                    // The loop condition guarantees a non-empty list here; e.g. 30 of 120 points
                    // processed gives 25%.
                    int percent = (gridIndex * 100) / gridPositions.size();
                    player.method_7353(class_2561.method_43470("Grid progress: " + percent + "% (" + torchesPlaced + " torches)"), false);
                }
            }
            // Also returns after a failed placement, leaving the exhausted flag for the next tick
            // to act on.
            return; // One torch per tick (find + place)
        }

        // Grid complete
        gridComplete = true;
        player.method_7353(class_2561.method_43470("Grid complete with " + torchesPlaced + " torches. Scanning for missed spots..."), false);
    }

    /**
     * Attempts to place a torch. In survival mode, consumes from inventory.
     * Returns true if placement succeeded.
     */
    private boolean placeTorch(class_2338 pos) {
        if (!isCreativeMode) {
            if (!consumeTorchFromInventory()) {
                // No torches left - mark as exhausted
                inventoryExhausted = true;
                return false;
            }
        }

        world.method_8652(pos, class_2246.field_10336.method_9564(), 3);
        return true;
    }

    /**
     * Finds a valid torch position by scanning a larger area around the grid point.
     * Returns the best position found (preferring closest to grid point).
     */
    private class_2338 findValidPositionNear(class_2338 target) {
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;

        for (int dy = -LightUpCommand.SEARCH_RADIUS; dy <= LightUpCommand.SEARCH_RADIUS; dy++) {
            for (int dx = -LightUpCommand.SEARCH_RADIUS; dx <= LightUpCommand.SEARCH_RADIUS; dx++) {
                for (int dz = -LightUpCommand.SEARCH_RADIUS; dz <= LightUpCommand.SEARCH_RADIUS; dz++) {
                    class_2338 pos = target.method_10069(dx, dy, dz);
                    if (isValidTorchPosition(pos)) {
                        double dist = pos.method_10262(target);
                        // Strict less-than keeps the first spot found among equal distances, in
                        // dy, then dx, then dz order.
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = pos;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Scans every block within the radius to catch spots the grid missed.
     * Places at most one torch per call.
     */
    private void doCleanupScan() {
        int minY = Math.max(world.method_31607(), center.method_10264() - radius);
        int maxY = Math.min(world.method_31600(), center.method_10264() + radius);

        // Scan for one valid position, place it, then continue scanning next time
        for (int y = minY; y <= maxY; y++) {
            // Offsets here are relative to the centre, while y is an absolute height.
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = new class_2338(
                        center.method_10263() + x,
                        y,
                        center.method_10260() + z
                    );

                    // Check if within radius
                    if (!pos.method_19771(center, radius)) {
                        continue;
                    }

                    // Check if valid position for torch placement
                    if (isValidTorchPosition(pos)) {
                        // Try to place a torch
                        if (placeTorch(pos)) {
                            torchesPlaced++;
                            return; // One torch per tick, continue later
                        } else {
                            // cleanupDone stays false; the exhausted flag set in placeTorch ends
                            // the task next tick.
                            return; // Exhausted
                        }
                    }
                }
            }
        }

        // No more positions found
        cleanupDone = true;
    }

    /**
     * Checks if a position is valid for torch placement.
     * Re-validates current world state (handles blocks being placed/removed).
     */
    private boolean isValidTorchPosition(class_2338 pos) {
        // Rejects positions where method_22340 is false before any block state is read.
        if (!world.method_22340(pos)) {
            return false;
        }

        class_2680 stateAt = world.method_8320(pos);
        class_2680 stateBelow = world.method_8320(pos.method_10074());

        // Must be air at position
        if (!stateAt.method_26215()) {
            return false;
        }

        // Must have air above (not low ceiling)
        if (!world.method_8320(pos.method_10084()).method_26215()) {
            return false;
        }

        // Block below must be solid
        if (!stateBelow.method_26212(world, pos.method_10074())) {
            return false;
        }

        // Check if torch can survive here
        if (!class_2246.field_10336.method_9564().method_26184(world, pos)) {
            return false;
        }

        // Only place where there is no block light yet
        int blockLight = world.method_8314(class_1944.field_9282, pos);
        // A spot already lit by any block light is left alone, so torches placed earlier suppress
        // nearby spots.
        return blockLight == 0;
    }

    private void complete() {
        // Removing the entry is what stops further ticks; the shared listener stays registered.
        ACTIVE_TASKS.remove(playerId);

        long elapsed = System.currentTimeMillis() - startTime;
        double seconds = elapsed / 1000.0;

        String message = String.format("LightUp complete! Placed %d torches in %.1fs", torchesPlaced, seconds);

        player.method_7353(class_2561.method_43470(message), false);
        LightUpMod.LOGGER.info("LightUp task completed for {} - {}", player.method_5477().getString(), message);
    }

    /**
     * Called when the player runs out of torches in survival mode.
     * Reports how many more torches are estimated to complete the scan.
     */
    private void completeExhausted() {
        ACTIVE_TASKS.remove(playerId);

        long elapsed = System.currentTimeMillis() - startTime;
        double seconds = elapsed / 1000.0;

        // Estimate remaining torches needed
        int remainingGridPositions = gridPositions.size() - gridIndex;
        // e.g. 40 points left gives ceil(24.0) = 24; once the grid is done gridIndex equals the
        // size and this part is 0.
        int estimatedRemaining = (int) Math.ceil(remainingGridPositions * TORCH_ESTIMATION_FACTOR);

        // Also account for cleanup pass if not started
        if (!gridComplete) {
            // The cast truncates: 24 gains 2, giving 26.
            estimatedRemaining += (int)(estimatedRemaining * 0.1); // Add 10% for cleanup pass
        } else {
            // Stopped in the cleanup pass: at least the spot it could not light, or 10% of the
            // grid's estimate.
            estimatedRemaining = Math.max(1, (int) Math.ceil(estimatedTorchesNeeded * 0.1));
        }

        // Format as stacks (and leftovers)
        int stacks = estimatedRemaining / LightUpCommand.TORCHES_PER_STACK;
        int remainder = estimatedRemaining % LightUpCommand.TORCHES_PER_STACK;
        // One stick and one coal per four torches, rounded up: 150 needs 38 of each.
        int craftingMaterials = (int) Math.ceil(estimatedRemaining / (double) LightUpCommand.TORCHES_PER_CRAFT);

        String stacksText = formatStacks(stacks, remainder);

        // Build the status messages
        player.method_7353(class_2561.method_43470("§c[Inventory Exhausted]§r LightUp stopped."), false);
        player.method_7353(class_2561.method_43470("  Torches placed: §f" + torchesPlaced), false);
        player.method_7353(class_2561.method_43470("  Time elapsed: §f" + String.format("%.1fs", seconds)), false);
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("  §eEstimated torches still needed: §f~" + estimatedRemaining), false);
        player.method_7353(class_2561.method_43470("  §7(" + stacksText + ")"), false);
        player.method_7353(class_2561.method_43470("  §7To craft: §f" + craftingMaterials + " sticks §7+ §f" + craftingMaterials + " coal/charcoal"), false);
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("  Craft more torches and run §6/lightup§r again to continue."), false);

        LightUpMod.LOGGER.info("LightUp task exhausted for {} - {} torches placed, ~{} more needed",
            player.method_5477().getString(), torchesPlaced, estimatedRemaining);
    }

    /**
     * Formats a number of torches as stacks and leftovers.
     */
    private String formatStacks(int stacks, int remainder) {
        // e.g. (0, 22) gives "22 torches", (1, 0) "1 stack", (2, 22) "2 stacks + 22".
        if (stacks == 0) {
            return remainder + " torches";
        } else if (remainder == 0) {
            return stacks + " stack" + (stacks == 1 ? "" : "s");
        } else {
            return stacks + " stack" + (stacks == 1 ? "" : "s") + " + " + remainder;
        }
    }

    /**
     * Sends nothing to the player, only logs the reason.
     */
    private void cancel(String reason) {
        ACTIVE_TASKS.remove(playerId);
        LightUpMod.LOGGER.info("LightUp task cancelled for {}: {}", player.method_5477().getString(), reason);
    }
}
