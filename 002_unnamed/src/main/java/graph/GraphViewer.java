/*
 * Acts as the MIDlet entry point. It builds the shared screens, which it keeps in static fields
 * that other screens use, restores the editor's last unsaved state from the "Current" record
 * store, and writes that state back on pause or destroy. On a run without persisted settings it
 * shows a language list first, and that list calls init later. The paused flag keeps a resumed
 * startApp from rebuilding everything.
 */
package graph;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.GraphSettings;
import unnamed.GraphStorage;
import unnamed.Settings;

public class GraphViewer extends MIDlet {
	private boolean paused = false;

	public void startApp() {
		// startApp runs again when the app resumes after pauseApp, and only a call while not
		// paused does the setup.
		if (!paused) {
			Display.getDisplay(this).setCurrent(new SplashCanvas());
			boolean isVersionPersisted = Settings.loadSettings();
			if (isVersionPersisted) {
				init();

				// Restore unsaved state from last time
				RecordStore rs = null;
				try {
					// The store is created if it is missing, and only its first record is read.
					rs = RecordStore.openRecordStore("Current", true, RecordStore.AUTHMODE_PRIVATE, false);
					RecordEnumeration re = rs.enumerateRecords(null, null, false);
					if (re.hasNextElement()) {
						byte[] record = re.nextRecord();
						GraphSettings s = new GraphSettings(record);
						functionForm.restoreState(s);
					}
				} catch (Exception ex) {
					System.out.println("Warning: Record store Current doesn't exist yet.");
					ex.printStackTrace();
				} finally {
					try {
						if (rs != null) {
							rs.closeRecordStore();
						}
					} catch (Exception rex) {
						rex.printStackTrace();
					}
				}
			} else {
				// The user needs to pick a language before anything else
				Display.getDisplay(this).setCurrent(new LanguageList(this));
				// Turning persistence on here allows the language choice to be stored.
				Settings.persistenceEnabled = true;
			}
		} else {
			paused = false;
		}
	}

	static MainMenu mainMenu;
	public static GraphCanvas graphCanvas;
	static FunctionEditor functionForm;
	static FunctionForm calculatorForm;
	static SavedGraphList samplesList;

	/**
	 * Sets up the main menu and all the objects that may be used from main menu items or commands.
	 */
	public void init() {
		// Every call replaces the shared screens with new instances.
		mainMenu = new MainMenu();
		graphCanvas = new GraphCanvas();
		functionForm = new FunctionEditor();
		new AboutForm();
		calculatorForm = new FunctionForm();
		samplesList = new SavedGraphList();

		ScreenNavigator.getInstance().init(this);

		SplashCanvas splashScreen = new SplashCanvas(mainMenu);
		ScreenNavigator.getInstance().show(splashScreen);
	}

	public void reinit() {
		GraphCanvas.repaintGraph();
		// Keep the form state across re-initialisation
		GraphSettings backup = functionForm.captureState();
		init();
		functionForm.restoreState(backup);
	}

	public void saveEverything() {
		Settings.saveSettings();
		GraphCanvas.repaintGraph();

		// store current state
		RecordStore rs = null;
		try {
			// Deleting the store first leaves it holding just the one record added below; a
			// failure because the store is missing is expected.
			RecordStore.deleteRecordStore("Current");
		} catch (Exception rex) {
			System.out.println("Warning: Record store Current doesn't exist yet.");
		}
		try {
			rs = RecordStore.openRecordStore("Current", true, RecordStore.AUTHMODE_PRIVATE, true);
			GraphSettings g = functionForm.captureState();
			byte[] record = g.toBytes();
			rs.addRecord(record, 0, record.length);
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception rex) {
				rex.printStackTrace();
			}
		}
		// Saved graphs are flushed last, after the current state has been written.
		GraphStorage.getInstance().flush();
	}

	public void destroyApp(boolean unconditional) {
		saveEverything();
	}

	public void pauseApp() {
		saveEverything();
		paused = true;
	}
}
