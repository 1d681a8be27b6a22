/*
 * Part of the stand-in of the 004_unnamed app's server (see AppServer): a plain sign-in service.
 * Accounts (seeded from accounts.txt: "user|password|email|phone|layer url,layer url") and
 * sessions are kept in memory while the server runs. Errors are the app's message numbers: 44
 * wrong user name or password, 45 user exists, 51/52 user name too short/long, 53/54 password too
 * short/long, 58 sign-in required, 59 already rated.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Accounts {
    /** user -> {user, password, email, phone}. */
    private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    /** owner (user, or "uuid:" + id) -> layer urls of the account. */
    private final Map<String, List<String>> layers = new HashMap<String, List<String>>();
    /** user + " " + uuid -> the account layers that installation has been given. */
    private final Map<String, Set<String>> delivered = new HashMap<String, Set<String>>();
    /** session id -> user ("" when signed out). */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** layer url -> users who rated it, and the ratings. */
    private final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
    private int sessionCount;

    Accounts(File seed) throws IOException {
        if (seed.isFile()) {
            for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
                String[] f = (line + "| | | | ").split("\\|");
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    accounts.put(f[0], new String[] { f[0], f[1], f[2].trim(), f[3].trim() });
                    for (String url : f[4].trim().split(",")) {
                        editLayer(f[0], "add", url.trim());
                    }
                }
            }
        }
    }

    synchronized String[] get(String user) {
        return accounts.get(user);
    }

    /** The user when the password is right, else null. */
    synchronized String check(String user, String password) {
        String[] a = accounts.get(user);
        return a != null && a[1].equals(password) ? user : null;
    }

    synchronized String newSession(String user) {
        String sid = "S" + (++sessionCount) + "x" + Long.toString(System.nanoTime() % 1000000L, 36);
        sessions.put(sid, user != null && accounts.containsKey(user) ? user : "");
        return sid;
    }

    /** The signed-in user of a session, or null. */
    synchronized String userOf(String sid) {
        String user = sid == null ? null : sessions.get(sid);
        return user == null || user.length() == 0 ? null : user;
    }

    synchronized String register(String user, String password, String email, String phone) {
        user = user == null ? "" : user;
        password = password == null ? "" : password;
        int code = user.length() < 2 ? 51 : user.length() > 50 ? 52
          : password.length() < 6 ? 53 : password.length() > 50 ? 54 : accounts.containsKey(user) ? 45 : 0;
        if (code != 0) {
            return AppServer.error(code);
        }
        accounts.put(user, new String[] { user, password, email == null ? "" : email, phone == null ? "" : phone });
        return "{}";
    }

    synchronized String rate(String user, String layer, String rating) {
        if (user == null) {
            return AppServer.error(58);
        }
        Map<String, Integer> r = ratings.get(layer);
        if (r == null) {
            ratings.put(layer, r = new LinkedHashMap<String, Integer>());
        }
        if (r.containsKey(user)) {
            return AppServer.error(59);
        }
        try {
            r.put(user, Integer.parseInt(rating));
        } catch (NumberFormatException ex) {
            return AppServer.error(2);
        }
        return "{}";
    }

    synchronized void editLayer(String owner, String action, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        List<String> list = layers.get(owner);
        if (list == null) {
            layers.put(owner, list = new ArrayList<String>());
        }
        list.remove(url);
        if ("add".equals(action)) {
            list.add(url);
        }
    }

    synchronized List<String> layersOf(String owner) {
        List<String> list = layers.get(owner);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The account's layers that this installation (uuid) has not been given yet; now given. */
    synchronized List<String> newLayers(String user, String uuid) {
        Set<String> given = delivered.get(user + " " + uuid);
        if (given == null) {
            delivered.put(user + " " + uuid, given = new HashSet<String>());
        }
        List<String> added = new ArrayList<String>();
        for (String url : layersOf(user)) {
            if (given.add(url)) {
                added.add(url);
            }
        }
        return added;
    }
}
