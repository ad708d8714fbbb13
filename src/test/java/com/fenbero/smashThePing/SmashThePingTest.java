/*
 * Tests the SmashThePing plug-in by feeding console lines to Server and checking the text it
 * prints. start runs before each test: it sends System.out to a buffer and builds a Server on a
 * new temporary folder, which enables the plug-in there. run clears the buffer first, so it
 * returns only what its own lines printed, and config reads the saved config.yml back from that
 * folder.
 */
package com.fenbero.smashThePing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmashThePingTest {
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out));
        server = new Server(dir);
    }

    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString();
    }

    private String config() throws Exception {
        return Files.readString(dir.toPath().resolve("plugins/SmashThePing/config.yml"));
    }

    @Test
    void startWritesOrReadsTheWindow() throws Exception {
        assertEquals("compensation-window-ms: 500\n", config());
        run("smashping set 250");
        // Calling start again builds a new Server on the same folder, so 250 must be read back
        // from the saved file and not come from the old Server.
        start();
        assertTrue(run("smashping info").contains("Window: 250ms"));
    }

    @Test
    void stunSlamBypassesNoDamageTicksOnce() throws Exception {
        // The mace hit after an axe hit on a blocking Steve must print maximum 0. wait 60 then
        // lets due scheduled tasks run, and the next hit prints maximum 20 again.
        assertTrue(run("hold Alex IRON_AXE", "block Steve", "hit Alex Steve", "hold Alex MACE", "hit Alex Steve", "wait 60", "hit Alex Steve")
                .endsWith("maximum 0\nSteve: no-damage ticks 0, maximum 20\n"));
    }

    @Test
    void noStunSlamWithoutBlockTargetWindowOrCompensationAndPendingExpires() throws Exception {
        // Each mace hit lacks one condition: the first has no blocker, since block turns Steve's
        // blocking on only after it, then the target is Bob, then compensation is off, and last
        // 510 ms have passed, more than the 500 ms window.
        assertFalse(run("hold Alex IRON_AXE", "hit Alex Steve", "hold Alex MACE", "hit Alex Steve",
                "block Steve", "hold Alex IRON_AXE", "hit Alex Steve", "hold Alex MACE", "hit Alex Bob",
                "smashping toggle", "hit Alex Steve", "smashping toggle", "wait 510", "hit Alex Steve").contains("maximum 0"));
        assertTrue(run("wait 1000", "smashping info").endsWith("Combos: 0\n"));
    }

    @Test
    void helpShowsTheWindow() throws Exception {
        assertTrue(run("smashping").contains("(current: 500ms)"));
    }

    @Test
    void toggleSwitchesCompensation() throws Exception {
        assertEquals("Stun-slam ping compensation is now disabled\nStun-slam ping compensation is now enabled\n", run("smashping toggle", "smashping toggle"));
    }

    @Test
    void setKeepsAndSavesTheWindow() throws Exception {
        assertEquals("Compensation window set to 250ms\n", run("smashping set 250"));
        assertEquals("compensation-window-ms: 250\n", config());
    }

    @Test
    void setRefusesBadValues() throws Exception {
        assertEquals("Invalid number!\nCompensation window must be between 0-2000ms\n/smashping [toggle | set <ms> | info]\n",
                run("smashping set x", "smashping set 2001", "smashping set"));
    }

    @Test
    void infoShowsSettings() throws Exception {
        assertTrue(run("hold Alex IRON_AXE", "block Steve", "hit Alex Steve", "smashping info").endsWith("Enabled\nCompensation Window: 500ms\nPending Combos: 1\n"));
    }

    @Test
    void withoutPermissionIsRefused() throws Exception {
        // as Steve sends the command as a Player, whose hasPermission is always false.
        assertEquals("[to Steve] You don't have permission to use this command!\n", run("as Steve smashping toggle"));
    }

    @Test
    void tabCompletes() throws Exception {
        // Server splits with limit -1, so the trailing space gives an empty last argument, for
        // which no completions come back.
        assertEquals("[set]\n[100, 150, 1000]\n[]\n", run("tab smashping s", "tab smashping set 1", "tab smashping set 100 "));
    }
}
