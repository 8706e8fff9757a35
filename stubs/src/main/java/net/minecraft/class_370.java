// Stand-in of Minecraft 1.16.1 net.minecraft.class_370 (SystemToast): a titled system message toast.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_370.class_371 type;
    private final class_2561 title;
    private final class_2561 description;

    public class_370(class_370.class_371 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /** add */
    public static void method_27024(class_374 manager, class_370.class_371 type, class_2561 title, class_2561 description) {
        manager.method_1999(new class_370(type, title, description));
    }

    @Override
    public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        // This toast draws nothing, unlike Minecraft's; only the visibility check against 5000
        // remains.
        return startTime < 5000L ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }

    /** Stand-in of SystemToast.Type. */
    public enum class_371 {
        field_2218 // TUTORIAL_HINT
    }
}
