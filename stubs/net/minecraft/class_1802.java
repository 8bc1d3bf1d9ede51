// Stand-in for the game's items: field_8810 is the torch.
package net.minecraft;

public final class class_1802 {
    public static final Item field_8810 = new Item();
}
