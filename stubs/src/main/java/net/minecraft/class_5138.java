// Stand-in of Minecraft 1.16.1 net.minecraft.class_5138 (StructureAccessor): type only.
package net.minecraft;

public class class_5138 {
}
