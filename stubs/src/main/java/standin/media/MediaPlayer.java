// Stand-in for the phone's media engine: a JSR-135 player for WAV, MIDI, MP3 and MP4/3GP media
// read from a locator (file:, http:) or a stream. It keeps the player states, a media time that
// runs at the set rate while started, the duration read from the media, the listener events
// (started, stopped, end of media, closed, volume changed) and the volume, rate, pitch, metadata,
// video and frame controls. It makes no sound and draws no picture.
package standin.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class MediaPlayer implements Player, Runnable {
    private final String locator;
    private InputStream source;
    private String type;
    private MediaInfo info;
    private int state = UNREALIZED;

    private long base;          // media time (us) when the clock was last set
    private long baseWall;      // wall time (ms) at that moment, while started
    private int rate = 100000;  // milli-percent
    private int loopCount = 1, loopsLeft;
    private int generation;     // bumped by stop/close so an old end-of-media watch ends

    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private Thread dispatcher;
    private Control[] controls;

    public MediaPlayer(String locator) {
        this.locator = locator;
    }

    public MediaPlayer(InputStream source, String type) {
        this.locator = null;
        this.source = source;
        this.type = type;
    }

    /**
     * Reads the whole media into memory before the player is REALIZED, so a long http stream must
     * arrive in full first; a JSR-135 player may begin on part of it.
     */
    public synchronized void realize() throws MediaException {
        check();
        if (state != UNREALIZED) return;
        byte[] data;
        Connection c = null;
        try {
            InputStream in = source;
            if (locator != null) {
                c = Connector.open(locator, Connector.READ);
                if (c instanceof HttpConnection && ((HttpConnection) c).getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new MediaException("HTTP " + ((HttpConnection) c).getResponseCode());
                }
                if (c instanceof ContentConnection) type = ((ContentConnection) c).getType();
                in = ((InputConnection) c).openInputStream();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            if (c != null) in.close();
            data = out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        } finally {
            source = null;
            try {
                if (c != null) c.close();
            } catch (IOException e) {
            }
        }
        try {
            info = MediaInfo.read(data);
        } catch (IllegalArgumentException e) {
            throw new MediaException(e.getMessage() + (locator != null ? ": " + locator : ": " + type));
        }
        if (type == null || type.indexOf('/') < 0 || locator != null && type.startsWith("application/")) {
            type = info.format == MediaInfo.WAV ? "audio/x-wav" : info.format == MediaInfo.MIDI ? "audio/midi"
                    : info.format == MediaInfo.MP3 ? "audio/mpeg"
                    : (info.isVideo() ? "video/" : "audio/") + (new String(data, 8, 2).equals("3g") ? "3gpp" : "mp4");
        }
        Vector v = new Vector();
        v.addElement(new Volume());
        v.addElement(new Rate());
        v.addElement(new Pitch());
        v.addElement(new MetaData());
        if (info.isVideo()) {
            v.addElement(new Video());
            if (info.frames > 0) v.addElement(new Frames());
        }
        controls = new Control[v.size()];
        v.copyInto(controls);
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        check();
        if (state == UNREALIZED) realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        if (state < PREFETCHED) prefetch();
        if (state == STARTED) return;
        if (base >= info.duration) base = 0;
        baseWall = System.currentTimeMillis();
        loopsLeft = loopCount;
        state = STARTED;
        post(PlayerListener.STARTED, new Long(base));
        Thread t = new Thread(this, "media end watch");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        check();
        if (state != STARTED) return;
        base = now();
        state = PREFETCHED;
        generation++;
        notifyAll();
        post(PlayerListener.STOPPED, new Long(base));
    }

    public synchronized void deallocate() {
        check();
        if (state == STARTED) stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state == CLOSED) return;
        state = CLOSED;
        generation++;
        notifyAll();
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        base = Math.max(0, Math.min(now, info.duration));
        baseWall = System.currentTimeMillis();
        notifyAll();
        return base;
    }

    public synchronized long getMediaTime() {
        check();
        return info == null ? TIME_UNKNOWN : now();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        check();
        return info == null ? TIME_UNKNOWN : info.duration;
    }

    public synchronized String getContentType() {
        checkRealized();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        check();
        if (state == STARTED) throw new IllegalStateException("started");
        if (count == 0) throw new IllegalArgumentException("loop count 0");
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener l) {
        check();
        if (l != null && !listeners.contains(l)) listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.removeElement(l);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return controls.clone();
    }

    /** Names without a package are taken as javax.microedition.media.control names. */
    public synchronized Control getControl(String name) {
        checkRealized();
        if (name.indexOf('.') < 0) name = "javax.microedition.media.control." + name;
        for (int i = 0; i < controls.length; i++) {
            Class[] types = controls[i].getClass().getInterfaces();
            for (int j = 0; j < types.length; j++) {
                if (types[j].getName().equals(name)) return controls[i];
            }
        }
        return null;
    }

    /** Waits, while started, for the media time to reach the duration, then ends or loops. */
    public synchronized void run() {
        int gen = generation;
        while (gen == generation && state == STARTED) {
            long left = (info.duration - now()) / 1000;
            if (left > 0) {
                try {
                    wait(Math.max(1, left * 100000 / rate));
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            if (loopsLeft == -1 || --loopsLeft > 0) {
                base = 0;
                baseWall = System.currentTimeMillis();
                post(PlayerListener.END_OF_MEDIA, new Long(info.duration));
                continue;
            }
            base = info.duration;
            state = PREFETCHED;
            post(PlayerListener.END_OF_MEDIA, new Long(info.duration));
        }
    }

    private long now() {
        if (state != STARTED) return base;
        long t = base + (System.currentTimeMillis() - baseWall) * rate / 100;
        return Math.min(t, info.duration);
    }

    /** Moves the clock's base to the present, so a new rate counts from now. */
    private void rebase() {
        base = now();
        baseWall = System.currentTimeMillis();
        notifyAll();
    }

    private void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    private void checkRealized() {
        check();
        if (state == UNREALIZED) throw new IllegalStateException("unrealized");
    }

    /** Events reach the listeners in order, on a thread of their own, as on the phone. */
    private void post(String event, Object data) {
        Object[] e = {event, data, copyListeners()};
        synchronized (events) {
            events.addElement(e);
            events.notifyAll();
            if (dispatcher != null) return;
            dispatcher = new Thread("media events") {
                public void run() {
                    deliver();
                }
            };
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    private Object[] copyListeners() {
        Object[] a = new Object[listeners.size()];
        listeners.copyInto(a);
        return a;
    }

    private void deliver() {
        while (true) {
            Object[] e;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException x) {
                        return;
                    }
                }
                e = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            Object[] ls = (Object[]) e[2];
            for (int i = 0; i < ls.length; i++) {
                try {
                    ((PlayerListener) ls[i]).playerUpdate(this, (String) e[0], e[1]);
                } catch (RuntimeException x) {
                    x.printStackTrace();
                }
            }
            if (e[0] == PlayerListener.CLOSED) return;
        }
    }

    private class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        /**
         * Posts VOLUME_CHANGED on every call, even when the level stays the same (100 asked at
         * 100, or 150 clamped to 100); JSR-135 has the event follow a change.
         */
        public int setLevel(int l) {
            level = Math.max(0, Math.min(100, l));
            post(PlayerListener.VOLUME_CHANGED, this);
            return level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            muted = mute;
            post(PlayerListener.VOLUME_CHANGED, this);
        }

        public boolean isMuted() {
            return muted;
        }
    }

    private class Rate implements RateControl {
        public int setRate(int r) {
            synchronized (MediaPlayer.this) {
                rebase();
                // A fixed range of 50% to 200%; JSR-135 leaves the range to each player.
                rate = Math.max(getMinRate(), Math.min(getMaxRate(), r));
                return rate;
            }
        }

        public int getRate() {
            return rate;
        }

        public int getMaxRate() {
            return 200000;
        }

        public int getMinRate() {
            return 50000;
        }
    }

    private class Pitch implements PitchControl {
        private int pitch;

        public int setPitch(int p) {
            // Pitch is only kept: the media time and everything else run as if it were 0.
            pitch = Math.max(getMinPitch(), Math.min(getMaxPitch(), p));
            return pitch;
        }

        public int getPitch() {
            return pitch;
        }

        public int getMaxPitch() {
            return 12000;
        }

        public int getMinPitch() {
            return -12000;
        }
    }

    private class MetaData implements MetaDataControl {
        public String getKeyValue(String key) {
            if ("title".equals(key)) return info.title;
            throw new IllegalArgumentException("no key " + key);
        }
    }

    /** Keeps where and how the picture would be shown; there is no picture. */
    private class Video implements VideoControl {
        private boolean ready, visible, fullScreen;
        private int x, y, width, height;

        public Object initDisplayMode(int mode, Object arg) {
            if (ready) throw new IllegalStateException("display mode already set");
            // Only direct video on a Canvas is taken; USE_GUI_PRIMITIVE, the JSR-135 mode that
            // returns a GUI object such as an Item, is refused here.
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) throw new IllegalArgumentException("mode " + mode);
            ready = true;
            width = info.width;
            height = info.height;
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            checkReady();
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            checkReady();
            if (width < 1 || height < 1) throw new IllegalArgumentException("size " + width + "x" + height);
            this.width = width;
            this.height = height;
        }

        public void setDisplayFullScreen(boolean on) throws MediaException {
            checkReady();
            fullScreen = on;
        }

        public void setVisible(boolean on) {
            checkReady();
            visible = on;
        }

        public int getSourceWidth() {
            return info.width;
        }

        public int getSourceHeight() {
            return info.height;
        }

        private void checkReady() {
            if (!ready) throw new IllegalStateException("initDisplayMode not called");
        }
    }

    /** Frames evenly spread over the duration. */
    private class Frames implements FramePositioningControl {
        public int seek(int frame) {
            int f = Math.max(0, Math.min(frame, info.frames - 1));
            try {
                setMediaTime(f * info.duration / info.frames);
            } catch (MediaException e) {
                return -1;
            }
            return f;
        }

        public int mapTimeToFrame(long t) {
            if (t < 0 || t > info.duration) return -1;
            return (int) Math.min(info.frames - 1, t * info.frames / Math.max(1, info.duration));
        }
    }
}
