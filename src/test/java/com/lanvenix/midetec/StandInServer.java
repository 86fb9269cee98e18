package com.lanvenix.midetec;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in server (stubs/server) on port 80 once for the test JVM, unless one already
 * answers there, and stops it when the JVM ends. Its log, where it writes the SMS codes and mails
 * it cannot send, is target/stand-in-server.log.
 */
public final class StandInServer {

    public static final File LOG = new File("target/stand-in-server.log");

    private static Process process;

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        // A server that already answers is reused and is not stopped when this JVM ends.
        if (process != null || answers()) {
            return;
        }
        LOG.getParentFile().mkdirs();
        // Output is appended, so the log keeps earlier runs; lastInLog takes the last match for
        // that reason.
        process = new ProcessBuilder("node", "stubs/server/server.js")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG))
                .start();
        // Stops the child process when the test JVM ends.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
            }
        });
        // Waits up to 100 rounds of 100 ms, and each failed connect may add up to 500 ms.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            throw new IllegalStateException("the stand-in server did not start; see " + LOG);
        }
    }

    private static boolean answers() {
        Socket socket = new Socket();
        try {
            // Any IOException, a timeout included, counts as not answering.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The last match of the pattern's first group in the server's log, or null. */
    public static String lastInLog(String regex) throws IOException {
        // Reads the whole log on every call. Files.readAllBytes throws if the log does not exist.
        Matcher matcher = Pattern.compile(regex).matcher(
                new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8));
        String last = null;
        while (matcher.find()) {
            last = matcher.group(1);
        }
        return last;
    }
}
