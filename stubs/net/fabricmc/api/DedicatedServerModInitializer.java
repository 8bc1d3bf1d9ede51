// Stand-in for Fabric Loader's DedicatedServerModInitializer: the loader calls it for each "server" entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
