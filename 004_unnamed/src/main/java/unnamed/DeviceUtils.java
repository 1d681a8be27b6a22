package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A class to open an external browser and handle phone to dialer launch using MIDlet.
 */
public class DeviceUtils {
    /**
     * Set to 1 by the protected constructor; the public one leaves it 0.
     */
    byte flag;
    protected DeviceUtils(byte arg) {
        flag = 1;
    }
    public DeviceUtils() {
    }
    
    /**
     * Open an external browser by passing the URL.
     *
     * @param midlet MIDLet object of the application
     * @param url the URL to open browser
     */
    
    public static void openUrl(MIDlet midlet, String url) throws ConnectionNotFoundException {
        AutomationLoader.getAutomation();
        if (midlet.platformRequest(url)) {
            closeMidlet(midlet);
        }
    }
    /**
     * Launch the phone dialer.
     *
     * @param midlet MIDLet object of the application to close
     * @param number phone number string
     * @return true if the operation was successful, otherwise false is returned.
     */
    public static boolean dialPhone(MIDlet midlet, String number) {
        boolean retVal = true;
        try {
            if (midlet.platformRequest("tel:" + number)) {
                closeMidlet(midlet);
            }
        }
        catch (ConnectionNotFoundException e) {
            retVal = false;
        }
        return retVal;
    }    
    /**
     * The MIDlet must implement Listener, or this cast throws ClassCastException.
     */
    private static void closeMidlet(MIDlet midlet) {
        ((Listener)midlet).event(DataLoader2.DEFAULT_EVENT, "close midlet event", null, null);
    }    
    
    /**
     * Returns null on any failure, including errors, so callers must check for null.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch(Throwable t) { 
            return null;
        }
    }            
    
    /**
     * Attempt to resolve a cell location.
     * @see CacheKey
     * @return a non-null value upon success, null otherwise
     */
    public static CacheKey getCellLocation() {
        // Two vendor-specific property families are tried, and the first one that is non-null
        // wins.
        String temp = AutomationLoader.getAutomation().localize("com.sonyericsson.net.cellid");
        String nokiaCellId = AutomationLoader.getAutomation().localize("com.nokia.mid.cellid");
        String CellId;
        if (!isBlank(CellId = temp != null ? temp : nokiaCellId)) {
            
            //  This product has either a Sony-Ericsson or Nokia specific way to get the CellID
            
            // Sony Ericsson and Nokia use different property names
            String prefix = temp != null ? "com.sonyericsson.net" : "com.nokia.mid";   
            String suffix = temp != null ? ".cmnc"               : ".networkid";
            
            String networkId;
            // Only the first character is kept unconditionally, so "310abc" becomes "310" and
            // "x12y" becomes "x12".
            if (!isBlank(networkId = AutomationLoader.getAutomation().localize(prefix+suffix))) {
                    // keep the network id only up to the first non-digit after the first character
                    for (int i = 1; i < networkId.length();) {
                        if ("0123456789".indexOf(networkId.substring(i,i+1)) < 0) {
                            networkId = networkId.substring(0, i);
                            break;
                        }
                        else ++i;
                    }
                    
                    suffix = temp != null ? ".cmcc" : ".countrycode";   
                    
                    String countryCode;
                    if (!isBlank(countryCode = AutomationLoader.getAutomation().localize(prefix+suffix))) {
                        String lac = AutomationLoader.getAutomation().localize(prefix+".lac");
                        return new CacheKey(countryCode, networkId, CellId, lac);
                    }
                }
        }
        return null;
    }
    /**
     * Treats null, whitespace-only and the literal text "null" as blank, since some platforms
     * report a missing property that way.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        if (s.trim().equals("")) {
            return true; 
        }
        if (s.equals("null")) {
            return true; 
        }
        return false;
    }
    
    
    
    
    /**
     * Loads settings from the given record store, falling back to the given defaults.
     */
    public static synchronized PropSet loadSettings(String fileName, PropSet defaultConfig) {
        // code for loading from record store
        RecordStore rs = null;        
        try {
            // open the store
            AutomationLoader.getAutomation();
            rs = RecordStore.openRecordStore(fileName, true);
            // enumerate the records
            RecordEnumeration recEnum;
            recEnum = rs.enumerateRecords(null, null, false);
            if (recEnum.hasNextElement()) {
                // Only the first record is read
                byte[] record = rs.getRecord(recEnum.nextRecordId());                    
                recEnum.destroy();
                String recordAsText = new String(record, "UTF-8");
                // Rename the "Phone-language" key to "phoneLanguage"
                int n = recordAsText.indexOf("Phone-language");
                if (n != -1) {
                    recordAsText = recordAsText.substring(0, n) + "phoneLanguage" + recordAsText.substring(n + "Phone-language".length());
                }                
                return (PropSet) new JsonParser().parse(recordAsText);                
            } else {
                return defaultConfig;
            }
        } catch (Exception ex) {
            Logger.logError("failed to read " + fileName, ex);
            try {
                // Runs under the same class lock, which is reentrant, so this nested synchronized
                // call cannot block.
                saveSettings(fileName, defaultConfig);
            } catch (Exception ex1) {
                Logger.logError("failed to store default settings for " + fileName,
                        ex1);
            }
        } finally {
            // Always closes the store, whatever path was taken, so the open store is not leaked.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
        return defaultConfig;
    }
    
    /**
     * Keeps a single record per store: the first record is overwritten, or a record is added when
     * the store is empty. Exceptions reach the caller.
     */
    public static synchronized void saveSettings(String fileName, PropSet properties) throws Exception {
        String serializedSettings = properties.asText();
        
        // encode using UTF-8.
        AutomationLoader.getAutomation();            
        byte[] encodedData = serializedSettings.getBytes("UTF-8");
        RecordStore rs = RecordStore.openRecordStore(fileName, true);
        // Enumerate the records.
        RecordEnumeration recEnum;
        recEnum = rs.enumerateRecords(null, null, false);
        if (!recEnum.hasNextElement()) {
            // store this as the first record.
            rs.addRecord(encodedData, 0, encodedData.length);                
        } else {
            rs.setRecord(recEnum.nextRecordId(), encodedData, 0, encodedData.length);   
        }
        recEnum.destroy();
        rs.closeRecordStore();
    }    
    /**
     * Sends an SMS.
     */
    public static boolean sendSms(String toNumber, String message) {
        MessageConnection mc = null;
        try {
            String addr = "sms://" + toNumber;
            mc = (MessageConnection) Connector.open(addr);
            
            if (mc == null) {
                throw new Exception("SMS service not available");
            }
            // Create the message object
            TextMessage textMsg = (TextMessage)mc.newMessage(mc.TEXT_MESSAGE);
            textMsg.setAddress(addr);
            textMsg.setPayloadText(message);
            mc.send(textMsg);
        } catch (Exception ex) {
            Logger.logError("SMS", ex);
            return false;
        } finally {
            try {
                if (mc != null) {
                    mc.close();
                }
            } catch (IOException ex) {
                // Ignore
            }
        }
        return true;
    }
}
