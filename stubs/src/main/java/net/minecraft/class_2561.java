// Stand-in of Minecraft 1.16.1 net.minecraft.class_2561 (Text): a text component.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** asString: this component's own text, without siblings. */
    String method_10851();

    /** copy: this component's content, without style or siblings. */
    class_5250 method_27662();
}
