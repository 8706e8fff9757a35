// Stand-in of Minecraft 1.16.1 net.minecraft.class_2547 (PacketListener): a connection's listener.
package net.minecraft;

public interface class_2547 {
    class_2535 method_2872();
}
