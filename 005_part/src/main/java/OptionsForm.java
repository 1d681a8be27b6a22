import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Options screen. Its values live in public static fields that other screens read directly, and Ok
 * stores them together as one record.
 */
public final class OptionsForm extends Form implements CommandListener
{
    private static final String[] themeNames={
    "orange cream","black orange","black white","blue white"
    };

    /**
     * One row per entry of themeNames, in the same order, because the selected theme index is used
     * directly as the row. Every row needs a column for each index passed to getThemeColor.
     */
    private static final int[][] themeColors={
    {0x000000,0x555555,0x888888,0x7F7FFF,0x000000,0xFFA500,0xFFFFE0,0x000000,0xFFA500,0xFFFFE0},
    {0xFFFFFF,0xFFFFFF,0xFFFFFF,0x7F7FFF,0xFFFFFF,0xFFA500,0x000000,0xFF0000,0xFFFFFF,0xFFFFFF},
    {0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0xFFFFFF,0x000000,0x000000,0xFFFFFF,0xFFFFFF,0xFFFFFF},
    {0x000000,0x000000,0x000000,0x55FF55,0x0000FF,0x555FFF,0xFFFFFF,0x000000,0x555FFF,0xFFFFFF}
    };
    
    public static int themeIndex=0;

    /**
     * index picks a column of the current theme row. themeIndex comes from the choice group or a
     * stored record and must stay within 0..3.
     */
    public static int getThemeColor(final int index)
    {
        return themeColors[themeIndex][index];
    }

    /**
     * OK command allows to accept and exit the form.
     */
    private static final Command okCommand =
            new Command("Ok", Command.OK, 1);

    /**
     * CANCEL command leaves the form without saving.
     */
    private static final Command cancelCommand =
            new Command("Cancel", Command.CANCEL, 1);

    /**
     * Labels for the trig function modes.
     */
    private static final String[] trigModeNames = {
        "radian (2PI)", "degree (360°)", "grad (400°)"
    };

    /**
     * Initial and current value of the trigMode parameter.
     */
    public static int trigMode = 0;

    /**
     * The number of points to calculate for each function.
     */
    public static int pointCount = 20;

    /**
     * The extents of the X, Y and Z axes.
     */
    public static int minX = -5;
    public static int maxX = 5;
    public static int minY = -5;
    public static int maxY = 5;
    public static int minZ = -5;
    public static int maxZ = 5;

    /**
     * Two characters limit the count to 0..99. Fields start with the values present at
     * construction, and refreshFields reloads them.
     */
    private final TextField pointsField=new TextField(
        "Points to draw:", pointCount+"",2,TextField.NUMERIC
    );

    /**
     * Five characters per extent, including a leading 00 used as a minus sign, so "00999" gives
     * -999.
     */
    private final TextField maxXField=new TextField(
        "Max X",maxX+"",5,TextField.NUMERIC
    );

    private final TextField minXField=new TextField(
        "Min X",minX+"",5,TextField.NUMERIC
    );

    private final TextField maxYField=new TextField(
        "Max Y",maxY+"",5,TextField.NUMERIC
    );

    private final TextField minYField=new TextField(
        "Min Y",minY+"",5,TextField.NUMERIC
    );

    private final TextField maxZField=new TextField(
        "Max Z",maxZ+"",5,TextField.NUMERIC
    );

    private final TextField minZField=new TextField(
        "Min Z",minZ+"",5,TextField.NUMERIC
    );

    /**
     * Trig function group.
     */
    private final ChoiceGroup trigGroup = new ChoiceGroup(
        "Trig Function Mode", Choice.EXCLUSIVE, trigModeNames, null
    );

    /**
     * Labels for the draw section.
     */
    private static final String[] drawNames={
        "numbers","labels"
    };

    /**
     * Initial and current value of the draw parameter.
     */
    public static boolean[] drawFlags = { true,true };

    /**
     * Draw choice group.
     */
    private final ChoiceGroup drawGroup = new ChoiceGroup(
        "Draw", Choice.MULTIPLE, drawNames, null
    );

    private final ChoiceGroup themeGroup = new ChoiceGroup(
        "Theme", Choice.EXCLUSIVE, themeNames, null
    );

    /**
     * The buffer to read the parameters from.
     */
    private final byte[] recordBuffer=new byte[9*4+themeNames.length];

    /**
     * Input stream to reading data from the buffer.
     */
    private final ByteArrayInputStream recordInput
         = new ByteArrayInputStream(recordBuffer);

    /**
     * Data input stream to reading data from the buffer.
     */
    private final DataInputStream dataInput
         = new DataInputStream(recordInput);

    /**
     * Output stream to writing data to the buffer.
     */
    private final ByteArrayOutputStream recordOutput
         = new ByteArrayOutputStream();

    /**
     * Data output stream to writing data to the buffer.
     */
    private final DataOutputStream dataOutput
         = new DataOutputStream(recordOutput);

    /**
     * The record storage to persist parameters.
     */
    private RecordStore recordStore;

    /**
     * Constructs a new instance of the class.
     */
    public OptionsForm()
    {
        super("Options");

        // place visual components on the form
        append(trigGroup);
        append(pointsField);
        append("function extents (use 00 for '-'):");
        append(minXField);
        append(maxXField);
        append(minYField);
        append(maxYField);
        append(minZField);
        append(maxZField);
        append(drawGroup);
        append(themeGroup);

        // add commands for user to accept or cancel the form
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);

        // open record storage to persist parameters
        try
        {
            // Creates the store on first run. If this fails, recordStore stays null; save and load
            // then throw into their own catch blocks, and settings last only for the session.
            recordStore = RecordStore.openRecordStore("XCALCPref", true);
        }
        catch (Exception error)
        {
            // settings are not persisted without a record store
        }
    }

    /*
     * Fills the fields with the current settings and shows the form.
     */
    public final void refreshFields()
    {
        // With true, an EXCLUSIVE group selects this entry and clears the others.
        trigGroup.setSelectedIndex(trigMode,true);
        pointsField.setString(pointCount+"");
        minXField.setString(minX+"");
        maxXField.setString(maxX+"");
        minYField.setString(minY+"");
        maxYField.setString(maxY+"");
        minZField.setString(minZ+"");
        maxZField.setString(maxZ+"");
        drawGroup.setSelectedFlags(drawFlags);
        themeGroup.setSelectedIndex(themeIndex,true);
        
        XCalc.display.setCurrent(this);
    }

    /**
     * "005" gives -5 and "00" gives 0; a single character is parsed as is. An empty string or
     * non-integer text makes parseInt throw NumberFormatException.
     */
    private static int parseExtent(String s)
    {
        // a leading 00 stands for a minus sign
        if(s.length()<=1||!s.startsWith("00"))
            return Integer.parseInt(s);
        else
            return -Integer.parseInt(s);
    }

    /**
     * Called when a command occurs.
     */
    public final void commandAction(final Command command,
        final Displayable displayable)
    {
        // read current values of the parameters
        if (command == okCommand)
        {
            // All fields are parsed before any setting changes. An empty field (or a lone '-')
            // leaves every setting as it was and keeps the form shown for the user to correct.
            final int points, x0, x1, y0, y1, z0, z1;
            try
            {
                points=Integer.parseInt(pointsField.getString());
                x0=parseExtent(minXField.getString());
                x1=parseExtent(maxXField.getString());
                y0=parseExtent(minYField.getString());
                y1=parseExtent(maxYField.getString());
                z0=parseExtent(minZField.getString());
                z1=parseExtent(maxZField.getString());
            }
            catch (NumberFormatException error)
            {
                return;
            }
            trigMode=trigGroup.getSelectedIndex();
            pointCount=points;
 
            minX=x0;
            maxX=x1;
            minY=y0;
            maxY=y1;
            minZ=z0;
            maxZ=z1;
            
            // Fills the existing drawFlags array rather than replacing it, so other references to
            // that array see the new selection.
            drawGroup.getSelectedFlags(drawFlags);
            themeIndex=themeGroup.getSelectedIndex();
            
            // Each axis keeps min <= max: entering min 5 and max -5 stores min -5, max 5. Equal
            // bounds are left as they are.
            if(minX>maxX)
            {
                int i=maxX;
                maxX=minX;
                minX=i;
            }
            
            if(minY>maxY)
            {
                int i=maxY;
                maxY=minY;
                minY=i;
            }
            
            if(minZ>maxZ)
            {
                int i=maxZ;
                maxZ=minZ;
                minZ=i;
            }
            
            // Only Ok persists. Cancel leaves the static settings and the stored record unchanged.
            saveSettings();
        }

        // Both commands clear the caches. Cached results are keyed only by function arguments, not
        // by these settings.
        ExpressionParser.clearCache();
        XCalc.plot.clearCache();
    }

    /**
     * The write order must match the read order in loadSettings. Changing one requires the same
     * change to the other and to the size of recordBuffer.
     */
    private void saveSettings()
    {
        try
        {
            // prepare for new record
            recordOutput.reset();

            // write all parameters into the buffer
            dataOutput.writeInt(trigMode);
            dataOutput.writeInt(pointCount);
            
            dataOutput.writeInt(minX);
            dataOutput.writeInt(maxX);
            dataOutput.writeInt(minY);
            dataOutput.writeInt(maxY);
            dataOutput.writeInt(minZ);
            dataOutput.writeInt(maxZ);
            
            dataOutput.writeBoolean(drawFlags[0]);
            dataOutput.writeBoolean(drawFlags[1]);
            dataOutput.writeInt(themeIndex);

            dataOutput.flush();

            final byte[] newRecord = recordOutput.toByteArray();
            // A new store gives its first record ID 1, so every later save overwrites record 1 in
            // place.
            if (recordStore.getNumRecords() == 0)
            {
                // add the first record
                recordStore.addRecord(newRecord, 0, newRecord.length);
            }
            else
            {
                // save updated values only
                recordStore.setRecord(1, newRecord, 0, newRecord.length);
            }
        }
        catch (Exception error)
        {
            // nothing to do
        }
    }

    /**
     * Loads the parameters from the record storage.
     */
    public final void loadSettings()
    {
        // With no record, the current static values are kept. Any failure is swallowed, and fields
        // read before the failure keep their new values.
        try
        {
            // load values only if records are exists
            if (recordStore.getNumRecords() == 0)
                return;

            // get the first record
            recordStore.getRecord(1, recordBuffer, 0);
            recordInput.reset();

            // read the parameters
            trigMode = dataInput.readInt();
            pointCount=dataInput.readInt();
            minX=dataInput.readInt();
            maxX=dataInput.readInt();
            minY=dataInput.readInt();
            maxY=dataInput.readInt();
            minZ=dataInput.readInt();
            maxZ=dataInput.readInt();
            drawFlags[0]=dataInput.readBoolean();
            drawFlags[1]=dataInput.readBoolean();
            themeIndex=dataInput.readInt();
        }
        catch (Exception error)
        {
            // nothing to do...
        }
    }
}
