// Stand-in for the game's item type (a name the mod never uses).
package net.minecraft;

public final class Item {
}
