/*
 * Runs each main-menu job through the emulator and checks the result on the screen, in the pixels
 * of the finished picture, or in the static state of the plot classes. The emulator starts once
 * for the class and its state carries from test to test, so each test first brings back the main
 * menu or the editor. Tests that plot wait for the render thread on purpose by holding the same
 * class locks that the app's paint and state changes take. That way the picture is read only after
 * the render that the test started has finished.
 */
package graph;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import unnamed.CriticalPoint;
import unnamed.ExtremaView;
import unnamed.Settings;
import unnamed.Snapshot;

/** The plotter's jobs, each from the main menu, in English. */
public class JobsTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
		Emu.toMainMenu("English", "Main menu");
	}

	private static void mainMenu() throws Exception {
		// Showing the menu object directly works from any screen, so a test does not depend on
		// where the previous test stopped.
		ScreenNavigator.getInstance().show(GraphViewer.mainMenu);
		Emu.waitFor("Main menu");
	}

	/** Opens the editor with these equations; its options stay as the last test left them. */
	private static void editor(String... equations) throws Exception {
		mainMenu();
		Emu.choose("Plot graph");
		Emu.waitFor("Equations");
		// Removes every equation but the first, then adds the ones needed. Deleting the first
		// equation only resets it to "y=x", as addsAndDeletesEquations shows.
		while (Emu.text((Form) Emu.current()).contains("Equation 2 (")) {
			Emu.command("Del Eqn");
		}
		for (int i = 1; i < equations.length; i++) {
			Emu.command("Add Eqn");
		}
		for (int i = 0; i < equations.length; i++) {
			Form form = (Form) Emu.current();
			for (int k = 0; k < form.size(); k++) {
				// Fields are found by the prefix "Equation n (", because the label ends with the
				// curve's colour name.
				if (form.get(k).getLabel() != null && form.get(k).getLabel().startsWith("Equation " + (i + 1) + " (")) {
					((javax.microedition.lcdui.TextField) form.get(k)).setString(equations[i]);
				}
			}
		}
	}

	private static ChoiceGroup options() {
		Form form = (Form) Emu.current();
		for (int k = 0; k < form.size(); k++) {
			// Returns the first ChoiceGroup on the editor form; the tests select its entries by
			// index.
			if (form.get(k) instanceof ChoiceGroup) {
				return (ChoiceGroup) form.get(k);
			}
		}
		throw new AssertionError("no options");
	}

	/**
	 * Plots from the editor and returns the finished picture of the canvas. The event thread's paint
	 * that starts the render is held before its next state change (setState's lock, then suspended)
	 * until that render has ended, as a quick render may end first.
	 */
	@SuppressWarnings("deprecation")
	private static Image plot() throws Exception {
		GraphCanvas canvas = GraphViewer.graphCanvas;
		Field renderer = GraphCanvas.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		Thread events = eventThread();
		Thread before = renderThread(canvas);
		// The paint that starts the render takes the GraphCanvas class lock. Holding that lock
		// here keeps the event thread BLOCKED just after it has stored the new render thread, and
		// it is suspended before the lock is released.
		synchronized (GraphCanvas.class) {
			Emu.command("Plot");
			// The renderThread field must differ from the thread seen before, so that a render
			// left over from the previous plot is not mistaken for the new one.
			Emu.await("the paint", () -> renderThread(canvas) != before && events.getState() == Thread.State.BLOCKED);
			events.suspend();
		}
		Thread render = renderThread(canvas);
		try {
			// NEW means the suspended paint has not started the thread yet; TERMINATED means a
			// quick render has already finished. In either case nothing else can replace the
			// snapshot while the event thread is held.
			Emu.await("the render", () -> render.getState() == Thread.State.NEW || render.getState() == Thread.State.TERMINATED);
		} finally {
			// Resuming in finally keeps the emulator's event thread from staying frozen when the
			// wait times out.
			events.resume();
		}
		// After a NEW state, this waits until the resumed paint has started the thread. A join on
		// a thread that was never started returns at once.
		Emu.await("the render's start", () -> render.getState() != Thread.State.NEW);
		render.join(20000);
		// The snapshot's image is the finished picture, read from the canvas's private renderer
		// field rather than from the screen.
		return ((Snapshot) renderer.get(canvas)).image;
	}

	private static Thread renderThread(GraphCanvas canvas) throws Exception {
		Field thread = GraphCanvas.class.getDeclaredField("renderThread");
		thread.setAccessible(true);
		return (Thread) thread.get(canvas);
	}

	private static Thread eventThread() throws Exception {
		Thread[] events = new Thread[1];
		// callSerially runs its task on the display's event thread, so the thread that runs it is
		// the event thread.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> events[0] = Thread.currentThread());
		Emu.await("the event thread", () -> events[0] != null);
		return events[0];
	}

	/** Waits until the event thread has run what is queued now. */
	private static void drain() throws Exception {
		boolean[] ran = new boolean[1];
		// Tasks given to callSerially run after what is already queued, so when this flag is set,
		// the earlier events have been handled.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> ran[0] = true);
		Emu.await("the event queue", () -> ran[0]);
	}

	/** What the screen shows of the canvas once it is shown again and its last render is painted. */
	private static Image shown() throws Exception {
		GraphCanvas canvas = GraphViewer.graphCanvas;
		Emu.await("the canvas", () -> Emu.current() == canvas);
		// A second drain also covers events queued while the first round ran, such as the repaint
		// that starts a render.
		drain();
		drain();
		// Any render still running would change the picture later; once it has ended, one more
		// drain lets its repaint reach the display.
		Emu.await("the render", () -> !renderThread(canvas).isAlive());
		drain();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle area = display.getDisplayPaintable(); // the canvas isn't full screen here
		// The display image is larger than the canvas, so the canvas area is cut out at the
		// paintable offset.
		return Image.createImage(display.getDisplayImage(), area.x, area.y, canvas.getWidth(), canvas.getHeight(), 0);
	}

	/** True when a pixel near the point (x, y) of the graph has this colour. */
	private static boolean drawnNear(Image image, double x, double y, int rgb) {
		ExtremaView view = GraphCanvas.graph;
		int[] pixels = new int[25];
		// Reads a 5 by 5 block centred on the pixel of (x, y), so a curve drawn one or two pixels
		// away still counts.
		image.getRGB(pixels, 0, 5, view.xToPixel(x) - 2, view.yToPixel(y) - 2, 5, 5);
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is masked off, so the colour must match exactly in the 24 RGB bits.
			if ((pixels[i] & 0xFFFFFF) == rgb) {
				return true;
			}
		}
		return false;
	}

	private static CriticalPoint find(Vector points, String name, double x) {
		for (int i = 0; i < points.size(); i++) {
			CriticalPoint p = (CriticalPoint) points.elementAt(i);
			// The first point with this name within 0.01 of x is returned; for a nullpoint, that
			// tolerance in x is the whole check.
			if (p.getName().equals(name) && Math.abs(p.getX() - x) < 0.01) {
				return p;
			}
		}
		throw new AssertionError("no " + name + " at " + x);
	}

	@Test
	public void addsAndDeletesEquations() throws Exception {
		editor("y=x^3");
		Emu.command("Add Eqn");
		// A new equation starts as "y=x", and its label carries the colour for position 2.
		assertEquals("y=x", Emu.field("Equation 2 (Green)").getString());
		Emu.command("Del Eqn");
		assertFalse(Emu.text((Form) Emu.current()).contains("Equation 2"));
		Emu.command("Del Eqn");
		// Deleting the only equation leaves it in place and resets it to "y=x".
		assertEquals("y=x", Emu.field("Equation 1 (Red)").getString());
	}

	@Test
	public void insertsAFunctionFromTheCatalogue() throws Exception {
		editor("");
		Emu.press("Equation 1 (Red)");
		Emu.waitFor("Insert");
		Emu.choose("Goniometric functions");
		Emu.choose("sin(x)");
		Emu.waitFor("Equations");
		assertEquals("sin(x)", Emu.field("Equation 1 (Red)").getString());
	}

	@Test
	public void plotsAFunctionWithItsDerivativesAndIntegral() throws Exception {
		editor("y=x^2-4");
		// Entries 1 to 3 switch on the extra curves whose colours are checked below.
		options().setSelectedIndex(1, true);
		options().setSelectedIndex(2, true);
		options().setSelectedIndex(3, true);
		Image image = plot();
		// Checks the colours for y=x^2-4: red at its vertex (0, -4), green at (1, 2) where 2x = 2,
		// blue at (-5, 2) for the constant 2, and yellow at (3, -3), since 3^3/3 - 4*3 = -3 from
		// 0.
		assertTrue(drawnNear(image, 0, -4, 0xFF0000));
		assertTrue(drawnNear(image, 1, 2, 0x00FF00));
		assertTrue(drawnNear(image, -5, 2, 0x0000FF));
		assertTrue(drawnNear(image, 3, -3, 0xFFFF00));
	}

	@Test
	public void plotsVerticalParametricPolarAndImplicitEquations() throws Exception {
		editor("x=3", "x=7cos(t);y=7sin(t)", "r=2", "x^2+y^2=25");
		// Clearing entry 0 leaves only the four curves to be checked.
		options().setSelectedIndex(0, false);
		Image image = plot();
		assertTrue("x=3", drawnNear(image, 3, 6, 0xFF0000));
		// 0.7 and 0.7142 have squares that add up to about 1, so this is a point on the circle of
		// radius 7.
		assertTrue("parametric", drawnNear(image, 0.7 * 7, 0.7142 * 7, 0x00FF00));
		// Polar r = 2 at 225 degrees gives (-1.4142, -1.4142); the implicit circle x^2+y^2=25
		// passes through (4, 3).
		assertTrue("polar", drawnNear(image, -1.4142, -1.4142, 0x0000FF));
		assertTrue("implicit", drawnNear(image, 4, 3, 0xFF7800));
	}

	@Test
	public void pansZoomsAndResetsTheView() throws Exception {
		editor("y=x");
		plot();
		// Each pan key moves the view by a tenth of its range: -10..10 becomes -8..12.
		Emu.access().keyPressed(Canvas.KEY_NUM6);
		Emu.await("pan", () -> ExtremaView.xMin != -10 && ExtremaView.xMax != 10);
		assertEquals(-8, ExtremaView.xMin, 1e-9);
		assertEquals(12, ExtremaView.xMax, 1e-9);
		Emu.access().keyPressed(Canvas.KEY_NUM5);
		Emu.await("zoom", () -> ExtremaView.xMin != -8 && ExtremaView.xMax != 12 // both axes
				&& ExtremaView.yMin != -10 && ExtremaView.yMax != 10);
		// Zooming in divides the range by 1.2, so 20 becomes about 16.67.
		assertEquals(20 / 1.2, ExtremaView.xRange(), 1e-9);
		Emu.command("Reset Zoom");
		assertEquals(-10, ExtremaView.xMin, 1e-9);
		int column = GraphCanvas.graph.xToPixel(0);
		Emu.access().pointerPressed(column, 100);
		Emu.access().pointerDragged(column + 60, 100);
		Emu.await("drag", () -> ExtremaView.xMin != -10 && ExtremaView.xMax != 10);
		// Dragging by 60 pixels moves x = 0 to follow the pointer, within 0.2.
		assertEquals(0, GraphCanvas.graph.pixelToX(column + 60), 0.2);
		Emu.access().keyPressed(Canvas.KEY_NUM8);
		Emu.await("pan down", () -> ExtremaView.yMin != -10 && ExtremaView.yMax != 10);
		Emu.command("Equations");
		Emu.waitFor("Equations");
		// A pan down of 2 lowers Y minimum from -10 to -12, and the editor shows the moved view.
		assertEquals("-12", Emu.field("Y minimum").getString());
	}

	@Test
	public void tracesRootsExtremaAndIntersections() throws Exception {
		editor("x=1", "y=x^2-4", "y=x+2");
		plot();
		shown();
		// A render that starts before the lock and ends while the progress alert is up: the paint
		// waits on setState, the alert on the screen history, the lock on setRunning; the event
		// thread then waits until the plot worker has ended, so the canvas is shown by one paint.
		GraphCanvas canvas = GraphViewer.graphCanvas;
		Thread events = eventThread();
		Thread before = renderThread(canvas);
		Field history = ScreenNavigator.class.getDeclaredField("history");
		history.setAccessible(true);
		CountDownLatch ended = new CountDownLatch(1);
		Thread worker;
		// The locks are taken in this order and let go from the inside out: history lets the alert
		// show, GraphCanvas lets the render end, and ExtremaView lets the worker run once the
		// blocking event task is queued.
		synchronized (ExtremaView.class) {
			synchronized (GraphCanvas.class) {
				synchronized (history.get(ScreenNavigator.getInstance())) {
					Emu.command("Evaluate function");
					Emu.await("the paint", () -> renderThread(canvas) != before && events.getState() == Thread.State.BLOCKED);
				}
				Emu.await("the alert", () -> Emu.current() instanceof Alert);
			}
			Emu.await("the render", () -> renderThread(canvas).getState() == Thread.State.TERMINATED);
			// Finds the plot worker as the thread that has a PlotWorker frame on its stack,
			// because no field gives this test a reference to it.
			worker = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
					.anyMatch(f -> f.getClassName().equals(PlotWorker.class.getName()))).findFirst().get();
			// This task holds the event thread until the worker has ended, so the canvas comes
			// back with a single paint of the finished result.
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
				try {
					ended.await();
				} catch (InterruptedException e) {
				}
			});
		}
		worker.join(20000);
		ended.countDown();
		Image image = shown();
		assertTrue(GraphCanvas.graph.isLocked());
		int[] bottom = new int[1];
		image.getRGB(bottom, 0, 1, GraphCanvas.graph.xToPixel(0), image.getHeight() - 2, 1, 1);
		// A point near the bottom of x = 0 must show the background colour, because a panel covers
		// the y axis there.
		assertEquals("the panel over the y axis", unnamed.GraphCanvas.getBackgroundColor().toRgb(), bottom[0] & 0xFFFFFF);
		Vector points = GraphCanvas.graph.getPoints(null);
		find(points, "nullpoint", -2);
		find(points, "nullpoint", 2);
		assertEquals(-4, find(points, "minimum", 0).getY(), 1e-3);
		// x^2-4 = x+2 has the roots 3 and -2, so the curves meet at (3, 5) and at (-2, 0); the
		// loop requires every intersection to lie on both curves.
		assertEquals(5, find(points, "intersection", 3).getY(), 1e-3);
		for (Object o : points) {
			CriticalPoint p = (CriticalPoint) o;
			if (p.getName().equals("intersection")) { // on both curves
				assertEquals(p.getX() + 2, p.getY(), 1e-3);
				assertEquals(p.getX() * p.getX() - 4, p.getY(), 1e-3);
			}
		}
		Emu.command("Stop function evaluation");
		// Stopping the evaluation releases the lock that the evaluation put on the graph.
		assertFalse(GraphCanvas.graph.isLocked());
	}

	@Test
	public void showsTheTableOfPoints() throws Exception {
		editor("y=x^2-4");
		plot();
		Emu.command("Show Table");
		Form table = (Form) Emu.waitFor("Graph Table");
		Emu.await("table", () -> Emu.text(table).contains("nullpoint"));
		String text = Emu.text(table);
		// The root at x = 2 appears under f1 with its coordinates written as doubles.
		assertTrue(text, text.contains("f1(2.0, 0.0):\n\tnullpoint\n"));
		assertTrue(text, text.contains("Note Calculated up to 4 decimals.\nGo to Settings"));
	}

	@Test
	public void calculatesAtOneXAndRejectsABadX() throws Exception {
		mainMenu();
		Emu.choose("Calculator");
		Emu.waitFor("Calculator");
		Emu.field("Formula").setString("y=sqrt(16)+x^3");
		Emu.field("X value").setString("2");
		Emu.command("Calculate");
		// sqrt(16) + 2^3 = 4 + 8 = 12; an x of "-" alone must give an error result and no
		// exception.
		assertTrue(Emu.text((Form) Emu.current()).startsWith("Result 12.0\n"));
		Emu.field("X value").setString("-");
		Emu.command("Calculate");
		assertTrue(Emu.text((Form) Emu.current()).startsWith("Result Error: invalid x value\n"));
	}

	@Test
	public void savesShowsDeletesAndResetsSamples() throws Exception {
		editor("y=x^2");
		Emu.press("Save");
		Emu.waitFor("Add sample");
		Emu.field("Name").setString("Parab");
		Emu.command("OK");
		mainMenu();
		Emu.choose("Samples");
		List samples = (List) Emu.waitFor("Samples");
		// "Sine Wave" is one of the default samples, so a saved sample is added next to the
		// defaults.
		assertTrue(Emu.indexOf(samples, "Sine Wave") >= 0);
		Emu.choose("Parab");
		Emu.waitFor("Equations");
		assertEquals("y=x^2", Emu.field("Equation 1 (Red)").getString());
		mainMenu();
		Emu.choose("Samples");
		Emu.waitFor("Samples");
		// The same List object is reused after the screen is shown again, so the list's earlier
		// reference is still current.
		samples.setSelectedIndex(Emu.indexOf(samples, "Parab"), true);
		Emu.command("Delete");
		assertEquals(-1, Emu.indexOf(samples, "Parab"));
		Emu.command("Reset to defaults");
		// Reset drops "Parab" and brings back the 18 default samples.
		assertEquals(18, samples.size());
	}

	@Test
	public void settingsChangeThePlotAndTheLanguage() throws Exception {
		mainMenu();
		Emu.choose("Settings");
		Form settings = (Form) Emu.waitFor("Settings");
		((ChoiceGroup) settings.get(1)).setSelectedIndex(0, false);
		Emu.command("OK");
		Emu.waitFor("Main menu");
		assertFalse(Settings.blackBackground);
		editor("y=x");
		assertTrue(drawnNear(plot(), -5, 5, 0xFFFFFF));
		mainMenu();
		Emu.choose("Settings");
		settings = (Form) Emu.waitFor("Settings");
		((ChoiceGroup) settings.get(0)).setSelectedIndex(3, true);
		Emu.command("OK");
		Emu.await("Italian", () -> GraphViewer.mainMenu.getTitle().equals("Menù principale"));
		ScreenNavigator.getInstance().show(GraphViewer.mainMenu);
		Emu.choose("Opzioni");
		settings = (Form) Emu.waitFor("Opzioni");
		((ChoiceGroup) settings.get(0)).setSelectedIndex(0, true);
		((ChoiceGroup) settings.get(1)).setSelectedIndex(0, true);
		Emu.command("OK");
		Emu.await("English", () -> GraphViewer.mainMenu.getTitle().equals("Main menu"));
	}

	@Test
	public void showsHelpTopicsAndAbout() throws Exception {
		mainMenu();
		Emu.choose("Help");
		Emu.waitFor("Help");
		Emu.choose("Key Bindings");
		Form topic = (Form) Emu.waitFor("Help: Key Bindings");
		assertTrue(Emu.text(topic).contains("2: Move up"));
		Emu.command("Back");
		Emu.choose("About...");
		Form about = (Form) Emu.waitFor("About...");
		assertTrue(Emu.text(about), Emu.text(about).startsWith("Version 1.1.0S\n"));
	}
}
