package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Global static options, plus their persistence in the record store.
 */
public final class Settings {
	/**
	 * This is saved first in the record. loadSettings ignores a record whose version differs, so
	 * changing this string drops all saved options.
	 */
	public static String version = "1.1.0S";
	public static String releaseDate = "07-2009";

	public static boolean persistenceEnabled = false;
	public static boolean verboseLogging = false;
	public static boolean showPointPanel = true;
	public static boolean blackBackground = true;
	public static boolean fullScreenMode = false;
	public static boolean showGrid = true;
	public static boolean showGridNumbers = true;
	public static boolean showAxis = true;
	public static boolean showAxisNumbers = true;
	private static int fontSizes[] = {Font.SIZE_SMALL,
			Font.SIZE_MEDIUM, Font.SIZE_LARGE};
	/**
	 * Indexes into fontSizes, so getFont needs it to stay within 0 to 2.
	 */
	public static int fontSizeIndex = 1;
	public static int precisionLevel = 3;
	public static boolean computeDerivatives = false;
	public static boolean calculateCriticalPoints = true;
	public static int defaultPrecision = 3;
	public static int decimalPlaces = 4;
	public static int screenHeight = 10;

	/**
	 * True while the calculator evaluates at full precision, false otherwise.
	 */
	private static boolean fullPrecision;

	public static boolean developerMode = false;

	/**
	 * The order fixes the language index that gets saved. Reordering makes saved indices select
	 * different languages.
	 */
	public static Language languages[] = {
		new EnglishLocale(),
		new FrenchLanguage(),
		new HungarianStrings(),
		new ItalianLanguage(),
		new PersianLocale(),
		new TurkishLocale()
	};

	private static Language activeLanguage = new EnglishLocale();

	private static int languageIndex = 0;

	public static Font getFont() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizes[fontSizeIndex]);
	}

	/**
	 * At full precision this always reports 12 places, whatever decimalPlaces holds.
	 */
	public static final int getDecimalPlaces() {
		return fullPrecision ? 12 : decimalPlaces;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}

	public static final void setFullPrecision(boolean val) {
		fullPrecision = val;
	}

	/**
	 * Returns the maximum recursion depth used by the power and logarithm calculations.
	 */
	public static final int getGraphHeight() {
		// Uses integer math: screenHeight 10 gives 9 + 10 = 19 levels, and 320 gives 298. Full
		// precision always gives 100.
		return fullPrecision ? 100 : (int) ((90 * screenHeight) / 100) + 10;
	}

	/**
	 * Sets the current display language.
	 * @param languageIndex The index of the language to set.
	 */
	public static void setLanguage(int languageIndex) {
		// The active language is loaded first, so a language that leaves fields unset keeps those
		// strings from it.
		Settings.languageIndex = languageIndex;
		//load english strings by default - if there is no language or
		//the language doesn't have all the strings
		activeLanguage.loadStrings();
		// load the chosen language file
		languages[languageIndex].loadStrings();
	}

	/**
	 * Gets the selected language.
	 * @return The selected language.
	 */
	public static int getLanguageIndex() {
		return languageIndex;
	}

	/**
	 * Saves the user's settings to the record store.
	 */
	public static void saveSettings() {
		// With persistence off, nothing is written and no record store is created.
		if (persistenceEnabled == false)
			return;
		RecordStore recordStore = null;
		try {
			// delete the previously saved settings
			recordStore = RecordStore.openRecordStore("Settings", true, RecordStore.AUTHMODE_PRIVATE, true);
			// Only the first record is removed. The store is expected to hold exactly one settings
			// record, which is the one loadSettings reads.
			RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
			if (enumerator.hasNextElement()) {
				recordStore.deleteRecord(enumerator.nextRecordId());
			}
			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			// write the version
			MathUtils.writeString (dataOutputStream, version);
			// The records have no field tags, so this order must match the reads in loadSettings
			// exactly.
			dataOutputStream.writeBoolean(blackBackground);
			dataOutputStream.writeBoolean(fullScreenMode);
			dataOutputStream.writeBoolean(showGrid);
			dataOutputStream.writeBoolean(showGridNumbers);
			dataOutputStream.writeBoolean(showAxis);
			dataOutputStream.writeBoolean(showAxisNumbers);
			dataOutputStream.writeInt(fontSizeIndex);
			dataOutputStream.writeBoolean(computeDerivatives);
			dataOutputStream.writeBoolean(calculateCriticalPoints);
			dataOutputStream.writeInt(decimalPlaces);
			dataOutputStream.writeInt(precisionLevel);
			dataOutputStream.writeInt(languageIndex);
			final byte[] settingsBytes = outputStream.toByteArray();
			dataOutputStream.close();
			outputStream.close();
			// save the new settings
			recordStore.addRecord(settingsBytes, 0, settingsBytes.length);
		}
		catch (RecordStoreNotFoundException recordStoreNotFound) {
			System.out.println("Warning: no settings saved yet.");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the users's settings from the record store.
	 * @return True if the settings have been loaded, else false.
	 */
	public static boolean loadSettings() {
		//load the default strings by default
		setLanguage(0);
		RecordStore recordStore = null;
		// The store is opened without create, so a missing store throws
		// RecordStoreNotFoundException and the method returns false.
		try {
			// load the previously saved settings
			recordStore = RecordStore.openRecordStore("Settings", false, RecordStore.AUTHMODE_PRIVATE, false);
			RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
			if (enumerator.hasNextElement()) {
				final byte[] versionBytes = enumerator.nextRecord();
				final ByteArrayInputStream inputStream = new ByteArrayInputStream(versionBytes);
				final DataInputStream dataInputStream = new DataInputStream(inputStream);
				// check if version is the same
				if (MathUtils.readString(dataInputStream).equals(version)) {
					// Fields are assigned as they are read. If the record is short, earlier fields
					// are already replaced before EOFException leads to a false return.
					blackBackground = dataInputStream.readBoolean();
					fullScreenMode = dataInputStream.readBoolean();
					showGrid = dataInputStream.readBoolean();
					showGridNumbers = dataInputStream.readBoolean();
					showAxis = dataInputStream.readBoolean();
					showAxisNumbers = dataInputStream.readBoolean();
					fontSizeIndex = dataInputStream.readInt();
					computeDerivatives = dataInputStream.readBoolean();
					calculateCriticalPoints = dataInputStream.readBoolean();
					decimalPlaces = dataInputStream.readInt();
					precisionLevel = dataInputStream.readInt();
					final int languageIndex = dataInputStream.readInt();
					//set the language
					if(languageIndex != Settings.languageIndex){
						setLanguage(languageIndex);
					}
				}
				else {
					// don't load the version
					dataInputStream.close();
					inputStream.close();
					return false;
				}
				dataInputStream.close();
				inputStream.close();
			}
			else {
				return false;
			}
		}
		catch (RecordStoreNotFoundException recordStoreNotFound) {
			System.out.println("Warning: no saved settings found.");
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when the version matched and every field was read.
		return true;
	}
}
