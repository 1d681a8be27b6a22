/*
 * Parses the script-JSON dialect with JsonParser into DataObject trees and reads values through
 * getters that take a default for absent keys. Keys are bare names, strings may use single or
 * double quotes, and lists and nested objects are reached with lookup. PropSet.asText is checked
 * to produce text the same parser reads back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The script-JSON dialect the server replies and the RMS settings are written in. */
public class ScriptJsonTest {
    @Test
    public void loginReplyIsRead() throws Exception {
        DataObject reply = new JsonParser().parse(
            "{sid:'S1', adFrequency:20, x:12.5, clearCacheFrom:['a/**', \"b\"], error:{code:44}}");
        assertEquals("S1", reply.getString("sid", null));
        assertEquals(20, reply.getInt("adFrequency", -1));
        assertEquals(12.5, reply.getDouble("x", 0), 0);
        DataObject list = reply.lookup("clearCacheFrom", null, null);
        assertEquals("a/**", list.getStringByInt(0));
        assertEquals("b", list.getStringByInt(1));
        assertEquals(44, reply.lookup("error", null, null).getInt("code", -1));
        // An absent key returns the given default rather than throwing.
        assertEquals("fallback", reply.getString("missing", "fallback"));
    }

    @Test
    public void settingsWrittenAsTextReadBack() throws Exception {
        PropSet settings = new PropSet();
        settings.append("username", new StringValue("ann"));
        settings.append("successfulStartups", new IntValue(3));
        DataObject back = new JsonParser().parse(settings.asText());
        assertEquals("ann", back.getString("username", null));
        assertEquals(3, back.getInt("successfulStartups", 0));
    }

    /**
     * The timeout turns a parser that keeps waiting for the missing ] into a failure rather than a
     * hung run.
     */
    @Test(timeout = 10000)
    public void cutOffListIsASyntaxError() {
        try {
            new JsonParser().parse("{sid:'S1', clearCacheFrom:['a/**', 'b'");
        } catch (Exception expected) {
            return;
        }
        fail("parsed a list cut off before its ]");
    }

    @Test
    public void quotedKeysAndBareIdentifiersAreRejected() {
        // A quoted key and the bare word true must both end in an exception; any kind is accepted.
        String[] bad = { "{'sid':'S1'}", "{sid:true}" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new JsonParser().parse(bad[i]);
            } catch (Exception expected) {
                continue; // a syntax error or a failed lookup
            }
            fail("parsed " + bad[i]);
        }
    }
}
