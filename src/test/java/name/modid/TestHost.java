/*
 * Builds example hosts for the tests and inspects the draw operations that a GuiGraphics frame
 * recorded. create runs script lines on a new host whose output is discarded and whose game
 * directory is a fresh temp directory. The query helpers scan a frame's ops for text or texture
 * draws.
 */
package name.modid;

import example.ExampleHost;
import net.minecraft.client.gui.GuiGraphics;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** A fresh example host (a new game dir) over the mod that is loaded once per test run. */
public final class TestHost {
    /**
     * Script for a singles battle: two lang entries, three species, two moves, a player party of
     * two and one opposing trainer with one Pokémon.
     */
    public static final String[] SINGLES = {
            "lang cobblemon.species.garchomp.name Garchomp",
            "lang cobblemon.species.lucario.name Lucario",
            "species Garchomp dragon,ground 108,130,95,80,85,102",
            "species Lucario fighting,steel 70,110,70,115,70,90",
            "species Togekiss fairy,flying 85,50,95,120,115,80",
            "move earthquake ground physical power=100 acc=100 pp=10",
            "move aurasphere fighting special power=80 acc=-1 pp=20",
            "player Steve",
            "party Garchomp 50 ability=roughskin moves=earthquake",
            "party Togekiss 48 ability=serenegrace",
            "opponent Cynthia",
            "foe Lucario 52 ability=innerfocus moves=aurasphere",
            "battle singles",
    };

    private TestHost() {
    }

    public static ExampleHost create(String... lines) {
        try {
            // Output goes to a null stream so the script output stays quiet; each host gets its
            // own temp directory.
            ExampleHost host = new ExampleHost(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("cbe-test"));
            host.run(lines);
            return host;
        } catch (IOException e) {
            // The checked IO failure is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static List<GuiGraphics.Op> texts(GuiGraphics graphics) {
        return graphics.getOps().stream().filter(op -> op.kind().equals("text")).collect(Collectors.toList());
    }

    public static boolean drew(GuiGraphics graphics, String text) {
        // This is a substring match, so drew(frame, "Turn ") also matches "Turn 3"; ops without
        // text are skipped.
        return graphics.getOps().stream().anyMatch(op -> op.text() != null && op.text().contains(text));
    }

    public static boolean blitted(GuiGraphics graphics, String texturePath) {
        // Matches on the end of the path, so callers can pass just the file name whatever folder
        // the texture sits in.
        return graphics.getOps().stream().anyMatch(op -> op.texture() != null && op.texture().getPath().endsWith(texturePath));
    }
}
