/*
 * Starts one MIDlet in the headless emulator with its own temporary user.home, then waits until
 * the bridge reports it as the current MIDlet. It also gives tests a polling wait with a timeout
 * and a reflective read of non-public fields. start must run first: await and field only work on
 * objects the started app has built.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's headless runner with a fresh temporary
 * user.home, so record stores and file roots are the test's own (further runner options, such
 * as a JAD, go before the class). One emulator per JVM.
 */
final class Emu {
    /**
     * The runner's own options always come first, then the caller's options, then the MIDlet class
     * last. For example, start("a.B", "-o", "v") ends its arguments with "-o", "v", "a.B".
     */
    static MIDlet start(String midletClass, String... options) throws Exception {
        File home = Files.createTempDirectory("midlet-home").toFile();
        // Set before Headless.main is called, so the emulator's record stores and file roots land
        // under the fresh directory.
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<String>(Arrays.asList("--device", "standin.device.QueueSafeDevice",
            "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem"));
        args.addAll(Arrays.asList(options));
        args.add(midletClass);
        Headless.main(args.toArray(new String[0]));
        // Polls every 20 ms for up to 10 seconds until the bridge has a current MIDlet. Past the
        // deadline it fails the test with the class name.
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MIDlet did not start: " + midletClass);
            }
            Thread.sleep(20);
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 50 ms for up to 20 seconds. An exception thrown by the check ends the wait at
     * once, and a check that turns true just before the deadline still passes.
     */
    static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A field of an object (declared in its class or a superclass), whatever its access. */
    static Object field(Object o, String name) throws Exception {
        // Walks from the object's runtime class up to Object, so a field declared lower in the
        // hierarchy hides one of the same name higher up. NoSuchFieldException comes only when no
        // class declares the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass may hold it
            }
        }
        throw new NoSuchFieldException(name);
    }
}
