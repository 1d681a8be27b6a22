/*
 * Edits the global Settings through a form of choice groups and gauges. loadSettings copies
 * Settings into the controls when the form is built and again on cancel, and a save copies every
 * control back. The save path is reached from both the OK command and the button's item command.
 * Afterwards the navigator returns to the previous screen, and GraphCanvas.onShow rebuilds its
 * graph when shown after this form.
 */
package graph;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import unnamed.Language;
import unnamed.Settings;
import unnamed.Strings;

public final class SettingsForm 
    extends Form  implements Screen, CommandListener, ItemCommandListener {
  
  private Command cancelCommand;
  private Command saveCommand;
  private Command openCommand;
  private ChoiceGroup languageChoice;
  private ChoiceGroup fontSizeChoice;
  /**
   * Range 0 to 5, starting at 3; saved as Settings.precisionLevel, where 0 makes GraphCanvas paint
   * only the preview render.
   */
  private Gauge sizeGauge;
  /**
   * Range 0 to 12, starting at 4; saved as Settings.decimalPlaces.
   */
  private Gauge detailGauge;
  private StringItem okItem;
  private ChoiceGroup optionsChoice;
  private ChoiceGroup extraChoice;
  
  public SettingsForm() {
    super(Strings.settings);
    this.cancelCommand = new Command(Strings.cancel, Command.CANCEL, 2);
    this.saveCommand = new Command(Strings.ok, Command.OK, 2);
    // Not added to the form; it is okItem's default command and is handled exactly like
    // saveCommand.
    this.openCommand = new Command(Strings.ok, Command.ITEM, 2);
    this.languageChoice = new ChoiceGroup(Strings.language, ChoiceGroup.POPUP);
    this.fontSizeChoice = new ChoiceGroup(Strings.fontSize, ChoiceGroup.POPUP);
    this.sizeGauge = new Gauge(Strings.drawingSteps, true, 5, 3);
    this.detailGauge = new Gauge(Strings.numberDecimals, true, 12, 4);
    this.okItem = new StringItem("", Strings.ok, Item.BUTTON);
    this.optionsChoice = new ChoiceGroup(Strings.visualSettings, ChoiceGroup.MULTIPLE);
    this.extraChoice = new ChoiceGroup(Strings.precisionSettings, ChoiceGroup.MULTIPLE);
    try {
      this.buildUi();
    } 
    catch (final Exception e) {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  }

  private void buildUi() {
    setCommandListener(this);
    this.addCommand(saveCommand);
    this.addCommand(cancelCommand);
    
    for (int i = 0; i < Settings.languages.length; i++) {
      final Language lang = Settings.languages[i];
      languageChoice.append(lang.getName(), null);
    }
    append(languageChoice);
    
    optionsChoice.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
    // The order of these items fixes the indices 0 to 5 read in commandAction and written in
    // loadSettings; reordering one list without the others swaps settings.
    optionsChoice.append(Strings.blackBackground, null);
    optionsChoice.append(Strings.fullScreen, null);
    optionsChoice.append(Strings.showGrid, null);
    optionsChoice.append(Strings.showGridNumbers, null);
    optionsChoice.append(Strings.showAxis, null);
    optionsChoice.append(Strings.showAxisNumbers, null);
    this.append(optionsChoice);
    
    // Indices 0 to 2 are stored as Settings.fontSizeIndex, and loadSettings clears three flags to
    // match.
    fontSizeChoice.append(Strings.small, null);
    fontSizeChoice.append(Strings.medium, null);
    fontSizeChoice.append(Strings.large, null);
    this.append(fontSizeChoice);
    
    extraChoice.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
    extraChoice.append(Strings.calculateCriticalPoints, null);
    this.append(extraChoice);
    
    this.append(detailGauge);
    this.append(sizeGauge);
    this.append(okItem);
    okItem.setDefaultCommand(openCommand);
    okItem.setItemCommandListener(this);
    // Loaded last, after every item exists, so each control starts at the current Settings values
    // instead of the constructor defaults.
    this.loadSettings();
  }

  public void commandAction(final Command command, final Displayable display) {
    if (command == saveCommand || command == openCommand) {
      Settings.persistenceEnabled = true;
      Settings.blackBackground = optionsChoice.isSelected(0);
      Settings.fullScreenMode = optionsChoice.isSelected(1);
      Settings.showGrid = optionsChoice.isSelected(2);
      Settings.showGridNumbers = optionsChoice.isSelected(3);
      Settings.showAxis = optionsChoice.isSelected(4);
      Settings.showAxisNumbers = optionsChoice.isSelected(5);
      Settings.fontSizeIndex = fontSizeChoice.getSelectedIndex();
      Settings.calculateCriticalPoints = extraChoice.isSelected(0);
      Settings.precisionLevel = sizeGauge.getValue();
      Settings.decimalPlaces = detailGauge.getValue();
			// The language is applied, and the viewer reinitialised, only when the choice differs
			// from the current index, so saving other options does not trigger reinit.
			if (languageChoice.getSelectedIndex() != Settings.getLanguageIndex()) {
				Settings.setLanguage(languageChoice.getSelectedIndex());
        ScreenNavigator.getInstance().getViewer().reinit();
			}
      ScreenNavigator.getInstance().goBack();
    }
    else if (command == cancelCommand) {
      // Reloading on cancel discards unsaved edits, so the same form shows current values if it is
      // displayed again.
      this.loadSettings();
      ScreenNavigator.getInstance().goBack();
    }
  }

  public void commandAction(final Command command, final Item item) {
    // Forwards okItem's command to the screen handler so the button saves.
    this.commandAction(command, this);
  }

  private void loadSettings() {
    // All flags are cleared before one index is selected; the array length follows the number of
    // languages appended in buildUi.
    languageChoice.setSelectedFlags(new boolean[Settings.languages.length]);
    languageChoice.setSelectedIndex(Settings.getLanguageIndex(), true);
    optionsChoice.setSelectedIndex(0, Settings.blackBackground);
    optionsChoice.setSelectedIndex(1, Settings.fullScreenMode);
    optionsChoice.setSelectedIndex(2, Settings.showGrid);
    optionsChoice.setSelectedIndex(3, Settings.showGridNumbers);
    optionsChoice.setSelectedIndex(4, Settings.showAxis);
    optionsChoice.setSelectedIndex(5, Settings.showAxisNumbers);
    fontSizeChoice.setSelectedFlags(new boolean[3]);
    fontSizeChoice.setSelectedIndex(Settings.fontSizeIndex, true);
    extraChoice.setSelectedIndex(0, Settings.calculateCriticalPoints);
    sizeGauge.setValue(Settings.precisionLevel);
    detailGauge.setValue(Settings.decimalPlaces);
  }

  public void onShow(final Displayable previous) {}

  public void onHide() {}
}
