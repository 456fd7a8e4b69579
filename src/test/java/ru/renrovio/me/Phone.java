package ru.renrovio.me;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.ImageWidget;
import ru.renrovio.me.ui.PanelCanvas;

/**
 * Drives the Balls MIDlet inside MicroEmulator, RMS in memory, as a player would: keys, commands
 * and what the screen shows. One MIDlet a VM: surefire forks a VM for each test class.
 */
public final class Phone {
	private Phone() {
	}

	private static Canvas canvas;

	public static MIDlet start() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] { "--appclassloader", "system", "ru.renrovio.me.games.balls.Balls" });
			for (int i = 0; i < 100 && !(current() instanceof Canvas); i++) {
				Thread.sleep(50);
			}
			canvas = (Canvas) current();
		}
		sync();
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return access().getCurrent();
	}

	/**
	 * Waits until the MIDlet's event thread has handled everything sent so far, and what that sent
	 * in turn, such as a new current screen.
	 */
	public static void sync() throws InterruptedException {
		serially();
		serially();
	}

	private static void serially() throws InterruptedException {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		synchronized (done) {
			access().getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			// a MIDlet that has ended runs nothing more
			if (!ran[0]) {
				done.wait(5000);
			}
		}
	}

	/** Presses and releases each key: a key code, or a game action given as Canvas.UP etc. */
	public static void press(final int... keys) throws InterruptedException {
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			if (key > 0 && key < 10) {
				key = canvas.getKeyCode(key);
			}
			access().keyPressed(key);
			access().keyReleased(key);
			sync();
		}
	}

	/**
	 * Gives the command with that label on the current screen to the MIDlet on its event thread,
	 * serially with paint as MIDP has it, so it never meets a paint under way; then waits as sync
	 * does.
	 */
	public static void command(final String label) throws Exception {
		final Displayable d = current();
		final Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		final Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			final Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				access().getDisplay().callSerially(new Runnable() {
					public void run() {
						access().commandAction(c, d);
					}
				});
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** What the canvas shows now, as 0xRRGGBB pixels, row after row. */
	public static int[] screen() throws Exception {
		final Canvas c = (Canvas) current();
		final Image img = Image.createImage(c.getWidth(), c.getHeight());
		access().getDisplay().callSerially(new Runnable() {
			public void run() {
				access().paint(img.getGraphics());
			}
		});
		sync();
		final int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < px.length; i++) {
			px[i] &= 0xFFFFFF;
		}
		return px;
	}

	/**
	 * The top row at which the image stands in the screen (which is width pixels wide) between
	 * rows top and bottom, or -1.
	 */
	public static int find(final int[] screen, final int width, final Image image, final int top, final int bottom) {
		final int w = image.getWidth();
		final int h = image.getHeight();
		final int[] px = new int[w * h];
		image.getRGB(px, 0, w, 0, 0, w, h);
		for (int y = top; y + h <= bottom; y++) {
			for (int x = 0; x + w <= width; x++) {
				int i = 0;
				while (i < px.length && (px[i] & 0xFFFFFF) == screen[(y + i / w) * width + x + i % w]) {
					i++;
				}
				if (i == px.length) {
					return y;
				}
			}
		}
		return -1;
	}

	/** Back to the main menu from any screen of the game. */
	public static void home() throws Exception {
		final Object mainMenu = field(MIDletBridge.getCurrentMIDlet(), "mainMenu");
		for (int i = 0; i < 8; i++) {
			final Displayable d = current();
			if (d instanceof Form) {
				command("Clear?".equals(d.getTitle()) ? "Back" : "OK");
			} else if (((PanelCanvas) d).getCurrentPanel() instanceof ImageWidget) {
				press(Canvas.KEY_NUM5);
			} else if (((PanelCanvas) d).getCurrentPanel() != mainMenu) {
				press(Canvas.KEY_STAR);
			}
		}
	}

	/**
	 * The rows of the content area on a titled canvas: below the black title bar, above the
	 * footer's top line, which crosses the whole width.
	 */
	public static int[] frame(final int[] screen, final int width) {
		int top = 0;
		while (screen[top * width + 1] == 0) {
			top++;
		}
		int bottom = top;
		boolean line = false;
		while (!line) {
			bottom++;
			line = true;
			for (int x = 0; x < width; x++) {
				line &= screen[bottom * width + x] == 0;
			}
		}
		return new int[] { top, bottom };
	}

	/** Whether every cell of the grid shows its icon inside the content area. */
	public static boolean showsAllIcons(final CellGrid grid) throws Exception {
		final int[] px = screen();
		final int width = ((Canvas) current()).getWidth();
		final int[] frame = frame(px, width);
		for (int i = 0; i < grid.getCellCount(); i++) {
			final Cell c = grid.getCell(i / 3, i % 3);
			final Image icon = c == grid.getCursorCell() ? c.getSelectedImage() : c.getImage();
			if (find(px, width, icon, frame[0], frame[1]) < 0) {
				return false;
			}
		}
		return true;
	}

	public static Object field(final Object o, final String name) throws Exception {
		return declared(o, name).get(o);
	}

	public static void set(final Object o, final String name, final Object value) throws Exception {
		declared(o, name).set(o, value);
	}

	private static Field declared(final Object o, final String name) throws NoSuchFieldException {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
