package harness;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * The test side of the harness: starts the game's JAD in MicroEmulator (Headless, file record stores under its own
 * home folder) in a child JVM running Driver, presses keys on the game canvas and reads the game's fields.
 */
public final class Phone implements AutoCloseable {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final Process process;
    private final PrintWriter out;
    private final BufferedReader in;
    private final StringBuffer log = new StringBuffer();

    /** Starts the MIDlet with record stores (and the SMS outbox) kept in home. */
    public Phone(File home) throws IOException {
        this(home, null);
    }

    /** As above, with a folder of extra resources on the MIDlet's class path. */
    public Phone(File home, File resources) throws IOException {
        home.mkdirs();
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        StringBuilder keep = new StringBuilder();
        for (String part : cp.split(File.pathSeparator)) {
            // the game itself comes from its jar, as a phone loads it
            if (!part.endsWith("target" + File.separator + "classes"))
                keep.append(keep.length() == 0 ? "" : File.pathSeparator).append(part);
        }
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            // reflective calls stay native: the accessor class the JDK generates after 15 calls of one
            // method cannot be loaded beside the MIDlet's classes (NoClassDefFoundError MethodAccessorImpl)
            "-Dsun.reflect.inflationThreshold=2147483647",
            "-Djava.awt.headless=true", "-Duser.home=" + home.getAbsolutePath(), "-cp", keep.toString(),
            Driver.class.getName(), "--rms", "file", "--appclasspath",
            resources == null ? home.getAbsolutePath() : resources.getAbsolutePath(),
            new File("target/game.jad").getAbsolutePath());
        pb.redirectErrorStream(true);
        process = pb.start();
        out = new PrintWriter(process.getOutputStream(), true);
        in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
    }

    /** Sends one command and returns its answer; a failed command throws. */
    public synchronized String send(String command) throws IOException {
        out.println(command);
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("@@ ok"))
                return line.substring(5).trim();
            if (line.startsWith("@@ err"))
                throw new IOException(command + ": " + line.substring(7));
            log.append(line).append('\n');
        }
        throw new IOException("the emulator ended; its output:\n" + log);
    }

    public String get(String path) throws IOException {
        return send("get " + path);
    }

    public int getInt(String path) throws IOException {
        return Integer.parseInt(get(path));
    }

    public void set(String path, Object value) throws IOException {
        send("set " + path + " " + value);
    }

    public String call(String path, String methodAndArgs) throws IOException {
        return send("call " + path + " " + methodAndArgs);
    }

    /** One press and release, held long enough for the game's 50 ms tick to see it. */
    public void key(int code) throws Exception {
        send("press " + code);
        Thread.sleep(120);
        send("release " + code);
        Thread.sleep(120);
    }

    /** Waits until the path shows the value; fails with what it last showed. */
    public void waitFor(String path, String value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String now = get(path);
        while (!value.equals(now)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(path + " is " + now + ", not " + value + " after " + millis + " ms");
            Thread.sleep(50);
            now = get(path);
        }
    }

    /** Waits until the game shows menu index and takes keys there (menu state, ready phase). */
    public void waitMenu(int index, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!(get("canvas.screen.hud.index") + get("canvas.screen.state") + get("canvas.screen.hud.state")).equals(index + "30")) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("menu " + index + " not shown after " + millis + " ms; menu " + get("canvas.screen.hud.index")
                    + ", game state " + get("canvas.screen.state"));
            Thread.sleep(50);
        }
    }

    /** What the game printed so far. */
    public String log() {
        return log.toString();
    }

    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
