package app.BraroTro;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import BrataVex.Listner;
import Db_Utils.DbHelper;
import MyClasses.Globals;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import webservice.WebService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, as Android itself would do it: the web-service stand-in behind the proxy
 * settings, granted permissions, the app's services created and bound, a MediaStore with the phone's songs,
 * media info for what the player opens, and the activity that the last one started launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected static WebService web;
    protected Application app;
    protected MusicService musicService;
    protected dnService downloadService;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void host() throws Exception {
        if (web == null) web = WebService.start(0);
        WebService.setConfig(null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + web.getPort());
        app = RuntimeEnvironment.getApplication();
        DbHelper.destroy(); // the singleton outlives the test before and its app data: open this run's database
        Ion.getDefault(app).configure().proxy("127.0.0.1", web.getPort());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType()); // the stand-in's https key, trusted
        trusted.load(null, null);
        trusted.setCertificateEntry("webservice", web.certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        AsyncSSLSocketMiddleware https = Ion.getDefault(app).getHttpClient().getSSLSocketMiddleware();
        https.setSSLContext(tls);
        https.setTrustManagers(trust.getTrustManagers());
        https.enableProxy("127.0.0.1", web.getPort());
        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
        musicService = bind(MusicService.class);
        downloadService = bind(dnService.class);
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : controllers) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
    }

    <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /** Media info for a URL or file the player opens: a song of the given length, prepared at once. */
    protected static void media(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper, letting the app's background work (Ion, AsyncTask, Downloader) answer, until done holds. */
    protected static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out", done.call());
    }

    /** How many listeners wait on the global event bus for the given tag. */
    protected static int listeners(String tag) {
        int n = 0;
        for (Listner l : Globals.getGlobalEvent().listners) if (l.type.equals(tag)) n++;
        return n;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Launches the activity that the last one started, as Android would. */
    protected Activity launchNext() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts at the launcher and goes on as the splash does until MainActivity is up. */
    protected MainActivity start() throws Exception {
        final SplachScreenActivity splash = launch(SplachScreenActivity.class, new Intent(app, SplachScreenActivity.class));
        until(new Callable<Boolean>() {
            public Boolean call() { return splash.isFinishing(); }
        });
        return (MainActivity) launchNext();
    }

    /** A song file on the phone, as an MP3 of silent frames. */
    protected static File songFile(String name, int frames) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < frames; i++) out.write(frame);
        }
        return f;
    }

    /** The phone's MediaStore: the songs that tests put on the phone. */
    public static class Phone extends ContentProvider {
        public static final List<Object[]> songs = new ArrayList<>();
        static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};

        public static void add(long id, String title, String artist, File file, int durationMs) {
            songs.add(new Object[]{id, title, artist, durationMs, (int) file.length(), "1", file.getPath(), 1L});
            media(file.getPath(), durationMs);
        }

        @Override public boolean onCreate() { songs.clear(); return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("albums")) return new MatrixCursor(new String[]{MediaStore.Audio.Albums._ID});
            MatrixCursor c = new MatrixCursor(COLUMNS);
            for (Object[] row : songs) c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
