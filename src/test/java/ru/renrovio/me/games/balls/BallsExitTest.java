/*
 * Checks that Exit on the main menu ends the MIDlet.
 */
package ru.renrovio.me.games.balls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ru.renrovio.me.Phone;

public class BallsExitTest {
	@Test
	public void exitOnTheMainMenuEndsTheMidlet() throws Exception {
		assertTrue(Phone.start() instanceof Balls);
		// Fire leaves the splash with the cursor on Play, Down reaches Info and Right reaches
		// Exit.
		Phone.press(Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Balls);
	}
}
