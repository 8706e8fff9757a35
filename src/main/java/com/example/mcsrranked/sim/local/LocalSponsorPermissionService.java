package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.PlayerPermission;

/** Room permission of the local player, given by the sponsor roleType (0 player .. 3 diamond sponsor). */
public final class LocalSponsorPermissionService {
    private static volatile PlayerPermission localPermission = PlayerPermission.PLAYER;

    private LocalSponsorPermissionService() {
    }

    public static void applyLocalRoleType(int roleType) {
        localPermission = fromRoleType(roleType);
    }

    public static PlayerPermission getLocalPermission() {
        return localPermission;
    }

    public static PlayerPermission fromRoleType(int roleType) {
        return PlayerPermission.values()[Math.max(0, Math.min(3, roleType))];
    }
}
