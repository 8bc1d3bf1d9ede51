/*
 * Dedicated-server entry point that logs startup and adds the /lightup command tree to the
 * dispatcher through the command registration event.
 */
package com.obletec;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightUpMod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "lightup";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeServer() {
        LOGGER.info("LightUp mod initializing...");

        // Registering inside the callback adds the tree each time the event supplies a dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LightUpCommand.register(dispatcher);
        });

        LOGGER.info("LightUp mod initialized!");
    }
}
