// Stand-in for the game's item stack: an item and a count.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final Item item;
    private int count;

    public class_1799(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public boolean method_7960() {
        return count <= 0;
    }
}
