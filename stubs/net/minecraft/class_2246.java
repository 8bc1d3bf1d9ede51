// Stand-in for the game's blocks: the torch, and the air and stone that the stand-in world is made of.
package net.minecraft;

public final class class_2246 {
    public static final Block AIR = new Block(false, false, 0);
    public static final Block STONE = new Block(true, false, 0);
    public static final Block field_10336 = new Block(false, true, 14);
}
