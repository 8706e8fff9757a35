// Stand-in of Minecraft 1.16.1 net.minecraft.class_329 (InGameHud): keeps the titles and the chat HUD, draws nothing.
package net.minecraft;

public class class_329 extends class_332 {
    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private class_2561 title;
    private class_2561 subtitle;

    public class_329(class_310 client) {
        this.client = client;
    }

    /** render: draws nothing; Minecraft asks method_1542 here whether the player list shows (InGameHudMixin redirects that call). */
    public void method_1753(class_4587 matrices, float tickDelta) {
        this.client.method_1542();
    }

    /** getChatHud */
    public class_338 method_1743() {
        return this.chatHud;
    }

    /** setTitles: a null title or subtitle keeps the current one; the timings only matter for drawing. */
    public void method_1763(class_2561 title, class_2561 subtitle, int fadeInTicks, int stayTicks, int fadeOutTicks) {
        if (title != null) {
            this.title = title;
        }
        if (subtitle != null) {
            this.subtitle = subtitle;
        }
    }
}
