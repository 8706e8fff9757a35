// Stand-in of Minecraft 1.16.1 net.minecraft.class_635 (ClientLoginNetworkHandler): the client's login listener.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Keeps only the connection and drops the client, parent screen and status consumer.
 */
public class class_635 implements class_2547 {
    private final class_2535 connection;

    public class_635(class_2535 connection, class_310 client, class_437 parentScreen, Consumer<class_2561> statusConsumer) {
        this.connection = connection;
    }

    @Override
    public class_2535 method_2872() {
        return this.connection;
    }
}
