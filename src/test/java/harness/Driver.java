package harness;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs inside the emulator's JVM: starts the MIDlet in MicroEmulator's Headless host, then answers one command a line
 * from stdin with one "@@ ok ..." or "@@ err ..." line on stdout. Paths start at the MIDlet ("canvas.screen.state") or
 * at a class ("unnamed.Texts.strings"); classes come from the MIDlet's own class loader. "[i]" indexes an array
 * or a Vector ("canvas.screen.game.pieces[0].posX").
 */
public final class Driver {
    /** The last object that new, call or keep gave, the root of paths that start with "$". */
    private static Object last;

    public static void main(String[] args) throws Exception {
        Headless.main(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String reply;
            try {
                // Splitting into at most three parts keeps everything after the path whole. The
                // text of "set" and "type" may therefore hold spaces.
                reply = "ok " + run(line.split(" ", 3));
            } catch (Throwable t) {
                // Reflective calls wrap the game's exception, so its cause is the one reported.
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                reply = "err " + cause;
            }
            // Each reply stays on one line, which Phone reads with readLine.
            System.out.println("@@ " + reply.replace('\n', '|'));
            System.out.flush();
        }
        System.exit(0);
    }

    private static String run(String[] cmd) throws Exception {
        String op = cmd[0];
        if ((op.equals("press") || op.equals("release")) && !(canvas() instanceof Canvas)) {
            // a form is shown (the key may have opened it): the phone's own key path takes the key
            if (op.equals("press"))
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Integer.parseInt(cmd[1]));
            else
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Integer.parseInt(cmd[1]));
            return "";
        }
        if (op.equals("press") || op.equals("release")) {
            // keyPressed is protected, so it is reached by reflection. invoke dispatches to the
            // game canvas's override.
            Method m = Canvas.class.getDeclaredMethod(op.equals("press") ? "keyPressed" : "keyReleased", int.class);
            m.setAccessible(true);
            m.invoke(canvas(), Integer.valueOf(cmd[1]));
            return "";
        }
        if (op.equals("get")) {
            return show(resolve(cmd[1]));
        }
        if (op.equals("set")) {
            String path = cmd[1];
            if (path.endsWith("]")) {
                // an array element: set x.y[3] 5
                int open = path.lastIndexOf('[');
                Object array = resolve(path.substring(0, open));
                // The index is the text between the last '[' and the closing ']'. The value is
                // parsed as the array's component type.
                Array.set(array, Integer.parseInt(path.substring(open + 1, path.length() - 1)),
                    parse(cmd[2], array.getClass().getComponentType()));
                return "";
            }
            int dot = path.lastIndexOf('.');
            Object owner = resolve(path.substring(0, dot));
            // A Class owner means a static field, set with a null target.
            Field f = field(owner instanceof Class ? (Class) owner : owner.getClass(), path.substring(dot + 1));
            f.set(owner instanceof Class ? null : owner, parse(cmd[2], f.getType()));
            return "";
        }
        if (op.equals("call")) {
            // call <path> <method> [args: int, true/false, text, or comma lists for arrays]
            String[] rest = cmd[2].split(" ");
            Object owner = resolve(cmd[1]);
            Class c = owner instanceof Class ? (Class) owner : owner.getClass();
            for (Class k = c; k != null; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    // The first method with this name and argument count wins, searching
                    // subclasses before superclasses. Overloads with the same count are not told
                    // apart.
                    if (m.getName().equals(rest[0]) && m.getParameterTypes().length == rest.length - 1) {
                        m.setAccessible(true);
                        Object r = m.invoke(owner instanceof Class ? null : owner, args(rest, m.getParameterTypes()));
                        // Only objects become "$". Numbers, strings, booleans and null leave the
                        // previous "$" in place.
                        if (r != null && !(r instanceof Number || r instanceof String || r instanceof Boolean))
                            last = r;
                        return show(r);
                    }
                }
            }
            throw new NoSuchMethodException(rest[0]);
        }
        if (op.equals("new")) {
            // new <class> [args]
            String[] rest = (cmd[1] + (cmd.length > 2 ? " " + cmd[2] : "")).split(" ");
            // resolve loads a class only for paths starting with "unnamed.", so only those classes
            // can be created.
            Class c = (Class) resolve(rest[0]);
            for (Constructor k : c.getDeclaredConstructors()) {
                if (k.getParameterTypes().length == rest.length - 1) {
                    k.setAccessible(true);
                    last = k.newInstance(args(rest, k.getParameterTypes()));
                    return "";
                }
            }
            throw new NoSuchMethodException(rest[0]);
        }
        if (op.equals("keep")) {
            // keep <path>: the object becomes "$", to read it after the path is gone
            last = resolve(cmd[1]);
            return show(last);
        }
        if (op.equals("shot")) {
            Displayable d = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            Image img = Image.createImage(d.getWidth(), d.getHeight());
            // Displayable's own paint, so that forms (package-private paint) can be shot too
            Method paint = Displayable.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
            paint.setAccessible(true);
            paint.invoke(d, img.getGraphics());
            int w = img.getWidth(), h = img.getHeight();
            int[] rgb = new int[w * h];
            // The pixels are copied row by row with a scan length of w.
            img.getRGB(rgb, 0, w, 0, 0, w, h);
            // TYPE_INT_RGB drops the alpha channel.
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            out.setRGB(0, 0, w, h, rgb, 0, w);
            ImageIO.write(out, "png", new File(cmd[1]));
            // The answer is the size, for example "240x320".
            return w + "x" + h;
        }
        if (op.equals("current")) {
            // the class of the screen the phone shows (the game canvas or a form)
            return canvas().getClass().getName();
        }
        if (op.equals("type")) {
            // type [text]: what the player keys into the first text field of the form shown
            Form form = (Form) canvas();
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i) instanceof TextField) {
                    ((TextField) form.get(i)).setString(cmd.length > 1 ? cmd[1] : "");
                    return "";
                }
            }
            throw new IllegalStateException("no text field");
        }
        if (op.equals("command")) {
            // command N: the player picks the Nth command (in the order added) of the screen shown
            Displayable d = (Displayable) canvas();
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            // N counts from 0. An index past the commands throws.
            Command c = (Command) ((java.util.Vector) m.invoke(d)).elementAt(Integer.parseInt(cmd[1]));
            // The command goes through the display, so the screen's listener gets it as if the
            // player chose it.
            MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
            return "";
        }
        throw new IllegalArgumentException("unknown command " + op);
    }

    private static Object[] args(String[] rest, Class[] types) {
        Object[] a = new Object[types.length];
        // rest[0] is the method or class name, so arguments start at index 1.
        for (int i = 0; i < a.length; i++)
            a[i] = parse(rest[i + 1], types[i]);
        return a;
    }

    private static Object canvas() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Walks a dotted path of fields and [index] steps from the MIDlet, or from a class of the MIDlet's loader. */
    private static Object resolve(String path) throws Exception {
        Object o = MIDletBridge.getCurrentMIDlet();
        String[] parts = path.split("\\.");
        int i = 0;
        if (path.startsWith("$")) {
            o = last;
            parts[0] = parts[0].substring(1);
            // A bare "$" leaves nothing in the first step, so it is skipped. "$[2]" keeps "[2]" as
            // a step with an empty name, so only its index applies.
            if (parts[0].length() == 0)
                i = 1;
        } else if (path.startsWith("unnamed.")) {
            // The class name is exactly the first two parts. It loads through the MIDlet's loader
            // because Phone leaves the game's classes off the Driver's class path.
            o = o.getClass().getClassLoader().loadClass(parts[0] + "." + parts[1]);
            i = 2;
        }
        for (; i < parts.length; i++) {
            String name = parts[i];
            int index = -1;
            if (name.endsWith("]")) {
                // A step takes one index only. For "a[1][2]" the text between the first '[' and
                // the end is not a number.
                index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
                name = name.substring(0, name.indexOf('['));
            }
            Class c = o instanceof Class ? (Class) o : o.getClass();
            if (name.length() > 0)
                o = field(c, name).get(o instanceof Class ? null : o);
            if (index >= 0)
                o = o instanceof java.util.Vector ? ((java.util.Vector) o).elementAt(index) : Array.get(o, index);
            // A null partway along gives "null" instead of failing on the next step.
            if (o == null)
                return null;
        }
        return o;
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        // Walking the superclasses finds inherited private fields. The most derived declaration
        // wins.
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    private static Object parse(String s, Class type) {
        // Integer.valueOf throws on text that is not a number.
        if (type == int.class)
            return Integer.valueOf(s);
        if (type == long.class)
            return Long.valueOf(s);
        if (type == boolean.class)
            return Boolean.valueOf(s);
        if (type == int[].class) {
            // "1,2,3" gives {1, 2, 3}. An empty string gives one empty element, which parseInt
            // rejects.
            String[] p = s.split(",");
            int[] a = new int[p.length];
            for (int i = 0; i < p.length; i++)
                a[i] = Integer.parseInt(p[i]);
            return a;
        }
        if (type == boolean[].class) {
            String[] p = s.split(",");
            boolean[] a = new boolean[p.length];
            for (int i = 0; i < p.length; i++)
                a[i] = Boolean.parseBoolean(p[i]);
            return a;
        }
        // Elements are split on commas, so an element cannot hold a comma.
        if (type == String[].class)
            return s.split(",");
        return s;
    }

    private static String show(Object o) {
        if (o == null)
            return "null";
        // Arrays show recursively as "[a,b]"; for example, int[]{1, 2} shows as "[1,2]". The tests
        // compare against that form.
        if (o.getClass().isArray()) {
            StringBuilder b = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++)
                b.append(i == 0 ? "" : ",").append(show(Array.get(o, i)));
            return b.append(']').toString();
        }
        // An object without its own toString shows as "Class@hash". menuText relies on this.
        return o.toString();
    }
}
