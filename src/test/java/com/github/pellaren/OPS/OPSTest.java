/*
 * Runs the OPS plug-in inside the console Server and checks both what it prints and the files it
 * writes under plugins/OPS. Each test creates a fresh Server over a temporary folder, feeds it
 * action lines, and asserts on the text those lines produce. start must be called first, because
 * it creates the server that run and data rely on. Lines passed to start run before the plug-in
 * loads, so the worlds, blocks and players they create already exist when it enables. writeConfig
 * changes the bundled config.yml ahead of a start, so the plug-in finds an edited file in place of
 * its own copy.
 */
package com.github.pellaren.OPS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads OPS from its plugin.yml into the stand-in server, as the console does, and acts as the players. */
class OPSTest {
    /**
     * Alice joins world with both create permissions, which lets her place count and player signs;
     * each test that places signs runs this line first.
     */
    private static final String CREATOR = "join Alice world ops.allow.create.normalsign ops.allow.create.playersign";

    @TempDir
    File folder;
    /**
     * Every server a test creates prints into this one buffer, and each run resets it, so anything
     * the plug-in prints while loading is dropped by the next run.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /** Runs the lines that come before the plug-in, as a server's worlds do, then loads it. */
    private void start(String... lines) throws IOException {
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        run(lines);
        // The plug-in is loaded from the build's compiled classes, resolved against the working
        // directory, and its plugin.yml must be there; it loads after the lines so it sees the
        // worlds they made.
        server.load(new File("target/classes"));
    }

    /** Runs the actions and returns what they printed. */
    private String run(String... lines) {
        // Without the reset, an assertion could match text printed by an earlier batch.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path data(String name) {
        // Server.load puts a plug-in's data in plugins/NAME, so OPS must be the name in
        // plugin.yml; data("") gives the data folder itself.
        return folder.toPath().resolve("plugins/OPS/" + name);
    }

    private static String bundledConfig() throws IOException {
        // The bundled config is read from the classpath root; if it is missing,
        // getResourceAsStream gives null and readAllBytes throws NullPointerException.
        try (InputStream in = OPSTest.class.getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void writeConfig(String from, String to) throws IOException {
        Files.createDirectories(data(""));
        // replace changes every occurrence of from, and the written copy equals the bundled file
        // when from does not occur.
        Files.writeString(data("config.yml"), bundledConfig().replace(from, to));
    }

    @Test
    void startWritesAMissingConfigKeepsAnEditedOneAndDrawsStoredSigns() throws IOException {
        start();
        // With no config present at start, the plug-in is expected to write the bundled one byte
        // for byte.
        assertEquals(bundledConfig(), Files.readString(data("config.yml")));

        writeConfig("'[%world%]'", "'&aEdited %online%'");
        Files.writeString(data("signs.yml"), "world:\n- 0,64,0,world\n");
        start("world world", "setblock world 0 64 0 SIGN_POST", "join Alice world");
        // The stored entry draws the edited first line at load time: &a becomes §a and %online%
        // becomes 1, counting Alice, while 1/20 takes its 20 from getMaxPlayers.
        assertTrue(run("show world 0 64 0").contains("SIGN_POST | §aEdited 1 | 1/20 |"));
        assertTrue(Files.readString(data("config.yml")).contains("Edited"));
    }

    @Test
    void countSignShowsTheNamedWorldAndLeavesOutNpcs() throws IOException {
        start("world world", "world arena");
        String shown = run(CREATOR, "join Bob arena", "join Npc arena NPC", "join Hidden arena ops.bypass.normalsign",
                "sign Alice 0 64 0 [ONLINE]|arena||", "show world 0 64 0");
        // Bob and Hidden make arena 2/20, and Alice, Bob and Hidden give Total: 3; the NPC is left
        // out, and Hidden still counts because UseBypassNode stays false. The entry is stored
        // under the world holding the sign, with arena last.
        assertTrue(shown.contains("SIGN_POST | [arena] | 2/20 | Total: 3 |"), shown);
        assertEquals("world:\n- 0,64,0,arena\n", Files.readString(data("signs.yml")));
    }

    @Test
    void bypassNodeHidesHoldersFromBothKindsOfSign() throws IOException {
        writeConfig("UseBypassNode: false", "UseBypassNode: true");
        start("world world", "world arena");
        String shown = run(CREATOR, "join Bob arena", "join Hidden arena ops.bypass.normalsign ops.bypass.playersign",
                "sign Alice 0 64 0 [OPS]|arena||", "sign Alice 1 64 0 [PO]|Hidden||", "show world 0 64 0", "show world 1 64 0");
        // With the node in use Hidden is left out, so arena shows 1/20 (Bob) and the total is 2
        // (Alice, Bob), and Hidden's player sign reads offline although Hidden is online.
        assertTrue(shown.contains("[arena] | 1/20 | Total: 2 |"), shown);
        assertTrue(shown.contains("Hidden | §cOffline |"), shown);
    }

    @Test
    void countSignNamingAnUnloadedWorldCountsThePlayersOwnWorld() throws IOException {
        start("world world");
        String shown = run(CREATOR, "sign Alice 0 64 0 [OPS]|nowhere||", "show world 0 64 0");
        assertTrue(shown.contains("[to Alice] §aWorld specified was unavailable. Choosing current world instead."), shown);
        // Alice alone gives 1/20, and both the sign and the stored entry name the world World, not
        // world.
        assertTrue(shown.contains("SIGN_POST | [World] | 1/20 | Total: 1 |"), shown);
        assertEquals("world:\n- 0,64,0,World\n", Files.readString(data("signs.yml")));
    }

    @Test
    void playerSignShowsWhetherThePlayerIsOnlineAndNpcsAreOffline() throws IOException {
        start("world world", "world arena");
        String shown = run(CREATOR, "join Carl arena NPC", "sign Alice 2 64 0 [PO]|||", "sign Alice 0 64 0 [isonline]|Bob||",
                "sign Alice 1 64 0 [op]|Carl||", "show world 0 64 0", "show world 1 64 0", "show world 2 64 0");
        // A player sign with an empty name line still shows the offline text, and Carl, joined as
        // an NPC, shows as offline.
        assertTrue(shown.contains("2,64,0: SIGN_POST |  | §cOffline |"), shown);
        assertTrue(shown.contains("0,64,0: SIGN_POST | Bob | §cOffline |"), shown);
        assertTrue(shown.contains("1,64,0: SIGN_POST | Carl | §cOffline |"), shown);
        assertTrue(run("join Bob arena", "show world 0 64 0").contains("SIGN_POST | Bob | §aOnline |"));
        assertTrue(run("quit Bob", "show world 0 64 0").contains("SIGN_POST | Bob | §cOffline |"));
    }

    @Test
    void signsAreRefusedWithoutTheCreatePermission() throws IOException {
        start("world world");
        String shown = run("join Eve world", "sign Eve 0 64 0 [OPS]|world||", "sign Eve 1 64 0 [IPO]|Eve||");
        // Splitting with limit -1 yields one more piece than there are matches, so the message
        // appears exactly twice, once for each sign.
        assertEquals(2, shown.split("You do not have permission to create such a sign.", -1).length - 1, shown);
        assertFalse(Files.exists(data("signs.yml")));
    }

    @Test
    void signsFollowJoinsQuitsAndWorldChangesPastADroppedEntry() throws IOException {
        start("world world", "world arena");
        run(CREATOR, "sign Alice 0 64 0 [OPS]|world||", "sign Alice 1 64 0 [OPS]|arena||", "setblock world 0 64 0 AIR");
        // The entry at 0,64,0 now stands on air, yet the arena sign keeps updating: with Bob in
        // world, 0/20 and a total of 2.
        assertTrue(run("join Bob world", "show world 1 64 0").contains("[arena] | 0/20 | Total: 2 |"));
        assertTrue(run("goto Bob arena", "show world 1 64 0").contains("[arena] | 1/20 | Total: 2 |"));
        assertTrue(run("quit Bob", "show world 1 64 0").contains("[arena] | 0/20 | Total: 1 |"));
        // Only the arena entry remains, so the one whose block became air was removed from the
        // file.
        assertEquals("world:\n- 1,64,0,arena\n", Files.readString(data("signs.yml")));
    }

    @Test
    void countSignShowsErrorWhileItsWorldIsUnloadedAndRecovers() throws IOException {
        start("world world", "world arena");
        run(CREATOR, "sign Alice 0 64 0 [OPS]|arena||");
        String shown = run("unload arena", "join Bob world", "join Carl world", "show world 0 64 0");
        assertTrue(shown.contains("SIGN_POST | [arena] | ERROR/20 | Total: 2 |"), shown);
        // Limit -1 gives matches plus one pieces, so a length of 2 means one failure message
        // across both joins.
        assertEquals(2, shown.split("A sign at 0,64,0 has failed!", -1).length, shown);
        shown = run("world arena", "join Dan arena", "show world 0 64 0");
        assertTrue(shown.contains("The sign at 0,64,0 works!"), shown);
        // Once arena is added again, the total of 4 counts Alice, Bob, Carl and Dan.
        assertTrue(shown.contains("SIGN_POST | [arena] | 1/20 | Total: 4 |"), shown);
    }

    @Test
    void breakingNeedsThePermissionForTheKindOfSign() throws IOException {
        start("world world");
        run(CREATOR, "sign Alice 0 64 0 [OPS]|world||", "sign Alice 1 64 0 [IPO]|Bob||", "sign Alice 2 64 0 [IPO]|Bob||",
                "join Eve world", "join Pat world ops.allow.break.playersign", "join Nora world ops.allow.break.normalsign");
        String shown = run("break Eve 1 64 0", "break Pat 0 64 0", "show world 0 64 0", "show world 1 64 0");
        assertTrue(shown.contains("[to Eve] §4You are not allowed to break this sign."), shown);
        assertTrue(shown.contains("[to Pat] §4You are not allowed to break this sign."), shown);
        // Eve, Pat and Nora have joined as well, so the unbroken count sign reads 4/20.
        assertTrue(shown.contains("0,64,0: SIGN_POST | [world] | 4/20 |"), shown);
        assertTrue(shown.contains("1,64,0: SIGN_POST | Bob | §cOffline |"), shown);
        shown = run("break Pat 1 64 0", "break Nora 0 64 0", "break Nora 2 64 0", "show world 0 64 0", "show world 1 64 0");
        assertFalse(shown.contains("SIGN_POST"), shown);
        // Both shown blocks are no longer signs, and the world key stays in the file with an empty
        // list.
        assertEquals("world: []\n", Files.readString(data("signs.yml")));
    }

    @Test
    void trackedSignsSurviveEntitiesPhysicsAndExplosionsButOthersDoNot() throws IOException {
        start("world world");
        run(CREATOR, "sign Alice 0 64 0 [OPS]|world||", "sign Alice 1 64 0 [OPS]|world||", "sign Alice 2 64 0 hello|||");
        String shown = run("enderman world 0 64 0", "physics world 1 64 0", "explode world 0 64 0 1 64 0 2 64 0",
                "show world 0 64 0", "show world 1 64 0", "show world 2 64 0");
        assertTrue(shown.contains("0,64,0: SIGN_POST | [world] |"), shown);
        assertTrue(shown.contains("1,64,0: SIGN_POST | [world] |"), shown);
        // All three blocks are in the explosion's list, but only the untracked one at 2,64,0
        // becomes air.
        assertTrue(shown.contains("2,64,0: AIR"), shown);
        assertTrue(run("physics world 2 64 0", "setblock world 2 64 0 SIGN_POST", "enderman world 2 64 0", "show world 2 64 0")
                .contains("2,64,0: AIR"));
    }

    @Test
    void opsverifyDropsStaleEntriesAndSignsOfMissingWorlds() throws IOException {
        start("world world", "world arena");
        run(CREATOR, "goto Alice arena", "sign Alice 0 64 0 [OPS]|arena||", "goto Alice world",
                "sign Alice 0 64 0 [OPS]|world||", "sign Alice 1 64 0 [OPS]|world||", "sign Alice 2 64 0 [OPS]|arena||",
                "sign Alice 3 64 0 [OPS]|world||", "sign Alice 4 64 0 [OPS]|arena||", "join Eve world",
                "setblock world 0 64 0 AIR", "setblock world 1 64 0 AIR", "setblock world 2 64 0 AIR", "unload arena");
        // Eve holds no permissions, and the sign naming the unloaded world is still there after
        // her opsverify.
        assertTrue(run("as Eve opsverify", "show world 4 64 0").contains("4,64,0: SIGN_POST"));
        String shown = run("opsverify", "setblock world 0 64 0 SIGN_POST", "setblock world 1 64 0 SIGN_POST", "join Bob world",
                "show world 0 64 0", "show world 1 64 0", "show world 3 64 0", "show world 4 64 0");
        // setblock clears a block's lines, so empty lines show that the signs at 0 and 1 are no
        // longer drawn after opsverify.
        assertTrue(shown.contains("0,64,0: SIGN_POST |  |  |  | "), shown);
        assertTrue(shown.contains("1,64,0: SIGN_POST |  |  |  | "), shown);
        // Alice, Eve and Bob make 3/20.
        assertTrue(shown.contains("3,64,0: SIGN_POST | [world] | 3/20 |"), shown);
        assertTrue(shown.contains("4,64,0: AIR"), shown);
        // The entry for the sign inside the unloaded arena world stays, next to the only world
        // sign that survived.
        assertEquals("arena:\n- 0,64,0,arena\nworld:\n- 3,64,0,world\n", Files.readString(data("signs.yml")));
    }
}
