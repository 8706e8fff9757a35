// Stand-in of Minecraft 1.16.1 net.minecraft.class_634 (ClientPlayNetworkHandler): the client's play listener.
package net.minecraft;

public class class_634 implements class_2547 {
    private final class_310 field_3690;

    public class_634(class_310 client) {
        this.field_3690 = client;
    }

    public void method_11120(class_2678 packet) {
        this.field_3690.method_1507(new class_434());
    }

    public void method_11157(class_2708 packet) {
        this.field_3690.method_1507(null);
    }

    @Override
    public class_2535 method_2872() {
        // Null here, where Minecraft returns the connection.
        return null;
    }

    public void method_2868() {
    }

    public class_638 method_2890() {
        return null;
    }
}
