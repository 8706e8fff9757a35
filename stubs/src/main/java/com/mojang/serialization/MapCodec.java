// Stand-in of Mojang serialization's MapCodec: a codec of map-like data (only passed to Minecraft's RegistryOps here).
package com.mojang.serialization;

public class MapCodec<A> {
}
