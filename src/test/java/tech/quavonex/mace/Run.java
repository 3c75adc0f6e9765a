/*
 * Boots the test server on a folder through standin.Console and catches all it prints in a byte
 * buffer. It hands the text out in slices: lines and stop each return what was printed since the
 * previous call and then empty the buffer. start may be called again after stop to boot on the
 * same folder, which keeps the files already written.
 */
package tech.quavonex.mace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Console;

/**
 * The stand-in server's console on a fresh server folder, with the plugin loaded from plugin.yml, keeping what
 * it prints. Settings given are added to the shipped config.yml before the start.
 */
final class Run {
    final Path dir;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Console console;

    Run(Path dir, String... settings) throws Exception {
        this.dir = dir;
        Path data = dir.resolve("plugins/QuavonexMace");
        Files.createDirectories(data);
        // config.yml is written only when settings are given, as the shipped file with the given
        // lines added at the end; otherwise the plugin's own copy is used.
        if (settings.length > 0) {
            try (InputStream in = Run.class.getClassLoader().getResourceAsStream("config.yml")) {
                Files.writeString(data.resolve("config.yml"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        + "\n" + String.join("\n", settings) + "\n");
            }
        }
        start();
    }

    /** Boots the server again on the same folder, as at a new start. */
    void start() throws Exception {
        // Autoflush is on, so each print reaches the buffer before printed reads it.
        console = new Console(dir.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        console.boot();
    }

    /** Carries out the lines and returns all that was printed since the last call, the start's log included. */
    String lines(String... lines) {
        for (String l : lines) console.run(l);
        return printed();
    }

    /** Stops the server and returns what was printed since the last call. */
    String stop() {
        console.stop();
        return printed();
    }

    private String printed() {
        String s = bytes.toString(StandardCharsets.UTF_8);
        // Emptying the buffer is what makes each call see only new output.
        bytes.reset();
        return s;
    }

    String file(String name) throws Exception {
        return Files.readString(dir.resolve("plugins/QuavonexMace").resolve(name));
    }
}
