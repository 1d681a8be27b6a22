package unnamed;

import java.util.Hashtable;

/**
 * Keeps the last 100 records in a ring buffer. On the first error it sends them from a background
 * thread to the configured URL.
 */
public final class ReportLogger extends Logger implements Runnable {
    private final long p_Start;
    private final String[] p_Log;
    private int p_LogIndex;
    private String p_Url;
    private String p_PreHeader;
    
    private Thread p_SendThread;
    private int p_ErrorCount;
    
    private static Object p_Notice = "Remote Log Sent";

    public ReportLogger(String url) {
    	p_LogIndex = 0;
    	p_ErrorCount = 0;
        p_Start = System.currentTimeMillis();
        // Ring capacity: once it is full, each new record overwrites the oldest.
        p_Log = new String[100];
        p_Url = url;
        p_PreHeader = "";
    }
    
    public final void setHeader(String header) {
        p_PreHeader = header;
    }

    protected final void writeLog(int level, String line, Throwable t) {
        //Synchronize since a few errors may be causing lots of threads
        synchronized (this) {
            // For example, level 3, line "x" and exception t at 1500 ms after start give "E|x, " +
            // t + "|1500;".
            final String message = ((t != null) ? (", " + t.toString()) : "");

            final long time = (System.currentTimeMillis() - p_Start);

            final StringBuffer logRecord = new StringBuffer();
            final String levelStr;
            //Level 3 is error, 2 is warning, 0 is debug
            switch (level) {
                case 3:
                    levelStr = "E|";
                    break;
                case 2:
                    levelStr = "W|";
                    break;
                case 0:
                    levelStr = "D|";
                    break;
                default:
                    // Other levels get no prefix.
                    levelStr = "";
                    break;
            }
            
            final String record = logRecord.append(levelStr).append(line).append(message).append('|').append(time).append(";").toString();
            System.out.println(record);
            if (t != null) {
                t.printStackTrace();
            }

            this.p_Log[this.p_LogIndex] = record;
            // The index wraps, so the write after slot 99 goes to slot 0.
            this.p_LogIndex = ((this.p_LogIndex + 1) % this.p_Log.length);
        }

        // p_ErrorCount only ever increases, so only the first error starts a send.
        if (this.p_ErrorCount <= 0) {
            //Check for an error which means we should send the logs
            if (level == 3) {
            	p_ErrorCount++;  //Only send on the first one
            	
        		synchronized (this) {
                    if (p_SendThread == null) {
                        p_SendThread = new Thread(this);
                    }
                    p_SendThread.start();
                }
            }
        }
        
        //Report the error
        if (level == 3) {
        	// Every error goes to UsageReporter, not only the first.
        	UsageReporter.logError(line, ((t != null) ? t.getMessage() : ""), ((t != null) ? t.getClass().getName() : ""));
        }
    }

    public final synchronized String[] getEntries(boolean reverse) {
        //The log is full once the next slot is already used
        final int count = (this.p_Log[this.p_LogIndex] == null) ? this.p_LogIndex : this.p_Log.length;

        //Create the return array
        final String[] logChars = new String[count];
        
        if (count == this.p_Log.length) {
            // When full, the oldest record sits at p_LogIndex, so the tail is copied first and
            // then the head. At index 30 that is slots 30 to 99, then 0 to 29, oldest to newest.
            System.arraycopy(this.p_Log, this.p_LogIndex, logChars, 0, this.p_Log.length - this.p_LogIndex);
            System.arraycopy(this.p_Log, 0, logChars, (this.p_Log.length - this.p_LogIndex), this.p_LogIndex);
        } else {
            System.arraycopy(this.p_Log, 0, logChars, 0, this.p_LogIndex);
        }
        
        //Reverse the entries in place
        if (reverse) {
            //Swap each entry with its pair on the opposite end
        	for (int i=0; i < (logChars.length / 2); i++) {
                // With an odd length the middle entry stays where it is.
                final String temp = logChars[i];
                logChars[i] = logChars[logChars.length - 1 - i];
                logChars[logChars.length - 1 - i] = temp;
            }
        }

        //Send back an array with the records
        return logChars;
    }
    
    public final void sendReport(final String extracted, final String url) {
    	//Create the request content
        final StringBuffer evts = new StringBuffer();
        // The header text comes first, then one record per line, oldest first.
        evts.append(extracted);

        //Append all entries
        final String[] entries = this.getEntries(false);
        for (int i = 0; i < entries.length; i++) {
            evts.append(entries[i]).append('\n');
        }

        //Send off the request
        DataLoader2 loader = DataLoader2.getInstance();
        loader.loadUncached(url, evts.toString(), true, null, ReportLogger.p_Notice);
    }

    public final void run() {
        //Wait a second before sending
        try {
            try {
                // The delay lets records logged just after the error join the report.
                Thread.sleep(1000);
            } catch (InterruptedException nWeTried) {
            }

            this.sendReport(p_PreHeader, p_Url);
            // Cleared only when sendReport returns normally.
            this.p_SendThread = null;
        } catch (Throwable t) {
        	// Failures while sending are logged, not rethrown.
        	Logger.logError("Error while sending report", t);
        }
    }
    
    
    //----------------------------------------------------------------------
    // Utilities for reporting
    //----------------------------------------------------------------------
    /**
     * Report that an event has occured, with up to two fields
     * 
     * @param event The name of the event
     * @param pid1 The key for the parameter 1
     * @param param1 The parameter for the report event 1
     * @param pid2 The key for the parameter 2
     * @param param2 The parameter for the report event 2
     */
    public static void reportWithFields(String event, String pid1, String param1, String pid2, String param2) {
    	Hashtable data = new Hashtable();
    	
    	// Null or empty keys and null values are skipped, so the Hashtable, which rejects nulls,
    	// never receives one.
    	if (pid1 != null && pid1.length() > 0) {
    		if (param1 != null) {
    			data.put(pid1, param1);
    		}
    	}
    	
    	if (pid2 != null && pid2.length() > 0) {
    		if (param2 != null) {
    			data.put(pid2, param2);
    		}
    	}
    	
    	UsageReporter.logEvent(event, data);
    }
    
    
    public static void report(String event, String pid, String param) {
    	reportWithFields(event, pid, param, null, null);
    }
}
