// Stand-in of Minecraft 1.16.1 net.minecraft.class_3300 (ResourceManager): tells whether a resource exists.
package net.minecraft;

public interface class_3300 {
    boolean method_18234(class_2960 id);
}
