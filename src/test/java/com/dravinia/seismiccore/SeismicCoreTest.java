/*
 * Drives the plugin end to end through the stub server: each test starts a server on a temporary
 * plugins folder, feeds console lines for joins, quits, moves, sneaks, ticks and commands, and
 * checks the printed lines. Output goes to one shared buffer that each helper resets first, so a
 * returned string holds only what that step printed.
 */
package com.dravinia.seismiccore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, run through the stand-in server as players and the console would. */
class SeismicCoreTest {
    /**
     * One fresh folder per test, kept across repeated start calls in the same test, so a second
     * start reads the config.yml the first one wrote.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    private void start() throws Exception {
        // Each new Server makes itself Bukkit's server, so a second start replaces the first in
        // all static lookups.
        server = new Server(new PrintStream(output, true));
        server.load(getClass().getClassLoader(), plugins);
    }

    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString();
    }

    /**
     * Sends 3000 move lines along z=0 alternating between x and x+1, e.g. x=60 gives 60, 61, 60,
     * ..., and returns everything they printed.
     */
    private String moves(String name, int x) {
        output.reset();
        for (int i = 0; i < 3000; i++) {
            server.console("move " + name + " " + (x + i % 2) + " 0");
        }
        return output.toString();
    }

    @Test
    void startWritesConfigAndUsesEditedValues() throws Exception {
        start();
        // The first start on an empty folder logs activation and copies the default config into
        // SeismicCore/config.yml.
        assertEquals("[INFO] [SeismicCore] SeismicCore activated. The ground trembles...\n", output.toString());
        Path config = plugins.toPath().resolve("SeismicCore/config.yml");
        // Changing default-radius from 20 to 7 before restarting proves the new server reads the
        // edited file: the trigger then reports Radius: 7.
        Files.writeString(config, Files.readString(config).replace("default-radius: 20", "default-radius: 7"));
        start();
        assertEquals("[Ada] Earthquake triggered! Magnitude: 5.0, Radius: 7\n", run("join Ada", "Ada /quake trigger"));
    }

    @Test
    void stopDropsPendingPredictions() throws Exception {
        start();
        run("join Bob", "Bob /seismograph calibrate", "Bob /quake predict");
        output.reset();
        server.stop();
        // The prediction would otherwise arrive 40 ticks after the request, as the analysis test
        // shows, so an empty output here means stopping dropped it.
        server.console("tick 40");
        assertEquals("[INFO] [SeismicCore] SeismicCore deactivated. The earth is still.\n", output.toString());
    }

    @Test
    void triggerShakesThenCarvesFissures() throws Exception {
        start();
        String shaking = run("join Ada", "Ada /quake trigger", "tick 100");
        assertTrue(shaking.contains("[Ada] hears ENTITY_GENERIC_EXPLODE"));
        assertTrue(shaking.contains("[Ada] sees 20 BLOCK BlockData[material=DIRT]"));
        assertTrue(shaking.contains("[Ada] takes 2.0 damage, health 18.0\n[Ada] You were caught by the tremor!"));
        assertFalse(shaking.contains("scarred"));
        // The scar message and lightning come only on tick 101, one tick after the 100 ticks of
        // shaking above.
        String end = run("tick 1", "block 0 64 0");
        assertTrue(end.contains("[world] lightning effect at 0, 65, 0\n[Ada] The earth has been scarred forever.\n"));
        // Block 0, 64, 0 is the grass surface under Ada, and it ends up either air or some ore.
        assertTrue(end.matches("(?s).*\n(AIR|[A-Z]+_ORE)\n"), end);
    }

    @Test
    void triggerRejectsBadInputAndClamps() throws Exception {
        start();
        // Going by this expected output, "50 1" is clamped to magnitude 10.0 and radius 5, and a
        // line starting with / is typed by the console.
        assertEquals("""
            [Ada] Usage: /quake <trigger|predict>
            [Ada] Unknown subcommand: shake
            [console] Only players can trigger quakes.
            [Ada] Invalid magnitude.
            [Ada] Invalid radius.
            [Ada] Earthquake triggered! Magnitude: 10.0, Radius: 5
            """, run("join Ada", "Ada /quake", "Ada /quake shake", "/quake trigger", "Ada /quake trigger big",
                "Ada /quake trigger 5 wide", "Ada /quake trigger 50 1"));
    }

    @Test
    void sneakingOrMovingPlayersDodgeTremorDamage() throws Exception {
        start();
        // Bob is sneaking and Cy moves after the trigger, so on the first tick only the still,
        // upright Ada takes damage while all three hear it.
        String out = run("join Ada", "join Bob", "sneak Bob", "join Cy", "Ada /quake trigger", "move Cy 1 0", "tick 1");
        assertTrue(out.contains("[Ada] takes"));
        assertTrue(out.contains("[Bob] hears ENTITY_GENERIC_EXPLODE") && out.contains("[Cy] hears ENTITY_GENERIC_EXPLODE"));
        assertFalse(out.contains("[Bob] takes") || out.contains("[Cy] takes"));
        // Cy, no longer moving, is hit within the next five ticks.
        assertTrue(run("tick 5").contains("[Cy] takes"));
    }

    @Test
    void calibrateNeedsSubcommandAndPlayer() throws Exception {
        start();
        assertEquals("""
            [Bob] Seismograph calibrated. You will now sense distant tremors.
            [Bob] hears BLOCK_NOTE_BLOCK_BELL
            [Bob] Usage: /seismograph calibrate
            [console] Only players can calibrate seismographs.
            [Bob] Analyzing seismic data for region: local...
            """, run("join Bob", "Bob /seismograph calibrate", "Bob /seismograph", "/seismograph calibrate", "Bob /quake predict"));
    }

    @Test
    void predictDeliversAfterAnalysis() throws Exception {
        start();
        // Nothing arrives in the first 39 ticks after the request; the 40th tick delivers the
        // report.
        assertTrue(run("join Bob", "Bob /seismograph calibrate", "Bob /quake predict north", "tick 39")
            .endsWith("[Bob] Analyzing seismic data for region: north...\n"));
        assertTrue(run("tick 1").matches("""
            \\[Bob] ==== Seismic Prediction \\(north\\) ====
            \\[Bob] Likely epicenter: -?\\d{1,3}, 65, -?\\d{1,3}
            \\[Bob] Estimated magnitude: \\d\\.\\d
            \\[Bob] Window: next 300 seconds
            \\[Bob] hears BLOCK_NOTE_BLOCK_PLING
            """));
    }

    @Test
    void predictNeedsCalibrationAndReachesARejoiningPlayerOnce() throws Exception {
        start();
        assertEquals("""
            [console] Only players can predict quakes.
            [Bob] You must calibrate your seismograph first: /seismograph calibrate
            """, run("join Bob", "/quake predict", "Bob /quake predict"));
        run("Bob /seismograph calibrate", "Bob /quake predict", "quit Bob");
        // Bob was offline when the 40 ticks ran out, so the report waits; it reaches him only on
        // the 20th tick after he rejoins.
        assertEquals("", run("tick 40", "join Bob", "tick 19"));
        assertTrue(run("tick 1").contains("[Bob] ==== Seismic Prediction (local) ===="));
        // After that single delivery, another quit and rejoin brings nothing.
        assertEquals("", run("quit Bob", "join Bob", "tick 40"));
    }

    @Test
    void calibratedPlayerSensesQuakesOnlyInTheRing() throws Exception {
        start();
        run("join Ada", "join Bob", "join Cy", "Bob /seismograph calibrate", "Ada /quake trigger");
        // Ada joined at 0, 0, so x=60 lies 60 blocks from the epicentre, which is inside the ring
        // for calibrated Bob.
        String ring = moves("Bob", 60);
        assertTrue(ring.contains("[Bob] sees 3 WITCH particles") && ring.contains("[Bob] hears BLOCK_NOTE_BLOCK_HAT"));
        // Nothing at 30 or 150 blocks, and nothing for the uncalibrated Cy at 60, bounds the ring
        // on both sides and requires calibration.
        assertEquals("", moves("Bob", 30) + moves("Bob", 150) + moves("Cy", 60));
    }

    @Test
    void operatorAloneIsToldThePluginIsActive() throws Exception {
        start();
        // Only the "op" word on the join line makes Ada an operator; Bob joins without it and is
        // told nothing.
        assertEquals("[Ada] SeismicCore is active.\n", run("join Ada op", "join Bob"));
    }
}
