/*
 * Reads text lines one character at a time, treating \r, \n or \r\n as the line end and setting
 * eof when the stream ends. After a \r it reads one character ahead, and readCount carries that
 * character over to the next call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

public final class LineReader {
    public final InputStreamReader reader;
    private char[] buffer;
    private int readCount = 0;
    public boolean eof = false;

    public LineReader(InputStreamReader reader) {
        this.reader = reader;
    }

    public final String readLine() throws IOException {
        String line = new String();
        if (buffer == null) {
            buffer = new char[1];
        }
        // readCount 1 means the previous call already read this line's first character after a
        // lone \r, so buffer[0] is reused instead of read again.
        if (readCount != 1) {
            readCount = reader.read(buffer, 0, 1);
        }
        if (readCount == -1) {
            eof = true;
        }
        while (buffer[0] != '\r' &&
                buffer[0] != '\n' && readCount != -1) {
            if (readCount == 1) {
                line = new StringBuffer().append(line).append(buffer[0]).toString();
            }
            readCount = reader.read(buffer, 0, 1);
        }
        readCount = 0;
        if (buffer[0] == '\r') {
            readCount = reader.read(buffer, 0, 1);
            if (readCount == -1) {
                eof = true;
            }
            if (buffer[0] == '\n') {
                readCount = 0;
            }
        }
        return line;
    }
}
