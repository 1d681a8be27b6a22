/*
 * Keeps the user-facing message strings in one static array addressed by number. Application
 * properties named Message0, Message1 and so on can replace them, and the class also clamps
 * indexes and tests strings for null or empty. The table is static and shared, so overrides loaded
 * once apply to every caller.
 */
package unnamed;

import com.mivalor.app.MyMidlet;


public final class Messages {
    /**
     * 88 entries, indexes 0 to 87; the position of each string is its message number.
     */
    private static String[] messages = new String[]{
	"Notice", "Warning", "Error", "The layer is already added!", "Failed to load image!", "Failed to load document!", "Failed to load!", "Failed to send SMS!", "Failed to make call!", "Use up/down to select objects", "Found",
	"items.", "No items found!", "Service error!", "No match!", "Menu", "Back", "Map", "OK", "Cancel", "Exit",
	"Exit Locago?", "Continue", "Recommend to friend", "Rate layer", "Reload Page", "Remove layer", "Software Update", "Update", "Settings", "Try zoom in [7]",
	"Show on map", "Route to", "Route from", "This feature is not yet implemented!", "Clear resident cache", "Do you want to clear all geodata, pages and images cached on memory card or phone memory?", "Sign in failed", "No matching address found", "", "This is a built-in layer that can not be removed.",
	"Multiple matching addresses:", "Not a valid location!", "No route found!", "Wrong user name or password.", "A user with that name already exists.", "Registration failed.", "One or more layers were added.", "Registration successful.", "No GPS position available", "Thank you, your report has been sent.",
	"The username you supplied is too short, at least 2 characters are required.", "The username you supplied is too long, a most 50 characters are allowed.", "The password you supplied is too short, at least 6 characters are required.", "The password you supplied is too long, a most 50 characters are allowed.", "This layer could not be loaded. Remove from account?", "Yes", "No", "This functionality requires you to be signed in.", "You have already rated this layer.", "Thank you for your feedback!",
	"Start location not found.", "End location not found.", "The address lookup might not be ready yet", "Please wait and try again.", "Previous entries", "You now have added [PARAM] layers. To make Locago run faster it is recommended that you have no more than [PARAM] layers. Remove with Menu -> Remove layer.", "Sign in", "Sign out", "Add layer", "More...",
	"Bluetooth search failed", "Make sure bluetooth is enabled and try again.", "Address", "This is an ad", "Add to favorites", "Previous", "Next", "Show item", "Browse items", "About", "IScript Error", "This page cannot be reloaded",
	"You now have added [PARAM] layers. Adding too many layers might make Locago run slower.", "Show", "Dismiss", "To disable the ads, upgrade to Locago+", "Upgrade"};

    public static String getMessage(int n) {
	// Number 39 always yields the empty string, even after an override has replaced that entry.
	if (n == 39) {
	    return "";
	}
	// A number outside 0..87 throws ArrayIndexOutOfBoundsException here; validIndex maps such
	// numbers to 2 first.
	return messages[n];
    }

    /**
     * The second argument only gates the load: when it is null nothing changes, and otherwise its
     * value is not used.
     */
    public static void loadOverrides(MyMidlet myMidlet, String string) {
	if (string == null) {
	    return;
	}
	for (int i = 0; i < messages.length; ++i) {
	    String string2 = myMidlet.getAppProperty(new StringBuffer().append("Message").append(i).toString());
	    // Loading stops at the first missing property, so with Message0 and Message2 set but no
	    // Message1, only entry 0 is replaced.
	    if (string2 == null) break;
	    messages[i] = string2;
	}
    }

    public static int validIndex(int n) {
	// 87 is the last index of the table; anything outside 0..87 falls back to 2, the Error entry.
	if (n < 0 || n > 87) {
	    n = 2;
	}
	return n;
    }

    public static boolean isNullOrEmpty(String string) {
	if (string == null) {
	    return true;
	}
	if (string.length() == 0) {
	    return true;
	}
	return false;
    }
}
