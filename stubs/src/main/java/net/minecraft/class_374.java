// Stand-in of Minecraft 1.16.1 net.minecraft.class_374 (ToastManager): keeps the toasts it is given.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_374 {
    private final Deque<class_368> toastQueue = new ArrayDeque<>();

    /** add */
    public synchronized void method_1999(class_368 toast) {
        this.toastQueue.add(toast);
    }
}
