/*
 * Sets the mod's system properties and wraps standard error so everything written there is kept in
 * a shared in-memory buffer and also passed on. It then runs the client to completion. The query
 * and assertion helpers read that buffer after start returns, so start must come first. The buffer
 * is never cleared, so lines from earlier runs in the same JVM remain in it.
 */
package dev.norvatec.livinghorizons.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * A developer run as the start command makes it: the mod's {@code -Dlivinghorizons.*} properties are set before
 * the mod's classes read them, then the client starts, while what the mod logs is kept for the checks.
 */
final class DevRun {
    /**
     * Static, so every run in the same JVM shares this buffer.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private DevRun() {
    }

    /**
     * Properties as {@code name=value} without the {@code livinghorizons.} prefix; at most {@code ticks} run, so a
     * run the mod fails to stop ends anyway. Returns the launcher's report.
     */
    static String start(Path gameDir, String ticks, String... properties) throws Exception {
        for (String property : properties) {
            // The limit of 2 keeps any further '=' in the value: "a=b=c" gives the name a and the
            // value "b=c". A property with no '=' throws on pair[1].
            String[] pair = property.split("=", 2);
            System.setProperty("livinghorizons." + pair[0], pair[1]);
        }
        // Kept so the wrapped stream still writes everything through to the console.
        PrintStream err = System.err;
        // Each byte goes into the buffer and to the original stream, and auto-flush is on.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true));
        // Blocks until the client stops or reaches the tick cap, and returns the launcher's report
        // for the tests to match.
        return Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", ticks);
    }

    /** The logged lines that contain the text. */
    static List<String> logged(String text) {
        // Decodes the whole buffer with the default charset on every call and splits it into
        // lines.
        return LOG.toString().lines().filter(line -> line.contains(text)).toList();
    }

    /** Each screenshot is a PNG of the window's size in the game directory's screenshots folder. */
    static void assertShots(Path gameDir, String... names) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        for (String name : names) {
            Path file = gameDir.resolve("screenshots").resolve(name);
            assertTrue(Files.isRegularFile(file), name);
            BufferedImage image = ImageIO.read(file.toFile());
            assertEquals(mc.getWindow().getWidth(), image.getWidth(), name);
            assertEquals(mc.getWindow().getHeight(), image.getHeight(), name);
        }
    }

    /** Every diagnostic line carries the counts the mod computed, none unreadable. */
    static void assertDiagnostics(int atLeast) {
        List<String> lines = logged("LHDIAG ");
        assertTrue(lines.size() >= atLeast, lines.size() + " LHDIAG lines");
        for (String line : lines) {
            // Each line needs integer TUFTS, twigCount and TRUNKS fields, a braced group, a pipe
            // and a trailing integer.
            assertTrue(line.matches(".*LHDIAG TUFTS=\\d+ twigCount=\\d+ TRUNKS=\\d+ \\{.*} \\| \\d+"), line);
        }
    }
}
