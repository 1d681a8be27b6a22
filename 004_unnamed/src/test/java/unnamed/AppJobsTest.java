package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The app's jobs on a first start against the stand-in server, one after the other as a user
 * goes through them: sync and intro, the layers and their ad, map mode, the menu, sign in with the
 * account's layers and the cache purge, page forms and links, add a layer, a layer page's link and
 * rating, a tapped menu item, an SMS from a page, reload, remove layer, sign out, register, the
 * error log, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {
    /**
     * Kept so that k_exitShutsDown can tell when the emulator no longer runs this MIDlet.
     */
    static MIDlet app;

    @BeforeClass
    public static void startApp() throws Exception {
        app = ServerApp.start();
    }

    static AdAsset current() {
        // Read fresh on each call, because every LEFT or RIGHT key replaces the carousel's current
        // layer.
        return Environment.instance.geoTracker.currentLayer;
    }

    /** Steps right through the layer carousel until the layer loaded from a url with this part. */
    static void goToLayer(final String part) throws Exception {
        // Takes at most ten steps, and each step waits for the current layer to change before the
        // next key is sent. If no name contains the part by then, the assertion below fails and
        // shows the current name.
        for (int i = 0; i < 10 && !current().name.contains(part); i++) {
            final AdAsset before = current();
            ServerApp.key(ServerApp.RIGHT);
            Emu.await("the next layer", () -> current() != before);
        }
        assertTrue(current().name, current().name.contains(part));
        // Waiting for the layer's own page title ensures the page is actually shown, not just the
        // layer selected.
        ServerApp.awaitPage(current().content.getLayerPage().title);
    }

    @Test
    public void a_startSyncsWithTheServerAndShowsTheIntro() throws Exception {
        ServerApp.awaitScreen("Intro mode");
        String login = ServerApp.awaitRequest("/service/login?");
        // A first start logs in with uuid 0, the English language, its download source and c=1.
        assertTrue(login, login.contains("uuid=0&") && login.contains("lang=eng")
            && login.contains("downloadSource=download.example") && login.contains("&c=1&"));
        Page intro = ServerApp.awaitPage("Welcome");
        assertTrue(ServerApp.text(intro), ServerApp.text(intro).contains("Welcome to Locago Browse the layers"));
        // the title bar takes the screen's texts when the emulator paints it
        Emu.await("Continue and Exit", () -> "Continue".equals(Gui.getInstance().getTitleBar().getTitle())
            && "Exit".equals(Gui.getInstance().getTitleBar().getHint()));
    }

    @Test
    public void aa_analyticsGoToTheAppServer() throws Exception {
        // The test has no assertion of its own; it passes once awaitRequest sees the analytics
        // path.
        ServerApp.awaitRequest("/aar.do");
    }

    @Test
    public void b_introContinuesToTheLayersAndAServerAd() throws Exception {
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
        String ad = ServerApp.awaitDialog();
        assertTrue(ad, ad.contains("This is an ad Coffee at the harbour Two for one until noon"));
        // Showing the ad is reported to the server with the ad's source and id.
        assertTrue(ServerApp.awaitRequest("/ads/show.jsp?").contains("source=standin&id=ad1"));
        // The right soft key dismisses the ad.
        ServerApp.key(ServerApp.SOFT_RIGHT);
        Emu.await("the ad dismissed", () -> ServerApp.dialog() == null);
        // By now the built-in layer loaded from the app root's content path is registered in
        // geoTracker.
        assertNotNull(Environment.instance.geoTracker.findLayer(
            LocagoAppController.getAppRoot() + "/content/locago_layers/wikipedia/index.idoc"));
    }

    @Test
    public void c_layerPagesAreBrowsedLeftAndRight() throws Exception {
        final AdAsset first = current();
        ServerApp.key(ServerApp.RIGHT);
        Emu.await("the next layer", () -> current() != first);
        // RIGHT moves exactly one place forward in geoTracker's layer order.
        assertEquals(Environment.instance.geoTracker.indexOfLayer(first) + 1,
            Environment.instance.geoTracker.indexOfLayer(current()));
        ServerApp.awaitPage(current().content.getLayerPage().title);
        goToLayer("wikipedia");
        Page p = ServerApp.page();
        assertEquals("Wikipedia", p.title);
        assertTrue(ServerApp.text(p), ServerApp.text(p).contains("Gothenburg City on the west coast of Sweden."));
        // LEFT steps back one layer; later tests use goToLayer to return to a given layer.
        ServerApp.key(ServerApp.LEFT);
        Emu.await("the layer before", () -> !current().name.contains("wikipedia"));
    }

    @Test
    public void d_leftSoftKeySwitchesToTheMapAndBack() throws Exception {
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Map mode");
        // a quarter of an hour into the session the next frame of the map sends the usage tick
        final int ticks = ServerApp.requests("/Tick?").size();
        // Moving the session start back by 900001 ms, just over 15 minutes, ages the session
        // without waiting. Firing the render thread's event then triggers the frame.
        Environment.instance.session.startTime -= 900001L;
        Environment.instance.mapScreen.getMapView().controller.getRenderThread().event(null, null, null, null);
        Emu.await("the usage tick", () -> ServerApp.requests("/Tick?").size() == ticks + 1);
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void e_menuSignInRefusesAWrongPasswordThenSignsIn() throws Exception {
        ServerApp.menu("Sign in");
        ServerApp.awaitScreen("Page mode");
        ServerApp.awaitPage("Sign in");
        // its link to the registration form: text, password, e-mail and phone fields (the last
        // two filled from the account settings), a checkbox and a button
        ServerApp.press("Register");
        ServerApp.awaitPage("Register");
        assertEquals("@", ServerApp.field("email").getValue());
        assertEquals("+", ServerApp.field("phoneno").getValue());
        assertTrue(ServerApp.field("password") instanceof TextInputItem);
        assertEquals("Send me news", ((CheckBox) ServerApp.field("news")).text);
        // The field's value is the code SE, while its shown text is the country name; the display
        // value is trimmed before it is compared.
        assertEquals("SE", ServerApp.field("country").getValue());
        assertEquals("Sweden", ServerApp.field("country").getDisplayValue().trim());
        // The left soft key goes back from the registration form to the sign-in page.
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitPage("Sign in");

        // the text editor, left with the soft keys the window shows: OK takes the text, Cancel
        // keeps the old one (and leaves the page as it is)
        ServerApp.edit("username", "demo", "OK");
        // Set to "wrong" first, so that the cancelled edit below has a value to keep.
        ServerApp.field("password").selectItemByName("wrong");
        ServerApp.edit("password", "demo123", "Cancel");
        assertEquals("wrong", ServerApp.field("password").getValue());
        assertEquals("Sign in", ServerApp.page().title);
        ServerApp.press("Sign in");
        String refused = ServerApp.awaitDialog();
        assertTrue(refused, refused.contains("Sign in failed Wrong user name or password."));
        // A refused login leaves the session signed out.
        assertFalse(Environment.instance.session.isLoggedIn());
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);

        // a page kept in the cache whose source changes on the server: the login reply purges it,
        // so the layers' reload after signing in fetches it again instead of reading the cache
        final String weather = LocagoAppController.getAppRoot() + "/content/locago_layers/Foreca/Foreca.idoc";
        assertTrue(DataLoader2.getInstance().getCache().exists(weather));
        // The source file's time is pushed 2 s ahead and the test sleeps 2.1 s, so the server sees
        // a newer source when the login happens.
        new java.io.File("../stubs/server-data/content/locago_layers/Foreca/Foreca.xml")
            .setLastModified(System.currentTimeMillis() + 2000);
        Thread.sleep(2100);
        // The count is taken before signing in, so the await checks for exactly one new fetch of
        // the page.
        final int fetched = ServerApp.requests("Foreca.idoc").size();

        ServerApp.edit("password", "demo123", "OK");
        ServerApp.press("Sign in");
        ServerApp.awaitScreen("Layer mode");
        Emu.await("the purged page fetched again", () -> ServerApp.requests("Foreca.idoc").size() == fetched + 1);
        assertTrue(Environment.instance.session.isLoggedIn());
        // Finds the request by its credentials and checks that it was a login request.
        assertTrue(ServerApp.awaitRequest("username=demo&password=demo123").startsWith("/service/login?"));
        assertEquals("demo@example.com", Environment.instance.settings.getString("email", ""));
        // the account's layer comes with the reply (newLayers)
        assertTrue(ServerApp.awaitDialog().contains("One or more layers were added."));
        assertNotNull(Environment.instance.geoTracker.findLayer(
            LocagoAppController.getAppRoot() + "/content/locago_layers/museums/index.idoc"));
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
    }

    @Test
    public void fa_theAddLayerPageAddsALayer() throws Exception {
        ServerApp.menu("Add layer");
        Page add = ServerApp.awaitPage("Add layer");
        // Both layers are offered on the add page.
        assertTrue(ServerApp.text(add), ServerApp.text(add).contains("Restaurants Museums"));
        ServerApp.press("Restaurants");
        final String url = LocagoAppController.getAppRoot() + "/content/locago_layers/restaurants/index.idoc";
        Emu.await("the layer added", () -> Environment.instance.geoTracker.findLayer(url) != null);
        // Adding a layer is also reported to the server, with action=add and the layer's url.
        String edit = ServerApp.awaitRequest("/service/editlayers?");
        assertTrue(edit, edit.contains("action=add") && edit.contains("restaurants"));
        ServerApp.press("Museums");
        // The layer pressed here came with the login in e_, so adding it again is refused.
        assertTrue(ServerApp.awaitDialog().contains("The layer is already added!"));
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
        // The second left soft key leaves the Add layer page for layer mode.
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void fb_theMorePageSendsAnSms() throws Exception {
        ServerApp.menu("More...");
        ServerApp.awaitPage("More");
        // no number: the phone refuses it
        ServerApp.press("Send SMS");
        assertTrue(ServerApp.awaitDialog().contains("Failed to send SMS!"));
        final java.io.File outbox = org.microemu.cldc.sms.Connection.outbox();
        // No outbox file exists yet, so the refused message was never written.
        assertFalse(outbox.exists());
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
        ServerApp.field("phone").selectItemByName("+46701112233");
        ServerApp.press("Send SMS");
        // Polls the outbox file until it holds a tab-separated line with the sms target and the
        // invitation text, which carries the app root's download path.
        Emu.await("the message sent", () -> outbox.isFile()
            && new String(java.nio.file.Files.readAllBytes(outbox.toPath()), "UTF-8").contains(
                "\tsms://+46701112233\tTry Locago: " + LocagoAppController.getAppRoot() + "/download\n"));
        // A sent message leaves no dialog behind.
        assertEquals(null, ServerApp.dialog());
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void fc_aLinkOnALayerPageOpensThePage() throws Exception {
        goToLayer("wikipedia");
        // The link on the layer page opens the rating form in page mode, and that form stays open
        // for fca_ and fd_.
        ServerApp.press("Rate this layer");
        ServerApp.awaitScreen("Page mode");
        assertTrue(ServerApp.text(ServerApp.awaitPage("Rate layer")).contains("How good is the layer Wikipedia?"));
    }

    @Test
    public void fca_aPopupPickAfterAScriptRemovedAnOption() throws Exception {
        // Calling removeOption on the field's input node with "3" removes that option from the
        // rating form before its popup is opened below.
        Field rating = ServerApp.field("rating");
        ((InputNode) rating.getStyle()).lookup("removeOption", new StringValue("3"), null);
        ServerApp.press("rating");
        // The popup is reached by reflection: the top of Gui's screenStack holds it in its
        // activeMenu field.
        java.util.Stack<?> s = (java.util.Stack<?>) Emu.field(Gui.getInstance(), "screenStack");
        final PageView popup = (PageView) Emu.field(s.peek(), "activeMenu");
        // Presses DOWN at most ten times until the focused tile is the button labelled "2 - poor".
        for (int i = 0; i < 10 && !(popup.getPage().currentTile instanceof Button
            && "2 - poor".equals(((Button) popup.getPage().currentTile).text)); i++) {
            ServerApp.key(ServerApp.DOWN);
        }
        try {
            ServerApp.key(ServerApp.FIRE);
            Emu.await("the popup closed", () -> !popup.isVisible());
            // A value of 2 shows that the pick still maps to the right option after the removal.
            assertEquals("2", rating.getValue());
        } finally {
            // Reset to 5 even when the test fails, because fd_ expects rating=5 in the request.
            rating.selectItemByName("5");
        }
    }

    @Test
    public void fd_theRatePageRatesTheLayer() throws Exception {
        // Sends the form left open by fc_ and fca_; the request carries the signed-in user from
        // e_.
        ServerApp.press("Send");
        assertTrue(ServerApp.awaitDialog().contains("Thank you for your feedback!"));
        String rate = ServerApp.awaitRequest("/service/rate?");
        assertTrue(rate, rate.contains("username=demo&") && rate.contains("wikipedia") && rate.contains("rating=5"));
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void fe_aTappedMenuItemRuns() throws Exception {
        // The right soft key opens the default menu.
        ServerApp.key(ServerApp.SOFT_RIGHT);
        java.util.Stack<?> s = (java.util.Stack<?>) Emu.field(Gui.getInstance(), "screenStack");
        PageView menu = (PageView) Emu.field(s.peek(), "defaultMenu");
        LineLayout l = menu.getPage().layout;
        int top = 0;
        // Walks the menu's rows and adds each row height to top, so the y offset of the row
        // holding the About button is known when it is reached.
        for (int i = 0; i < l.lineCount; top += l.lineHeights[i++]) {
            Element e = l.getItem(i, 0);
            if (e instanceof Button && "About".equals(((Button) e).text)) {
                // The tap point is 2 px inside the button: x is the menu's x plus the element's
                // getIndex, and y is the menu's y plus the row's top.
                int x = menu.x + e.getIndex() + 2, y = menu.y + top + 2;
                Gui.getInstance().pointerPressed(x, y);
                Gui.getInstance().pointerReleased(x, y);
            }
        }
        ServerApp.awaitPage("About");
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void ff_upShowsTheTopOfATallItemAbove() throws Exception {
        // a page of a button, a text, a tall button and a button (20, 20, 200, 20 px) in a 100 px view
        StyleStack style = new StyleStack();
        LineLayout rows = new LineLayout(100, style);
        int[] heights = {20, 20, 200, 20};
        for (int i = 0; i < heights.length; i++) {
            Element e = new Element(style, 50, heights[i], 0);
            e.setFocused(i != 1);
            rows.append(e);
            // closeLine after each element gives every element its own row, so the rows span
            // 0..20, 20..40, 40..240 and 240..260.
            rows.closeLine();
        }
        Page page = new Page(null, 100, rows, new ObjectList(), new Object[0], false);
        CanvasElement view = new CanvasElement(null) {
            public void paint(javax.microedition.lcdui.Graphics g) {
            }
        };
        view.zIndex = 100;
        ScrollController scroll = new ScrollController(view, page);
        // the last button selected, the view at the page's end (160..260)
        page.selectTile(3, 0);
        // Setting both offsets to 160 puts the 100 px view over 160..260, the end of the page.
        scroll.anchorOffset = scroll.scrollOffset = 160;
        scroll.scrollToCursor(false);
        // After the call the cursor must be on row 2, the tall button, and the offset must be at
        // most 40, so that its top edge is in view.
        assertEquals(2, page.cursorRow);
        // the tall button spans 40..240: the view goes up to its top
        assertTrue(String.valueOf(scroll.scrollOffset), scroll.scrollOffset <= 40);
    }

    @Test
    public void g_reloadPageFetchesTheLayerPageAgain() throws Exception {
        // Goes to the weather layer by part of its url.
        goToLayer("Foreca");
        final int before = ServerApp.requests("Foreca.idoc").size();
        ServerApp.menu("Reload Page");
        // Reload must fetch the page from the server again instead of reading the cache, which
        // shows as exactly one new request.
        Emu.await("the page fetched again", () -> ServerApp.requests("Foreca.idoc").size() == before + 1);
        ServerApp.awaitPage("Weather");
    }

    @Test
    public void h_removeLayerRemovesAnAddedLayerAndRefusesABuiltInOne() throws Exception {
        goToLayer("museums");
        // The layer count before removal; the layer being removed came with the login in e_.
        final int n = Environment.instance.geoTracker.layers.size();
        ServerApp.menu("Remove layer");
        Emu.await("the layer removed", () -> Environment.instance.geoTracker.layers.size() == n - 1);
        // The removal's editlayers request is checked both for its action and for the layer's url.
        assertTrue(ServerApp.awaitRequest("action=remove").startsWith("/service/editlayers?"));
        assertTrue(ServerApp.awaitRequest("/service/editlayers?").contains("museums"));

        AdAsset builtIn = null;
        // Keeps the first layer among the n - 1 remaining ones that isRemovable reports as not
        // removable.
        for (int i = 0; i < n - 1; i++) {
            AdAsset a = (AdAsset) Environment.instance.geoTracker.layers.elementAt(i);
            if (!a.content.isRemovable() && builtIn == null) {
                builtIn = a;
            }
        }
        assertNotNull("a built-in layer", builtIn);
        goToLayer(builtIn.name);
        ServerApp.menu("Remove layer");
        assertTrue(ServerApp.awaitDialog().contains("This is a built-in layer that can not be removed."));
        // The refused removal leaves the count unchanged.
        assertEquals(n - 1, Environment.instance.geoTracker.layers.size());
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
    }

    @Test
    public void i_signOutEndsTheSession() throws Exception {
        ServerApp.menu("Sign out");
        Emu.await("signed out", () -> !Environment.instance.session.isLoggedIn());
        // Signing out also clears the stored user name.
        assertEquals("", Environment.instance.settings.getString("username", ""));
    }

    @Test
    public void ia_registrationSignsTheNewUserIn() throws Exception {
        ServerApp.menu("Sign in");
        ServerApp.awaitPage("Sign in");
        ServerApp.press("Register");
        ServerApp.awaitPage("Register");
        ServerApp.field("username").selectItemByName("newuser");
        ServerApp.field("password").selectItemByName("secret1");
        // This is the form's own Register button, pressed after the sign-in page's link of the
        // same name opened the form.
        ServerApp.press("Register");
        assertTrue(ServerApp.awaitDialog().contains("Registration successful."));
        assertTrue(ServerApp.awaitRequest("/service/register?").contains("username=newuser&password=secret1"));
        // After registering, the app logs the new user in on its own, which shows in the next
        // login request.
        Emu.await("signed in", () -> Environment.instance.session.isLoggedIn());
        assertTrue(ServerApp.awaitRequest("/service/login?").contains("username=newuser&"));
        ServerApp.key(ServerApp.SOFT_LEFT);
        Emu.await("the dialog closed", () -> ServerApp.dialog() == null);
        // Closing the dialog returns to the sign-in page, which the left soft key then leaves.
        ServerApp.awaitPage("Sign in");
        ServerApp.key(ServerApp.SOFT_LEFT);
        ServerApp.awaitScreen("Layer mode");
    }

    @Test
    public void ib_aPageLineOfANewAlignmentStartsWhole() throws Exception {
        StyleStack style = new StyleStack();
        String centred = "Coffee at the harbour";
        // room for the centred text on a line of its own, not beside the left-aligned one
        LineLayout layout = new LineLayout(style.stringWidth(centred) + 10, style);
        layout.append(new TextLine("Welcome", style));
        style.pushStyle(StyleStack.H_ALIGN, new Integer(1));
        layout.append(new TextLine(centred, style));
        assertEquals(2, layout.lineCount);
        assertEquals(1, layout.getLineLength(1));
    }

    @Test
    public void ic_aPageTableCellWithAnAttributeIsRead() throws Exception {
        // IdocEncoder turns the markup into the bytes that IdocParser reads; the second cell
        // carries the alignX attribute under test.
        byte[] idoc = standin.server.IdocEncoder.encode("<idoc title=\"Weather\"><table><tr><td><text>Today</text></td>"
            + "<td alignX=\"right\"><text>12 C</text></td></tr></table><text>Updated hourly.</text></idoc>");
        IdocParser page = new IdocParser(null, null, 200, "http://h/", false,
            new java.io.ByteArrayInputStream(idoc), "", "", null);
        // Collects each TextLine's text field in layout order, separated by spaces, so the
        // assertion shows that both cells and the text after the table were read.
        String text = "";
        for (int i = 0; i < page.lineLayout.lineCount; i++) {
            for (int j = 0; j < page.lineLayout.getLineLength(i); j++) {
                Element e = page.lineLayout.getItem(i, j);
                text += e instanceof TextLine ? Emu.field(e, "text") + " " : "";
            }
        }
        assertEquals("Today 12 C Updated hourly. ", text);
    }

    @Test
    public void j_theErrorLogIsUploaded() throws Exception {
        Logger.logErrorMessage("a test error");
        Emu.await("the error log", () -> !ServerApp.server.reports.isEmpty());
        String log = ServerApp.server.reports.get(0);
        // The upload begins with the autosend header fields and must hold an E| line for the error
        // logged above.
        assertTrue(log, log.startsWith("area|autosend;\nmessage|;\nphoneVersion|"));
        assertTrue(log, log.contains("\nE|"));
    }

    @Test
    public void k_exitShutsDown() throws Exception {
        ObjectList types = Environment.instance.registry.types;
        // Copied before Exit, so the check below looks at the databases that were registered while
        // the app ran.
        Object[] databases = java.util.Arrays.copyOf(types.items, types.size);
        ServerApp.menu("Exit");
        Emu.await("the app destroyed", () -> MIDletBridge.getCurrentMIDlet() != app);
        // each database, the base map's too, is closed (whether its DatabaseClose request goes out
        // before the loader shuts down is up to the threads)
        String closed = "";
        for (Object database : databases) {
            // A database counts as closed when its store's closed field, read by reflection, is
            // TRUE.
            if (Boolean.TRUE.equals(Emu.field(Emu.field(database, "store"), "closed"))) {
                closed += ((DataStore) database).getPath() + " ";
            }
        }
        // The base map's database, whose path ends in /Map1, must be among the closed ones.
        assertTrue(closed, closed.contains("/Map1 "));
    }
}
