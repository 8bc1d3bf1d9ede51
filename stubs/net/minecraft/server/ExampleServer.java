// The example server: stands in for a Minecraft dedicated server with Fabric Loader, as far as the mod
// needs one. It loads the mods named in fabric.mod.json, builds a flat stone world with one player,
// "Player", at (0, 65, 0), and runs at 20 ticks a second. Each tick first runs the lines typed since
// the last ("/..." as the player's command, anything else as the console's; "stop" or the end of input
// stops the server), then fires END_SERVER_TICK. It prints what the player and the console are told.
// Arguments: [torches in the player's inventory, default 0] [op: the player is an operator]
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ExampleServer {
    private ExampleServer() {
    }

    /** Fabric Loader's part: creates each "server" entrypoint in fabric.mod.json and initializes it. */
    public static void loadMods() throws Exception {
        try (Reader json = new InputStreamReader(ExampleServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(json).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("server")) {
                ((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString())
                        .getConstructor().newInstance()).onInitializeServer();
            }
        }
    }

    /** A world with a flat stone floor whose top is at y = 64, over x and z from -150 to 150. */
    public static class_3218 flatWorld() {
        class_3218 world = new class_3218();
        for (int x = -150; x <= 150; x++) {
            for (int z = -150; z <= 150; z++) {
                world.method_8652(new class_2338(x, 64, z), class_2246.STONE.method_9564(), 3);
            }
        }
        return world;
    }

    /** A player standing at (0, 65, 0) with the torches in stacks of 64. */
    public static class_3222 player(class_3218 world, int torches) {
        class_3222 player = new class_3222("Player", world, new class_2338(0, 65, 0));
        for (int slot = 0; torches > 0; slot++, torches -= 64) {
            player.method_31548().method_5447(slot, new class_1799(class_1802.field_8810, Math.min(64, torches)));
        }
        return player;
    }

    public static void main(String[] args) throws Exception {
        int torches = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        boolean op = args.length > 1 && args[1].equals("op");

        loadMods();
        MinecraftServer server = new MinecraftServer();
        CommandDispatcher<class_2168> dispatcher = new class_2170().dispatcher();
        class_3222 player = player(flatWorld(), torches);
        class_2168 playerSource = new class_2168(player, op ? 4 : 0);
        class_2168 console = new class_2168(ExampleServer::print, 4);

        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    typed.add(line.trim());
                }
            } catch (Exception e) {
                System.err.println(e);
            }
            typed.add("stop");
        });
        input.setDaemon(true);
        input.start();
        System.out.println("Server started: torches " + torches + (op ? ", operator" : "") + ". Type /lightup help, or stop.");

        int shown = 0;
        while (true) {
            long tickEnd = System.nanoTime() + 50_000_000L;
            for (String line; (line = typed.poll()) != null; ) {
                if (line.equals("stop")) {
                    return;
                }
                try {
                    if (line.startsWith("/")) {
                        dispatcher.execute(line.substring(1), playerSource);
                    } else if (!line.isEmpty()) {
                        dispatcher.execute(line, console);
                    }
                } catch (CommandSyntaxException e) {
                    print(class_2561.method_43470(e.getMessage()));
                }
                for (; shown < player.messages.size(); shown++) {
                    print(player.messages.get(shown));
                }
            }
            server.tick();
            for (; shown < player.messages.size(); shown++) {
                print(player.messages.get(shown));
            }
            Thread.sleep(Math.max(0, (tickEnd - System.nanoTime()) / 1_000_000L));
        }
    }

    /** One line a message, without the colour codes that the game draws as colours. */
    private static void print(class_2561 text) {
        String line = text.getString().replaceAll("§.", "");
        String click = text instanceof class_5250 mutable ? mutable.clickCommand() : null;
        System.out.println(click == null ? line : line + "  (click: " + click + ")");
    }
}
