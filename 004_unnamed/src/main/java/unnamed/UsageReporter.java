/*
 * Collects usage data for an app session and uploads it over HTTP as a binary report. start
 * initialises the singleton and starts a thread that loads saved state from a record store, or
 * creates a device id and an empty queue, and then posts all queued reports. While the session
 * runs, events and errors are counted and encoded in memory. stop turns the session into a report,
 * appends it to the queue and saves the queue. Shared fields are guarded by the instance monitor,
 * and ready and sending are volatile flags read across threads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Usage telemetry reporter.
 * Call {@link #start(MIDlet, String)} once at startup, then log events with {@link #logEvent}.
 */
public final class UsageReporter implements Runnable {

    /**
     * Appended to LocagoAppController.getAppRoot() to form the upload URL.
     */
    private static String endpointPath = "/aar.do";

    /**
     * An empty table used for events logged without parameters, so encodeEvent always gets a
     * table.
     */
    private static final Hashtable defaultParams = new Hashtable();
    private static final UsageReporter instance = new UsageReporter();

    // --- Static configuration ---

    private static long sessionTimeoutMs = 300000L;
    /** Global kill-switch: when true, Bluetooth is used for device ID fallback. Set false to disable. */
    private static boolean bluetoothEnabled = true;
    /** Global kill-switch for discrete event recording. */
    private static boolean recordEvents = true;

    // --- Lifecycle state ---

    private boolean started = false;
    /**
     * Set once deviceId and pendingReports exist, either loaded or created fresh; stop writes a
     * session report only after this.
     */
    private volatile boolean ready = false;
    /**
     * Lets only one thread run an upload at a time; run claims it under the lock.
     */
    private volatile boolean sending = false;
    private String apiKey;
    private String appVersion;
    private String deviceId;
    /**
     * Becomes true after the first HTTP 200 and is persisted. Once it is true, reports carry only
     * the model and platform instead of the full device survey.
     */
    private boolean serverFlag;
    /**
     * Loaded from storage, or set to the first session's start when state is fresh; it is written
     * into every upload.
     */
    private long lastRemoteTime;
    /**
     * Encoded session reports waiting for upload, held oldest first in memory.
     */
    private Vector pendingReports;
    /**
     * Holds the reports carried by the current upload. Only these are removed on success, so
     * reports queued during the upload stay queued.
     */
    private Vector inFlight;

    // --- Session data ---

    private long sessionStart;
    /**
     * Stays -1 until endSession computes it.
     */
    private long sessionDuration;
    private String userId;
    /**
     * Counts every recordError call, including those beyond the ten entries that are kept.
     */
    private int reportCount;

    /**
     * Counters are one-element int arrays so they can be incremented in place; at most 100
     * distinct names are tracked.
     */
    private Hashtable eventCounts = new Hashtable();
    private Vector eventPayloads = new Vector();
    /**
     * Cleared once any event payload is dropped, marking the payload list in the report as
     * partial.
     */
    private boolean complete = true;

    /**
     * Running byte size of eventPayloads, capped at 5000.
     */
    private int payloadBytes = 0;
    /**
     * Holds at most ten error entries, each a time, code, detail and message.
     */
    private Vector eventLog = new Vector();

    private UsageReporter() {
    }

    /**
     * Start the reporter. Only the first call takes effect until {@link #stop()} is called.
     * The MIDlet and api key must not be null.
     */
    public static void start(MIDlet midlet, String apiKey) {
        // Missing arguments throw, but any failure inside init is swallowed, so telemetry never
        // breaks the calling app.
        if (midlet != null && apiKey != null && apiKey.length() != 0) {
            try {
                instance.init(midlet, apiKey);
            } catch (Throwable ignored) {
            }
        } else {
            throw new IllegalArgumentException("MIDlet and api key are required");
        }
    }

    /** Ends the running session, queues its report and saves the state. */
    public static void stop() {
        try {
            boolean wasStarted = false;
            // started is flipped under the lock, so only one of several concurrent stop calls sees
            // wasStarted and writes a report.
            synchronized (instance) {
                if (instance.started) {
                    wasStarted = true;
                    instance.started = false;
                }
            }
            if (wasStarted && instance.ready) {
                instance.endSession();
                instance.saveState();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Failures are swallowed; recording is best effort.
     */
    public static void logEvent(String name, Hashtable params) {
        try {
            instance.recordEvent(name, params);
        } catch (Throwable ignored) {
        }
    }

    public static void logError(String code, String detail, String message) {
        try {
            instance.recordError(code, detail, message);
        } catch (Throwable ignored) {
        }
    }

    /** Override the app version reported (otherwise read from MIDlet-Version). */
    public static void setAppVersion(String appVersion) {
        synchronized (instance) {
            instance.appVersion = appVersion;
        }
    }

    /**
     * Stops Bluetooth from being used for the device ID.
     */
    public static void disable() {
        // This changes only the Bluetooth fallback in buildDeviceId, so it has effect only if
        // called before the device id is first built.
        synchronized (instance) {
            bluetoothEnabled = false;
        }
    }

    private synchronized void init(MIDlet midlet, String apiKey) {
        // Repeated starts do nothing until stop clears started.
        if (!started) {
            started = true;
            this.apiKey = apiKey;
            // A version set through setAppVersion before start wins over the MIDlet-Version
            // property; if the property is missing, "Unknown" is used.
            if (appVersion == null) {
                String version = midlet.getAppProperty("MIDlet-Version");
                appVersion = (version != null) ? version : "Unknown";
            }
            long now = System.currentTimeMillis();
            if (now > sessionTimeoutMs) {
                // Every per-session counter and buffer is reset before the thread starts. On a
                // later start the thread finds ready already set and skips straight to uploading.
                sessionStart = now;
                sessionDuration = -1L;
                userId = "";
                eventCounts.clear();
                eventPayloads.removeAllElements();
                complete = true;
                payloadBytes = 0;
                reportCount = 0;
                eventLog.removeAllElements();
                new Thread(this).start();
            } else {
                pendingReports.removeElementAt(pendingReports.size() - 1);
            }
        }
    }

    private synchronized void recordEvent(String name, Hashtable params) {
        // Names are cut to 255 characters, and a null or empty name is ignored entirely.
        name = truncate(name);
        if (name.length() == 0) return;

        int[] count = (int[]) eventCounts.get(name);
        if (count == null) {
            // Once 100 distinct names are tracked, new names are not counted, while names already
            // tracked keep counting.
            if (eventCounts.size() < 100) {
                eventCounts.put(name, new int[]{1});
            }
        } else {
            count[0]++;
        }

        // Encode event payload only if recording is enabled and there is room.
        // Note: eventCounts still tracks counts above even when payloads are dropped.
        if (!recordEvents || eventPayloads.size() >= 100 || payloadBytes >= 5000) {
            complete = false;
            return;
        }

        // An event with more than ten parameters is still counted but its payload is dropped, and
        // complete stays unchanged.
        if (params == null) params = defaultParams;
        if (params.size() > 10) {
            return;
        }

        byte[] encoded = encodeEvent(name, params);
        // Example: with 4900 bytes stored, a 150-byte event fails this test. payloadBytes then
        // jumps to 5000 and complete turns false, so the byte check above rejects every later
        // payload.
        if (encoded.length + payloadBytes <= 5000) {
            eventPayloads.addElement(encoded);
            payloadBytes += encoded.length;
        } else {
            payloadBytes = 5000;
            complete = false;
        }
    }

    /**
     * Writes the name as UTF, a short parameter count, and then each key and value as UTF, each
     * cut to 255 characters. A key or value that is not a String is written as an empty string, so
     * the count still matches the pairs. An IOException yields an empty array.
     */
    private static byte[] encodeEvent(String name, Hashtable params) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.writeShort(params.size());
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                String key;
                String value;
                try {
                    key = (String) keys.nextElement();
                    value = (String) params.get(key);
                } catch (ClassCastException e) {
                    key = "";
                    value = "";
                }
                out.writeUTF(truncate(key));
                out.writeUTF(truncate(value));
            }
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private synchronized void recordError(String code, String detail, String message) {
        // Every call increments reportCount, but only the first ten errors are stored with their
        // details.
        reportCount++;
        if (eventLog.size() < 10) {
            eventLog.addElement(new Object[]{
                    new Long(System.currentTimeMillis()),
                    truncate(code),
                    truncate(detail),
                    truncate(message)});
        }
    }

    // --- Device ID ---

    private static String buildDeviceId() {
        // Takes the first of these properties whose value has at least eight characters and
        // prefixes it with a source tag. If none qualifies, it tries the Bluetooth address, then
        // IMSI, and finally the current time in base 16, which stays stable only once saveState
        // persists it.
        Enumeration imeiKeys = splitCsv(
                "IMEI,phone.imei,com.nokia.IMEI,com.nokia.mid.imei," +
                        "com.sonyericsson.imei,com.motorola.IMEI,com.samsung.imei,com.siemens.imei,");
        while (imeiKeys.hasMoreElements()) {
            String value = System.getProperty((String) imeiKeys.nextElement());
            if (value != null && value.length() >= 8) {
                return "IMEI" + value;
            }
        }
        // The class check comes before LocalDevice is touched, and any exception or error there
        // falls through to the IMSI step.
        if (bluetoothEnabled && classExists("javax.bluetooth.LocalDevice")) {
            try {
                String btId = LocalDevice.getLocalDevice().getBluetoothAddress();
                if (btId != null && btId.length() >= 8) {
                    // Guard against a default BT address that carries no uniqueness.
                    if (!btId.equals("012345678900")) {
                        return "BT" + btId;
                    }
                }
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }
        String imsi = System.getProperty("IMSI");
        if (imsi != null && imsi.length() >= 8) {
            return "IMSI" + imsi;
        }
        return "ID" + Long.toString(System.currentTimeMillis(), 16);
    }

    // --- System info ---

    private static void addProperty(Vector out, String key) {
        // Adds the key and value as adjacent entries, and only when the property is non-empty, so
        // the vector always holds complete pairs.
        String value = System.getProperty(key);
        if (value != null && value.length() > 0) {
            out.addElement(key);
            out.addElement(value);
        }
    }

    private Vector collectDeviceInfo() {
        Vector info = new Vector();
        // Until a server has answered with 200, the report carries memory, storage, a long list of
        // system properties and a map of available optional APIs.
        if (serverFlag) {
            addProperty(info, "device.model");
            addProperty(info, "microedition.platform");
        } else {
            info.addElement("runtime.total.memory");
            info.addElement(Long.toString(Runtime.getRuntime().totalMemory()));
            info.addElement("storage.available");
            info.addElement(Integer.toString(availableStorage()));

            Enumeration props = splitCsv(
                    "audio.encodings,bluetooth.api.version,CellID,CHAPI-Version," +
                            "com.nokia.mid.cellid,com.nokia.mid.countrycode,com.nokia.mid.networkid," +
                            "com.nokia.network.access,com.sonyericsson.net.cellid,com.sonyericsson.net.lac," +
                            "com.sonyericsson.net.mcc,commports.maxbaudrate,default.timezone,device.model," +
                            "device.software.version,fileconn.dir.memorycard,fileconn.dir.memorycard.name," +
                            "fileconn.dir.photos,fileconn.dir.photos.name,fileconn.dir.private," +
                            "fileconn.dir.tones,fileconn.dir.tones.name,fileconn.dir.videos," +
                            "fileconn.dir.videos.name,IMEI,IMSI,microedition.chapi.version," +
                            "microedition.commports,microedition.configuration,microedition.encoding," +
                            "microedition.global.version,microedition.hostname," +
                            "microedition.io.file.FileConnection.version,microedition.jtwi.version," +
                            "microedition.locale,microedition.location.version,microedition.m3g.version," +
                            "microedition.media.version,microedition.pim.version,microedition.platform," +
                            "microedition.profiles,microedition.sip.version,microedition.smartcardslots," +
                            "microedition.timezone,MSISDN,phone.cid,streamable.contents," +
                            "supports.audio.capture,supports.mixing,supports.recording," +
                            "supports.video.capture,video.encodings,video.snapshot.encodings," +
                            "wireless.messaging.sms.smsc,wireless.messaging.mms.mmsc,");
            while (props.hasMoreElements()) {
                addProperty(info, (String) props.nextElement());
            }

            Enumeration classes = splitCsv(
                    "javax.bluetooth.LocalDevice," +
                            "javax.microedition.content.ContentHandler," +
                            "javax.microedition.global.ResourceManager," +
                            "javax.microedition.io.SocketConnection," +
                            "javax.microedition.io.file.FileConnection," +
                            "javax.microedition.location.Location," +
                            "javax.microedition.media.control.VideoControl," +
                            "javax.microedition.media.control.RecordControl," +
                            "javax.microedition.payment.TransactionModule," +
                            "javax.microedition.pim.PIM," +
                            "javax.microedition.sip.SipConnection," +
                            "javax.microedition.sip.SipServerConnection," +
                            "javax.obex.Operation," +
                            "javax.wireless.messaging.MessageConnection," +
                            "javax.wireless.messaging.TextMessage," +
                            "javax.wireless.messaging.MultipartMessage,");
            // Each optional API is recorded as its class name followed by "true" or "false".
            while (classes.hasMoreElements()) {
                String className = (String) classes.nextElement();
                info.addElement(className);
                info.addElement(classExists(className) ? "true" : "false");
            }
        }
        return info;
    }

    /** Checks whether the named class can be loaded. */
    private static boolean classExists(String name) {
        // Every kind of loading failure, including errors, counts as absent.
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    // --- Report serialization ---

    private synchronized byte[] buildReportBytes() throws IOException {
        // Writes three header shorts, the send time, key, version, device id, lastRemoteTime,
        // session start and the device-info pairs. It then writes the queue length and the queued
        // reports back to back with no length prefixes, recording them in inFlight.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeShort(5);
        out.writeShort(5);
        out.writeShort(8);
        out.writeLong(System.currentTimeMillis());
        out.writeUTF(apiKey);
        out.writeUTF(appVersion);
        out.writeUTF(deviceId);
        out.writeLong(lastRemoteTime);
        out.writeLong(sessionStart);

        Vector deviceInfo = collectDeviceInfo();
        // The count is the number of pairs, which is half the flat vector's size.
        out.writeShort(deviceInfo.size() / 2);
        Enumeration infoItems = deviceInfo.elements();
        while (infoItems.hasMoreElements()) {
            out.writeUTF((String) infoItems.nextElement());
        }

        int pending = pendingReports.size();
        out.writeShort(pending);
        // Snapshots exactly which reports this upload carries, for upload to confirm.
        inFlight = new Vector(pending);
        Enumeration reports = pendingReports.elements();
        while (reports.hasMoreElements()) {
            byte[] report = (byte[]) reports.nextElement();
            out.write(report);
            inFlight.addElement(report);
        }

        return bytes.toByteArray();
    }

    // --- Transport ---

    private boolean upload(byte[] data) throws IOException {
        boolean uploaded = false;
        // The connection is opened for writing, with timeouts requested.
        HttpConnection http = (HttpConnection) Connector.open(LocagoAppController.getAppRoot() + endpointPath, Connector.WRITE, true);
        try {
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/octet-stream");
            http.setRequestProperty("Content-Length", Integer.toString(data.length));
            http.setRequestProperty("Connection", "close");

            OutputStream out = http.openOutputStream();
            out.write(data);
            out.flush();
            out.close();

            // On 200, serverFlag is set and only the reports sent are removed. Any other status
            // keeps them queued for a later upload, and inFlight is cleared either way.
            int status = http.getResponseCode();
            synchronized (this) {
                if (status == HttpConnection.HTTP_OK) {
                    serverFlag = true;
                    Enumeration confirmed = inFlight.elements();
                    while (confirmed.hasMoreElements()) {
                        pendingReports.removeElement(confirmed.nextElement());
                    }
                    uploaded = true;
                }
                inFlight = null;
            }
            return uploaded;
        } finally {
            // The connection is closed on every path, including exceptions.
            http.close();
        }
    }

    // --- Persistence ---

    private synchronized void loadState(DataInputStream in) throws IOException {
        // Runs after run has matched the leading marker. It needs a format version of at least 2
        // and the same api key; otherwise ready stays false and run builds fresh state.
        // Length-prefixed reports are read until a zero length, and inserting at 0 reverses the
        // stored newest-first order back to oldest first.
        if (in.readUnsignedShort() >= 2 && in.readUTF().equals(apiKey)) {
            deviceId = in.readUTF();
            serverFlag = in.readBoolean();
            lastRemoteTime = in.readLong();

            pendingReports = new Vector();
            int len;
            while ((len = in.readUnsignedShort()) != 0) {
                byte[] data = new byte[len];
                in.readFully(data);
                pendingReports.insertElementAt(data, 0);
            }
            ready = true;
        }
    }

    private synchronized byte[] serializeState() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(16384);
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeShort(46586); // magic
        out.writeShort(2);     // version
        out.writeUTF(apiKey);
        out.writeUTF(deviceId);
        out.writeBoolean(serverFlag);
        out.writeLong(lastRemoteTime);

        // Reports are written newest first until one would overflow 16384 bytes. When space runs
        // out, the oldest reports are the ones left out.
        for (int i = pendingReports.size() - 1; i >= 0; i--) {
            byte[] data = (byte[]) pendingReports.elementAt(i);
            if (data.length + bytes.size() + 2 <= 16384) {
                out.writeShort(data.length);
                out.write(data);
            } else {
                break;
            }
        }
        out.writeShort(0); // end marker
        return bytes.toByteArray();
    }

    private void saveState() throws IOException, RecordStoreException {
        byte[] saved = serializeState();
        // Padded to a fixed 16384-byte record; the reader stops at the zero end marker, not at the
        // record length.
        byte[] stored = new byte[16384];
        System.arraycopy(saved, 0, stored, 0, saved.length);

        RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
        // The first save adds record 1, and later saves overwrite record 1.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(stored, 0, 16384);
        } else {
            rs.setRecord(1, stored, 0, 16384);
        }
        rs.closeRecordStore();
    }

    /**
     * Returns 0 if the record store cannot be opened.
     */
    private static int availableStorage() {
        int available = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
            available = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return available;
    }

    // --- Session loop ---

    private synchronized void endSession() throws IOException {
        // The report holds the version, start, duration, user id, a false flag, name and count
        // pairs, the payload count with the payloads back to back, complete, the error total and
        // up to ten error entries. It joins pendingReports for the next upload or save.
        sessionDuration = System.currentTimeMillis() - sessionStart;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(appVersion);
        out.writeLong(sessionStart);
        out.writeLong(sessionDuration);
        out.writeUTF(userId);
        out.writeBoolean(false);
        out.writeShort(eventCounts.size());

        Enumeration keys = eventCounts.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            int[] count = (int[]) eventCounts.get(name);
            out.writeUTF(name);
            out.writeInt(count[0]);
        }

        out.writeShort(eventPayloads.size());
        Enumeration payloads = eventPayloads.elements();
        while (payloads.hasMoreElements()) {
            out.write((byte[]) payloads.nextElement());
        }

        out.writeBoolean(complete);
        out.writeInt(reportCount);
        out.writeShort(eventLog.size());
        Enumeration errors = eventLog.elements();
        while (errors.hasMoreElements()) {
            Object[] error = (Object[]) errors.nextElement();
            out.writeLong(((Long) error[0]).longValue());
            out.writeUTF((String) error[1]);
            out.writeUTF((String) error[2]);
            out.writeUTF((String) error[3]);
        }

        pendingReports.addElement(bytes.toByteArray());
    }

    public final void run() {
        boolean isSender = false;
        try {
            // Loading happens only while not ready, so a later start after stop keeps the state
            // already in memory.
            if (!ready) {
                try {
                    byte[] stored = null;
                    RecordStore rs = RecordStore.openRecordStore("flurry.sdk.agent", true);
                    if (rs.getNumRecords() > 0) {
                        stored = rs.getRecord(1);
                    }
                    rs.closeRecordStore();
                    if (stored != null) {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
                        // The record must begin with the fixed marker, or the whole store is
                        // deleted. Any exception while loading is ignored and leads to fresh state
                        // below.
                        if (in.readUnsignedShort() == 46586) { // magic
                            loadState(in);
                        } else {
                            // Corrupted format — discard and start fresh.
                            RecordStore.deleteRecordStore("flurry.sdk.agent");
                        }
                    }
                } catch (Throwable e) {
                }
                // Fresh state gets a new device id and an empty queue, with lastRemoteTime set to
                // this session's start.
                if (!ready) {
                    synchronized (this) {
                        serverFlag = false;
                        lastRemoteTime = sessionStart;
                        deviceId = buildDeviceId();
                        pendingReports = new Vector();
                        ready = true;
                    }
                }
            }

            synchronized (this) {
                // Only the first thread to get here becomes the sender; the others finish without
                // uploading.
                if (!sending) {
                    sending = true;
                    isSender = true;
                }
            }

            if (isSender) {
                long backoffMs = 0L;
                if (backoffMs > 0L) {
                    Thread.sleep(backoffMs);
                }
                // One upload carries every queued report. After a 200 the trimmed queue is saved;
                // otherwise state is written only by stop.
                if (upload(buildReportBytes())) {
                    saveState();
                }
            }
        } catch (Throwable e) {
        }
        // Only the thread that claimed sending releases it, and it does so even after a failure.
        if (isSender) {
            sending = false;
        }
    }

    // --- Utilities ---

    private static Enumeration splitCsv(String csv) {
        // Only items followed by a comma are returned, which is why every list literal ends with
        // one. Adjacent commas would yield an empty string.
        Vector parts = new Vector();
        int start = 0;
        int comma;
        while ((comma = csv.indexOf(',', start)) >= 0) {
            parts.addElement(csv.substring(start, comma));
            start = comma + 1;
        }
        return parts.elements();
    }

    /** Limits a string to 255 characters; null becomes an empty string. */
    private static String truncate(String s) {
        if (s == null) return "";
        return (s.length() <= 255) ? s : s.substring(0, 255);
    }
}
