// Stand-in of Minecraft 1.16.1 net.minecraft.class_338 (ChatHud): logs chat messages as Minecraft does; draws nothing.
package net.minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class class_338 {
    private static final Logger LOGGER = LogManager.getLogger();

    /** addMessage */
    public void method_1812(class_2561 message) {
        LOGGER.info("[CHAT] {}", message.getString());
    }

    /** reset: scrolls back to the newest line; nothing is drawn here. */
    public void method_1817() {
    }
}
