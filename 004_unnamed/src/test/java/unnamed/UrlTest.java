/*
 * Checks URL handling without a network: LocagoAppController builds addresses from the
 * locago.server property, Page resolves links against a page, UrlBuilder percent-encodes query
 * values and skips a parameter whose flag is false, and PathPoint encodes and decodes UTF-8 text.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Server addresses from the setting, page names, link resolution and query encoding. */
public class UrlTest {
    @Test
    public void addressesComeFromTheServerSetting() {
        System.setProperty("locago.server", "http://127.0.0.1:8123/");
        // Called after the property is set, so the roots asserted below come from it, with the
        // trailing slash dropped.
        LocagoAppController.configure(null);
        assertEquals("http://127.0.0.1:8123", LocagoAppController.getAppRoot());
        assertEquals("http://127.0.0.1:8123/service/login", LocagoAppController.getServiceHandlerUrl("login"));
        // An i: link is placed in the pages folder of the app root.
        assertEquals("http://127.0.0.1:8123/pages/intro4.idoc", LocagoAppController.resolveUrl("i:intro4.idoc"));
        assertEquals("http://h/x.idoc", LocagoAppController.resolveUrl("http://h/x.idoc"));
        // Changing the base leaves the symbols address on the app root.
        LocagoAppController.setBaseUrl("http://other/");
        assertEquals("http://other", LocagoAppController.getBaseUrl());
        assertEquals("http://127.0.0.1:8123/symbols", LocagoAppController.getSymbolsUrl());
    }

    @Test
    public void linksResolveAgainstThePage() {
        String page = "http://h/a/b/index.idoc";
        assertEquals("http://h/a/b/more.idoc", Page.resolveUrl(page, "more.idoc"));
        assertEquals("http://h/top.idoc", Page.resolveUrl(page, "/top.idoc"));
        assertEquals("http://x/y", Page.resolveUrl(page, "http://x/y"));
        // An i: link is returned unchanged by the page resolver.
        assertEquals("i:about.idoc", Page.resolveUrl(page, "i:about.idoc"));
        assertEquals("http://h/a/b/", Page.baseUrl(page));
    }

    @Test
    public void queryValuesAreEncoded() {
        String url = UrlBuilder.create("http://h/GetDoc", PropertyProvider.getInstance())
            .addParam("id", "http://h/a b.idoc").addParamIf("_sid", "S1", false)
            .addParam("lang", "eng").toString();
        // The id value's colon, slashes and space become lower-case escapes; _sid is absent
        // because its flag is false.
        assertEquals("http://h/GetDoc?id=http%3a%2f%2fh%2fa%20b.idoc&lang=eng", url);
    }

    @Test
    public void escapedTextIsDecodedAsUtf8() {
        // as the server sends ad lines and the app sends GetDoc ids: UTF-8 bytes, percent-escaped
        assertEquals("F%c3%a4rjel%c3%a4get%202", PathPoint.urlEncode("Färjeläget 2"));
        assertEquals("Färjeläget 2", PathPoint.urlDecode("F%c3%a4rjel%c3%a4get%202"));
    }
}
