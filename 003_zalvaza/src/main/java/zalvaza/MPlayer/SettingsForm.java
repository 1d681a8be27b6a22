/*
 * A settings form of four pages chosen from a popup. buildPage clears the form and appends the
 * chooser and then the selected page's items each time the chooser changes. The constructor builds
 * all the items, loads their values from ConfigStore bytes 0 to 4 and the "CONFIGS" record store,
 * then shows the first page. Save writes everything back and asks the owner to reload, while the
 * clear button deletes the "ConByte" store and ends the MIDlet.
 */
package zalvaza.MPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import unnamed.AppFlags;
import unnamed.ConfigStore;
import unnamed.StringUtil;

public final class SettingsForm extends Form
  implements CommandListener, ItemCommandListener, ItemStateListener
{
  private MainCanvas owner;

  private static String[] pageNames = {Lang.getText(401), Lang.getText(402), Lang.getText(5), Lang.getText(406) };
  private static String[] optionNames = {Lang.getText(403), Lang.getText(404), Lang.getText(411), Lang.getText(414) };
  /**
   * One item Vector per page name, indexed the same way as the chooser's entries.
   */
  private Vector[] pageItems = new Vector[pageNames.length];

  private Command backCommand;
  private Command saveCommand;
  private Command clearCommand;

  private StringItem clearItem;

  private ChoiceGroup pageChooser;
  private ChoiceGroup optionsGroup;
  private ChoiceGroup formatGroup;
  private ChoiceGroup listGroup;
  private ChoiceGroup extraGroup;
  private TextField configField;
  private TextField languageField;

  private Gauge volumeGauge;

  public final void buildPage() {
  	this.deleteAll();
  	System.out.println("BulidPage #"+this.pageChooser.getSelectedIndex());
  	this.append(this.pageChooser);
  	// Every page keeps its items while it is not shown, so edits survive a page switch until Save
  	// or Back.
  	Vector p = this.pageItems[this.pageChooser.getSelectedIndex()];
  	for (int i=0;i<p.size();i++){
  		this.append((Item) p.elementAt(i));
  	}
  }
  	
  /**
   * Sets bit i for each selected choice i; for example, choices 0 and 2 selected give 1 | 4 = 5.
   * Save casts the result to a byte, which keeps only the first 8 choices.
   */
  private static int encodeSelection(ChoiceGroup cgChoices)
  {
    int result = 0; int b = 1;
    for (int i=0;i<cgChoices.size();i++)
    {
       result |= (cgChoices.isSelected(i) ? b : 0);
       b <<= 1;
    }
    return result;
  }
  /**
   * The reverse of encodeSelection: each choice is selected only when its bit is set, so 5 selects
   * choices 0 and 2. The byte goes through StringUtil.toUnsigned before the bits are tested.
   */
  private static void decodeSelection(ChoiceGroup cgChoices, byte code)
  {
      int b = StringUtil.toUnsigned(code);
      int m = 1;
      for (int i=0;i<cgChoices.size();i++)
      {
           cgChoices.setSelectedIndex(i, (b & m) == m );
           m <<= 1;
      }
  }

  public final void loadSettings() {
     decodeSelection(optionsGroup, ConfigStore.readByte(1));
     decodeSelection(formatGroup, ConfigStore.readByte(2));
     listGroup.setSelectedIndex(ConfigStore.readByte(3), true);
     decodeSelection(extraGroup, ConfigStore.readByte(4));

     configField.setString(ConfigStore.readString("CONFIGS", 2, ""));
     // A saved language shorter than two characters falls back to the device locale. Only the
     // first two characters are kept, lowercased, so "en-US" gives "en". The code "us" is turned
     // into "en".
     String loc = ConfigStore.readString("CONFIGS", 1, "");
     if (loc.length() < 2)
     	loc = System.getProperty("microedition.locale");
     loc = loc.substring(0, 2).toLowerCase();
     if (StringUtil.matches(loc,"us")) { loc = "en"; }
     languageField.setString(loc);

     volumeGauge.setValue(ConfigStore.readByte(0));
  }

  public SettingsForm(MainCanvas aowner) {
     super(Lang.getText(303));
     owner = aowner;

	 // Instantiate the components of this Form.
     backCommand = new Command(Lang.getText(3),Command.BACK,0);
     saveCommand = new Command(Lang.getText(6),Command.OK,0);
     clearCommand = new Command(Lang.getText(2),Command.OK,0);
     clearItem = new StringItem(Lang.getText(407),Lang.getText(408),Item.BUTTON);
     pageChooser=new ChoiceGroup(Lang.getText(416),Choice.POPUP,pageNames,null); 
     optionsGroup=new ChoiceGroup(Lang.getText(402),Choice.MULTIPLE, optionNames, null);
     formatGroup=new ChoiceGroup(Lang.getText(413),Choice.MULTIPLE, Lang.split(Lang.getText(412), "|"), null);
     listGroup=new ChoiceGroup(Lang.getText(417),Choice.POPUP, Lang.split(Lang.getText(415), "|"), null);
     extraGroup=new ChoiceGroup("",Choice.MULTIPLE, Lang.split(Lang.getText(418), "|"), null);
     configField=new TextField(Lang.getText(413),"",100,TextField.ANY);
     languageField=new TextField("语言(Language)","",2,TextField.ANY);

	 volumeGauge=new Gauge(Lang.getText(405),true,100,0);
	 
	 // The volume gauge is added to page 0 only when AppFlags.hasSystemVolume is set, but Save
	 // writes its value in every case.
	 pageItems[0] = new Vector();
	 if (AppFlags.hasSystemVolume) 
	 	pageItems[0].addElement(volumeGauge);
	 pageItems[0].addElement(listGroup);
	 pageItems[0].addElement(languageField);
	 pageItems[0].addElement(new StringItem(null,"zh/en"));
	 
	 pageItems[1] = new Vector();
	 pageItems[1].addElement(optionsGroup);
	 pageItems[1].addElement(formatGroup);
	 pageItems[1].addElement(configField);

	 pageItems[2] = new Vector();
	 pageItems[2].addElement(extraGroup);

	 pageItems[3] = new Vector();
	 pageItems[3].addElement(clearItem);
	 pageItems[3].addElement(new StringItem(null,Lang.getText(409)));

	 clearItem.addCommand(clearCommand);
	 clearItem.setDefaultCommand(clearCommand);
	 clearItem.setItemCommandListener(this);
	 
     // Values are loaded before buildPage, so the first page shown already holds the stored
     // settings.
     loadSettings();

	 buildPage();

	 // Make this Form responsible for commands 
	 this.addCommand(backCommand);
	 this.addCommand(saveCommand);
	 
	 this.setCommandListener(this);
	 this.setItemStateListener(this);
	 }

	public final void commandAction(Command c, Displayable d)
	{
		// if the back command is invoked, switch to the main screen
		if (c.equals(backCommand)) {
		   owner.showMainScreen(this);
		} else if (c.equals(this.saveCommand)) {
		   // Bytes 0 to 4 hold, in order, the volume, the options bits, the format bits, the list
		   // choice and the extra bits. loadSettings reads the same slots.
		   ConfigStore.setByte(0, (byte)volumeGauge.getValue(), false);
		   ConfigStore.setByte(1, (byte)encodeSelection(optionsGroup), false);
		   ConfigStore.setByte(2, (byte)encodeSelection(formatGroup), false);
		   ConfigStore.setByte(3, (byte)listGroup.getSelectedIndex(), false);
		   ConfigStore.setByte(4, (byte)encodeSelection(extraGroup ), false );
		   ConfigStore.updateByte(0, ConfigStore.readByte(0));
		   try {
		   	   // Record 1 holds the language code and record 2 holds the config text. A failure
		   	   // here is ignored, and the screen still returns to the main view.
		   	   RecordStore rs = RecordStore.openRecordStore("CONFIGS", true);
		   	   ConfigStore.writeString(rs, 1, languageField.getString());
		   	   ConfigStore.writeString(rs, 2, configField.getString());
		   	   rs.closeRecordStore();
		   } catch (Exception e) {}
		   // The owner reloads the settings before the main screen is shown, so the changes apply
		   // at once.
		   owner.loadSettings();
		   owner.showMainScreen(this);
		}
	}
	
	public final void commandAction(Command c, Item i) {
	      if (c.equals(this.clearCommand) && i.equals(this.clearItem)) {
	           // The open byte store is closed first, because MIDP refuses to delete a record
	           // store that is still open.
	           if (ConfigStore.byteStore != null) {
	             try { ConfigStore.byteStore.closeRecordStore(); } 
	             catch (Exception e) {
	               owner.showMessage(Lang.getText(410) + "\n" + e.getMessage());
	             }
	           }
	           try
	           {
	             RecordStore.deleteRecordStore("ConByte");
	             // Exits the MIDlet right after deleting the store; a failed delete shows message
	             // 410 with the exception text instead.
	             owner.midlet.notifyDestroyed(); return;
	           } catch (Exception e) {
	             owner.showMessage(Lang.getText(410) + "\n" + e.getMessage());
	           }
	       }
	}
	
	/**
	 * Only a change of page chooser rebuilds the form. Changes to other items stay in those items
	 * until Save.
	 */
	public final void itemStateChanged(Item i) {
	  if (i instanceof ChoiceGroup) {
	    ChoiceGroup cg = (ChoiceGroup) i;
	    if (cg.equals(pageChooser)) {
		  buildPage();
	    }
	  }
	}
	
	
		
}
