/*
 * A MIDlet runs the game on one PanelCanvas and swaps panels on it: the splash image, the main
 * menu grid, the mode grid, scrolling text pages and the game field. It adds and removes soft-key
 * commands as each panel needs them. Canvas keys arrive through onFocus and onBack, and soft keys
 * through commandAction; both dispatch by comparing the current panel or cursor cell with the
 * fields holding each one. The mode grid serves both play and results, and canPlay decides which.
 * Scores live in a SortedRecordStore named NAME plus the mode name; showResult ranks a finished
 * score and asks for a name, and OK on that form saves it.
 */
package ru.renrovio.me.games.balls;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import ru.renrovio.me.store.SortedRecordStore;
import ru.renrovio.me.ui.PanelCanvas;
import ru.renrovio.me.ui.CanvasListener;
import ru.renrovio.me.ui.CellGrid;
import ru.renrovio.me.ui.ImageWidget;
import ru.renrovio.me.ui.Cell;
import ru.renrovio.me.ui.Component;
import ru.renrovio.me.ui.ScrollingTextPanel;

public final class Balls extends MIDlet implements CommandListener, CanvasListener {

	public static final String NAME = "Balls";
	public static final int BUILD = 36;
	public static final String VERSION = "1.1";
	public static final String TITLE = NAME + " " + VERSION;
	public static final String COPYRIGHT = "(c) Kestrel 2002";
	public static final String EMAIL = "e-mail: kestrel@mail.example";
	public static final String WEBSITE = "www.kestrel.example";

	/**
	 * Game mode ids passed to BallsField.startLevel; getModeName maps each one to the record store
	 * suffix and the list title.
	 */
	public static int SQUARE_MODE = 1;
	public static int RING_MODE = 2;
	public static int LINE_MODE = 3;

	/**
	 * Passed as the limit to insertRecord, and the highest rank for which showResult still asks
	 * for a name.
	 */
	public static int MAX_RESULTS = 10;

	/**
	 * Passed to the PanelCanvas constructor in showStartScreen.
	 */
	public static final int ITEM_HEIGHT = 40;

	private Display display;

	/**
	 * Track whether backCommand, selectCommand and clearCommand are on the canvas, so each is
	 * added only when absent and removed only when present.
	 */
	private boolean backAdded, selectAdded, clearAdded;
	/**
	 * True once the Clear? form has been shown, until showResult resets it; it tells commandAction
	 * which form an OK came from.
	 */
	private boolean confirmingClear;

	private Command backCommand = new Command("Back", Command.BACK, 2);
	/**
	 * Shared by the result form and the Clear? form, so confirmingClear is needed to tell them
	 * apart.
	 */
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command selectCommand = new Command("Select", Command.OK, 1);
	private Command clearCommand = new Command("Clear", Command.OK, 3);

	/**
	 * The single canvas that shows every panel; showStartScreen creates it once.
	 */
	private PanelCanvas screen;
	/**
	 * Created on the first game and reused; startGame restarts it in the chosen mode.
	 */
	private BallsField gameField;

	private CellGrid mainMenu;
	private CellGrid resultsMenu;
	/**
	 * Decides what a pick on resultsMenu does: true starts a game, false shows the stored list.
	 * showModeMenu sets it true and showResults sets it false.
	 */
	private boolean canPlay=true;

	private ScrollingTextPanel infoPanel;
	private ScrollingTextPanel helpPanel;
	private ScrollingTextPanel resultsPanel;
	private ImageWidget splashPage;
	private TextField nameField;
	private Form clearForm;

	private Cell helpItem;
	private Cell infoItem;
	private Cell exitItem;
	private Cell playItem;
	private Cell resultsItem;

	private Cell ringItem;
	private Cell squareItem;
	private Cell lineItem;

	/**
	 * Set in onMenuItem before startGame or showResultsList; through getModeName it also picks the
	 * record store name.
	 */
	private int mode = SQUARE_MODE;
	/**
	 * Stays -1 unless a finished game ranked. The OK handler saves only when it is not -1.
	 */
	private int score = -1;
	/**
	 * The open store, or null. saveScore and findRank close it before they return. showResultsList
	 * leaves it open for Clear and reads non-null as a sign that the list is already built.
	 */
	private SortedRecordStore store;


	/**
	 * Pixel data for the menu icons, turned into images by BallsField.createSprite and
	 * createBorderedSprite.
	 */
	static int[] infoIconData = {
		19,19,13,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		9,5,9,
		6,10,5,10,6,8,8,10,8,9,9,9,12,10,9,10,12,8,13,11,13,
	};


	static int[] helpIconData = {
		19,19,16,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		8,5,11,5,7,6,8,6,7,7,8,7,11,6,11,
		9,12,6,12,8,10,10,11,9,9,11,10,11,9,13,10,13,9,14,10,14,
	};

	static int[] exitIconData = {
		19,19,18,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		5,9,9,5,5,10,9,6,10,5,11,5,10,6,11,6,10,7,11,7,10,8,14,8,13,9,13,
		12,14,9,14,10,12,12,10,12,10,13,10,14,9,14,6,11,
	};

	static int[] playIconData={
		19,19,23,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		4,5,7,5,4,8,7,8,
		4,6,4,7,7,6,7,7,10,11,13,11,10,14,13,14,10,12,10,13,13,12,13,13,10,
		5,13,5,
		10,8,13,8,11,5,11,7,12,5,12,7,4,11,7,11,4,14,7,14,5,11,5,14,6,11,6,14,
	};

	static int[] resultsIconData={
		19,19,16,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		7,6,14,6,4,6,5,6,4,7,5,7,7,9,14,9,4,9,5,9,4,10,5,10,
		7,12,14,12,4,12,5,12,4,13,5,13,
	};


	static int[] ringIconData={
		19,19,23,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		8,5,10,5,
		8,7,10,7,8,6,8,6,10,6,
		10,6,5,8,7,8,5,10,7,10,5,9,5,9,7,9,7,9,11,8,13,8,11,10,13,10,11,
		9,11,9,13,9,13,9,8,11,10,11,8,13,10,13,8,12,8,12,10,12,10,12,
	};

	static int[] squareIconData={
		19,19,23,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		5,6,7,6,
		5,8,7,8,
		5,7,5,7,7,7,7,7,10,6,12,6,
		10,8,12,8,10,7,10,7,12,7,12,
		7,5,11,7,11,5,13,7,13,5,12,5,12,7,12,7,12,10,11,12,11,10,13,12,13,10,
		12,10,12,12,12,12,12,
	};

	static int[] lineIconData={
		19,19,23,
		3,1,6,1,7,2,8,3,9,3,16,3,17,4,17,15,16,16,2,16,1,15,1,4,1,3,2,2,
		4,5,6,5,
		4,7,6,7,
		4,6,4,6,6,6,6,6,
		7,7,9,7,
		7,9,9,9,
		7,8,7,8,
		9,8,9,
		8,10,9,12,9,
		10,11,12,11,
		10,10,10,10,12,
		10,12,10,13,
		11,15,11,
		13,13,15,13,
		13,12,13,12,
		15,12,15,12,
	};

	/**
	 * Called when the MIDlet will be destroyed.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyQuit();
	}


	/**
	 * The Exit cell, exitCommand and destroyApp all end the MIDlet here.
	 */
	private void notifyQuit() {
		notifyDestroyed();
	}

	/**
	 * Called when the MIDlet will be paused.
	 */

	protected void pauseApp() {
	}

	/**
	 * Called when the MIDlet is started.
	 */
	protected void startApp() throws MIDletStateChangeException {
		// On a later start the display and canvas already exist, so only the canvas is made
		// current again; if building the start screen failed, the error screens stay.
		if (!ensureDisplay()) {
			return;
		}
		display.setCurrent(screen);
	}

	/**
	 * Gets the display and builds the start screen only on the first call; returns false after
	 * showError when an image can't be loaded.
	 */
	private boolean ensureDisplay() {
		if (display == null) {
			display = Display.getDisplay(this);
			try {
				showStartScreen();
			} catch (IOException ex) {
				showError(ex);
				return false;
			}
		}
		return true;
	}

	// ----------------------------------------------------------------
	// Screen creation
	// ----------------------------------------------------------------

	private void showStartScreen() throws IOException {
		// The canvas is built once, and later calls from onPageBack reuse it.
		if (screen == null) {
			Image icon = Image.createImage("/icons/kestrel.png");
			screen = new PanelCanvas(display, PanelCanvas.MODE_TITLED, TITLE, icon, ITEM_HEIGHT);
			screen.setListener(this);
			screen.setCommandListener(this);
			screen.relayout();
		}
		if (splashPage == null) {
			Image image = Image.createImage("/icons/logo.png");
			splashPage = new ImageWidget(screen, "Press any key", image);
		}
		// Shown again by Back on the main menu, the splash must take a key once more.
		splashPage.reset();
		// The splash takes no soft keys, so any Back and Select left from the menu are removed.
		if (backAdded) {
			screen.removeCommand(backCommand);
			backAdded = false;
		}
		if (selectAdded) {
			screen.removeCommand(selectCommand);
			selectAdded = false;
		}
		screen.showPanel(splashPage);
		screen.show();
	}

	/**
	 * Reached from the splash and from Back on the info page, the help page and the results grid.
	 */
	private void showMenu() {
		screen.refresh();
		if (!backAdded) {
			screen.addCommand(backCommand);
			backAdded = true;
		}
		if (!selectAdded) {
			screen.addCommand(selectCommand);
			selectAdded = true;
		}
		createMainMenu();
		// Restores the titled mode and header, because startGame switches the canvas to MODE_FULL
		// and the results screens change the title.
		screen.setMode(PanelCanvas.MODE_TITLED);
		screen.setHeaderTitle(TITLE);
		screen.relayout();
		screen.showPanel(mainMenu);
		screen.show();
	}

	/**
	 * Builds the grid once; each Cell gets two images made from the same pixel data with the two
	 * colour arguments swapped, the second with a border.
	 */
	private void createMainMenu() {
		if (mainMenu == null) {
			Image lightImage;
			Image darkImage;
			lightImage = BallsField.createSprite(playIconData, 0xFF, 0x00);
			darkImage = BallsField.createBorderedSprite(playIconData, 0x00, 0xFF);
			playItem = new Cell("Play", 0, lightImage, darkImage);
			mainMenu = new CellGrid(screen, TITLE, false, 0);
			lightImage = BallsField.createSprite(helpIconData, 0xFF, 0x00);
			darkImage = BallsField.createBorderedSprite(helpIconData, 0x00, 0xFF);
			helpItem = new Cell("Help", 1, lightImage, darkImage);
			lightImage = BallsField.createSprite(infoIconData, 0xFF, 0x00);
			darkImage = BallsField.createBorderedSprite(infoIconData, 0x00, 0xFF);
			infoItem = new Cell("Info", 2, lightImage, darkImage);
			lightImage = BallsField.createSprite(resultsIconData, 0xFF, 0x00);
			darkImage = BallsField.createBorderedSprite(resultsIconData, 0x00, 0xFF);
			resultsItem = new Cell("Results", 2, lightImage, darkImage);
			lightImage = BallsField.createSprite(exitIconData, 0xFF, 0x00);
			darkImage = BallsField.createBorderedSprite(exitIconData, 0x00, 0xFF);
			exitItem = new Cell("Exit", 3, lightImage, darkImage);
			// A 2 by 3 grid leaves room for the five cells added below, in the order play,
			// results, help, info, exit.
			mainMenu.setGridSize(2, 3);
			mainMenu.setLimits(2, 3);
			mainMenu.setOptions(false, false, false);

			mainMenu.addCell(playItem);
			mainMenu.addCell(resultsItem);
			mainMenu.addCell(helpItem);
			mainMenu.addCell(infoItem);
			mainMenu.addCell(exitItem);
			mainMenu.refreshLayout();
		}
	}

	/**
	 * The memory figures are read only when the panel is built; onPageBack drops infoPanel, so the
	 * next visit reads them again.
	 */
	private void showInfo() {
		// Text pages use only Back, so Select is removed.
		if (selectAdded) {
			screen.removeCommand(selectCommand);
			selectAdded = false;
		}
		screen.refresh();
		if (infoPanel == null) {
			Vector items = new Vector();
			items.addElement(TITLE);
			items.addElement("Build "+BUILD);
			items.addElement(COPYRIGHT);
			items.addElement(EMAIL);
			items.addElement(WEBSITE);
			items.addElement("Total memory:");
			items.addElement(""+Runtime.getRuntime().totalMemory());
			items.addElement("Free memory: ");
			items.addElement(""+Runtime.getRuntime().freeMemory());
			infoPanel = new ScrollingTextPanel(screen,"Info",items,screen.getFont().getSize());
		}
		screen.setHeaderTitle(TITLE);
		screen.showPanel(infoPanel);
		screen.show();
	}

	private void showHelp() {
		if (selectAdded) {
			screen.removeCommand(selectCommand);
			selectAdded = false;
		}
		screen.refresh();
		if (helpPanel == null) {
			Vector items = new Vector();
			items.addElement("Game:");
			items.addElement("Game objective is the highest score.");
			items.addElement("Your scores increases when you put figures of the one kind in to the line, square or ring.");
			items.addElement("Line: Put 4 or more figure into the vertical, horizontal or dialona line.");
			items.addElement("Square: Put 4 or more figure into rectangle.");
			items.addElement("Ring: Put 4 or more figure into ring.");
			items.addElement("To choose the figure press Fire or 5 key.");
			items.addElement("Move figure to the free cells using cursor keys or 2,4,6,8 key.");
			items.addElement("To have the figure press Fire or 5 key.");
			items.addElement("Originally idea belong to Pavel Sidorov");
			items.addElement("Navigation:");
			items.addElement("Use cursor key to navigate menu and Left or 4, Right or 6, Up or 2, Down or 8 key to select.");
			items.addElement("To choose activity use Five or 5 key.");
			items.addElement("Instead of Back use * key.");
			items.addElement("To see the result during the game use 0 key.");
			helpPanel = new ScrollingTextPanel(screen,"Help",items,screen.getFont().getSize());
		}
		screen.setHeaderTitle(TITLE);
		screen.showPanel(helpPanel);
		screen.show();
	}

	/**
	 * Shows the shared mode grid with canPlay false, so a pick opens that mode's list; Clear is
	 * removed when coming back from a list.
	 */
	private void showResults() {
		// results are divided by game modes
		if (clearAdded){
			screen.removeCommand(clearCommand);
			clearAdded=false;
		}
		if (!selectAdded) {
			screen.addCommand(selectCommand);
			selectAdded = true;
		}
		createResultsMenu();
		canPlay = false;
		screen.setMode(PanelCanvas.MODE_TITLED);
		screen.setHeaderTitle("Results");
		screen.showPanel(resultsMenu);
		screen.show();
	}

	/**
	 * Built once and shared by showResults and showModeMenu, which differ only in header title and
	 * canPlay.
	 */
	private void createResultsMenu() {
		if (resultsMenu==null) {
			resultsMenu = new CellGrid(screen,"Results", false, 0);
			Image lightImage=BallsField.createSprite(squareIconData,0xFF,0x00);
			Image darkImage=BallsField.createBorderedSprite(squareIconData,0x00,0xFF);
			squareItem=new Cell("Square",1,lightImage,darkImage);

			lightImage=BallsField.createSprite(ringIconData,0xFF,0x00);
			darkImage=BallsField.createBorderedSprite(ringIconData,0x00,0xFF);
			ringItem=new Cell("Ring",1,lightImage,darkImage);

			lightImage=BallsField.createSprite(lineIconData,0xFF,0x00);
			darkImage=BallsField.createBorderedSprite(lineIconData,0x00,0xFF);
			lineItem=new Cell("Line",1,lightImage,darkImage);

			resultsMenu.setGridSize(1,3);
			resultsMenu.setLimits(1,3);
			resultsMenu.setOptions(false,false,false);
			resultsMenu.addCell(squareItem);
			resultsMenu.addCell(ringItem);
			resultsMenu.addCell(lineItem);
			resultsMenu.refreshLayout();
		}
	}


	/**
	 * Reached from the Play cell, from Back during a game and after OK on the result form.
	 */
	private void showModeMenu() {
		// results are divided by game modes
		if (!selectAdded) {
			screen.addCommand(selectCommand);
			selectAdded = true;
		}
		createResultsMenu();
		canPlay=true;
		screen.setMode(PanelCanvas.MODE_TITLED);
		screen.setHeaderTitle("Plays");
		screen.showPanel(resultsMenu);
		screen.show();
	}

	/**
	 * Opens the current mode's store, inserts the name with its score, passing MAX_RESULTS as the
	 * limit, and closes the store in finally; a store error drops the score without notice.
	 */
	private void saveScore(String name) {
		try {
			store = new SortedRecordStore(NAME+getModeName(), true);
			store.insertRecord(name, score, MAX_RESULTS);
		} catch (RecordStoreException ex) {
			return;
		} finally {
			closeStore();
		}
	}

	/**
	 * Returns the index findInsertIndex gives for this score in the current mode's store, or -1 if
	 * opening fails; the store is closed in both cases.
	 */
	private int findRank(int score) {
		try {
			try {
				store = new SortedRecordStore(NAME+getModeName(), true);
				return store.findInsertIndex(score);
			} catch (RecordStoreException ex) {
			}
			return -1;
		} finally {
			closeStore();
		}
	}


	/**
	 * When store is null, opens the mode's store if it exists and copies each entry's text into
	 * the panel, then leaves the store open so Clear can empty it. A non-null store means the
	 * panel is already built, as when Back returns from the Clear? form, so it is only shown
	 * again.
	 */
	private void showResultsList() {
		if (store==null){
			Vector items=new Vector();
			screen.refresh();
			if (SortedRecordStore.exists(NAME+getModeName())){
				try {
					store = new SortedRecordStore(NAME+getModeName(), true);
					Vector entries=store.loadEntries();
					for (int i=0;i<entries.size();i++)
						items.addElement(((SortedRecordStore.RecordEntry)entries.elementAt(i)).toString());
				}
				catch (RecordStoreException ex){
					items.addElement("Internal error");
				}
			}
			// Covers both a missing store and a store with no entries.
			if (items.size()==0)
				items.addElement("List empty");
			if (selectAdded){
				screen.removeCommand(selectCommand);
				selectAdded=false;
			}
			// Reuses the panel when one exists, only replacing its items.
			if (resultsPanel==null)
				resultsPanel=new ScrollingTextPanel(screen,getModeName(),items,screen.getFont().getSize());
			else resultsPanel.setItems(items);
			if (!clearAdded){
				screen.addCommand(clearCommand);
				clearAdded=true;
			}
		}
		screen.setHeaderTitle("Results");
		screen.showPanel(resultsPanel);
		screen.show();
	}


	/**
	 * Reuses one BallsField and restarts it in the chosen mode. It switches the canvas to
	 * MODE_FULL, which showMenu and the results screens switch back. An IOException from creating
	 * or starting it shows the error screens.
	 */
	private void startGame() {
		try {
			screen.refresh();
			if (gameField == null) {
				gameField = new BallsField(screen, TITLE, this);
			}
			gameField.startLevel(mode);
			screen.setMode(PanelCanvas.MODE_FULL);
			if (selectAdded){
				screen.removeCommand(selectCommand);
				selectAdded=false;
			}
			screen.showPanel(gameField);
		} catch (IOException ex) {
			showError(ex);
		}
	}

	// ----------------------------------------------------------------
	// Internal events
	// ----------------------------------------------------------------

	void showResult(int result) {
		// score is kept for commandAction and is reset to -1 below unless a name field is added.
		score = result;
		int rank = findRank(result);
		// The title shows the rank index from findRank, for example "Result 3".
		Form form = new Form("Result " + rank);
		form.append("Score "+score);
		form.addCommand(okCommand);
		confirmingClear = false;
		form.setCommandListener(this);
		// With MAX_RESULTS at 10, a rank of 11, 0 or -1 (store error) resets score and adds no
		// name field, while ranks 1 to 10 ask for a name.
		if (rank > MAX_RESULTS || rank<=0) {
			score = -1;
		} else {
			// The name is limited to 10 characters; commandAction reads it through nameField on
			// OK.
			nameField = new TextField("Enter your name:", "", 10, TextField.ANY);
			form.append(nameField);
		}
		display.setCurrent(form);
	}

	/**
	 * Shows the exception in an alert that stays until dismissed, then a form whose only command,
	 * Exit, ends the MIDlet through commandAction.
	 */
	private void showError(Exception ex) {
		Alert alert = new Alert(
			"Internal error",
			ex.getClass().getName() + ": " + ex.getMessage(),
			null,
			AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Form form = new Form("Sorry");
		form.append("MIDlet has done inadmissible operation and will be closed");
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		display.setCurrent(alert, form);
	}

	// ----------------------------------------------------------------
	// Canvas listener
	// ----------------------------------------------------------------

	public void onBack(PanelCanvas canvas, Component panel) {
		// The * key is handled the same way as the Back command.
		onPageBack(panel);
	}

	/**
	 * A key on the splash opens the main menu; on any other panel it acts like Select, and
	 * onMenuItem ignores panels that are not grids.
	 */
	public void onFocus(PanelCanvas canvas, Component panel) {
		if (panel == splashPage) {
			showMenu();
		} else {
			onMenuItem(panel);
		}
	}

	/**
	 * Goes up one level from each panel: the text pages and the results grid lead to the main
	 * menu, a results list to the results grid, the game to the mode grid, and the main menu to
	 * the splash.
	 */
	private void onPageBack(Component page) {
		if (page == infoPanel) {
			showMenu();
			// Dropped after the menu is shown, so the next visit builds the page anew.
			infoPanel = null;
		} else if (page == helpPanel) {
			showMenu();
			helpPanel = null;
		} else if (page == resultsPanel) {
			// Releases the store that showResultsList left open. clearForm and resultsPanel are
			// reset so the list is rebuilt.
			closeStore();
			showResults();
			clearForm=null;
			resultsPanel=null;
		} else if (page == resultsMenu) {
			showMenu();
		} else if (page == gameField) {
			showModeMenu();
		} else if (page == mainMenu) {
			try {
				showStartScreen();
			} catch (IOException ex) {
				// ignoring
			}
		}
	}

	// ----------------------------------------------------------------
	// Command listener
	// ----------------------------------------------------------------

	public void commandAction(Command command, Displayable displayable) {
		// Back on the Clear? form returns to the list, whose store is still open; otherwise it
		// goes up from the canvas's current panel.
		if (command == backCommand) {
			if (displayable==clearForm)
				showResultsList();
			else
				onPageBack(screen.getCurrentPanel());
		}
		// Not chained to the Back branch with else, but Back matches none of the branches below.
		if (command == clearCommand){
			showClearConfirm();
		} else
		if (command == okCommand){
			// Only showClearConfirm sets confirmingClear and showResult resets it, so an OK seen
			// while it is set comes from the Clear? form.
			if (confirmingClear){
				if (store != null){
					// Empties the store that showResultsList left open, then closes it, shows the
					// results grid and drops the list panel so it is rebuilt.
					store.deleteAll();
				}
				closeStore();
				showResults();
				clearForm=null;
				resultsPanel=null;
			}
			else{
				// Any score but -1, 0 included, means the name field was added by showResult.
				if (score != -1) {
					saveScore(nameField.getString());
				}
				// Reset so a later OK does not save the same score again.
				score = -1;
				showModeMenu();
			}
		} else if (command == selectCommand) {
			onMenuItem(screen.getCurrentPanel());
		} else if (command == exitCommand) {
			notifyQuit();
		}
	}

	/**
	 * Acts on the cursor cell of whichever grid is current; any other panel is ignored.
	 */
	private void onMenuItem(Component item) {
		if (item == mainMenu) {
			Cell cell = mainMenu.getCursorCell();
			if (cell == infoItem) {
				showInfo();
			} else if (cell == helpItem) {
				showHelp();
			} else if (cell == resultsItem) {
				showResults();
			} else if (cell == playItem) {
				showModeMenu();
			} else if (cell == exitItem) {
				notifyQuit();
			}
		}
		else
		if (item == resultsMenu){
			Cell cell = resultsMenu.getCursorCell();
			if (cell == squareItem) {
				// mode is set before either branch because both the game and the store name depend
				// on it.
				mode = SQUARE_MODE;
				if (canPlay)
					startGame();
				else showResultsList();
			} else if (cell == ringItem) {
				mode = RING_MODE;
				if (canPlay)
					startGame();
				else showResultsList();
			} else if (cell == lineItem) {
				mode = LINE_MODE;
				if (canPlay)
					startGame();
				else showResultsList();
			}
		}
	}


	/**
	 * Gives the suffix for the store name and the title of a newly built list panel.
	 */
	String getModeName(){
		if (mode==SQUARE_MODE) return "Square";
		else if (mode==RING_MODE) return "Ring";
		else if (mode==LINE_MODE) return "Line";
		else return "";
	}

	/**
	 * Sets confirmingClear once the form is current; OK then clears through commandAction, and
	 * Back returns to the list.
	 */
	private void showClearConfirm(){
		clearForm=new Form("Clear?");
		clearForm.append("Do you want clear results?");
		clearForm.addCommand(okCommand);
		clearForm.addCommand(backCommand);
		clearForm.setCommandListener(this);
		display.setCurrent(clearForm);
		confirmingClear=true;
	}

  /**
   * Closes any open store and always nulls the field, which showResultsList reads as the sign to
   * rebuild.
   */
  private void closeStore() {
    if (store != null) {
      store.close();
    }
    store = null;
  }

}
