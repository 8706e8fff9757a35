// Stand-in of Mojang serialization's DynamicOps: a data format (only passed to Minecraft's RegistryOps here).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
