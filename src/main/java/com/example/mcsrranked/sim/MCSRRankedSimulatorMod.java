/*
 * Main mod entrypoint whose only startup step is calling RankedGameRules.register; it also holds
 * the shared log4j logger named mcsrranked-sim.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.config.RankedGameRules;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCSRRankedSimulatorMod implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger("mcsrranked-sim");

    @Override
    public void onInitialize() {
        RankedGameRules.register();
    }
}
