/*
 * Drives the EPO update button against a local HTTP server and checks the results: EPO.DAT and
 * EPO.MD5 in a temporary folder, both with rw-r--r-- permissions, the root and chmod log lines,
 * and no child processes left alive. Settings are pointed at the server and the folder through
 * SettingsHelper before the activity starts. The test then polls the log while running the main
 * looper, until the work finishes or 30 seconds pass.
 */
package cz.mivavel.mtkepogpsfixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.mivavel.mtkepogpsfixer.activity.MainActivity;
import cz.mivavel.mtkepogpsfixer.helper.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class EpoUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void updateButtonDownloadsBothFilesWithRoot() throws Exception {
        final byte[] dat = "epo data".getBytes(StandardCharsets.US_ASCII);
        final byte[] md5 = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // Port 0 lets the system pick a free loopback port; the real port is read back from
        // getAddress() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .DAT gets the data bytes and every other path gets the checksum
            // text, so each file matches only if it was fetched from its own path.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".DAT") ? dat : md5;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            SettingsHelper.putString("preference_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/epo");
            SettingsHelper.putString("preference_local_path", folder.getRoot().getPath());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            EditText log = (EditText) activity.findViewById(R.id.editText);
            String chmod = activity.getString(R.string.log_chmod);

            activity.findViewById(R.id.buttonUpdateEpo).performClick();
            long deadline = System.currentTimeMillis() + 30_000;
            // Waits both for the chmod log line and for every child process to exit; idling the
            // main looper each round runs whatever is queued on the main thread, so the log can
            // change between checks.
            while ((!log.getText().toString().contains(chmod) || ProcessHandle.current().descendants().anyMatch(ProcessHandle::isAlive))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(log.getText().toString(), log.getText().toString().contains(activity.getString(R.string.log_root_granted)));
            assertTrue(log.getText().toString(), log.getText().toString().contains(chmod));
            File epoDat = new File(folder.getRoot(), "EPO.DAT");
            File epoMd5 = new File(folder.getRoot(), "EPO.MD5");
            assertArrayEquals(dat, Files.readAllBytes(epoDat.toPath()));
            assertArrayEquals(md5, Files.readAllBytes(epoMd5.toPath()));
            // rw-r--r-- is mode 644: the owner can read and write, everyone else can only read.
            assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(epoDat.toPath())));
            assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(epoMd5.toPath())));
            assertEquals("root shells left running", 0, ProcessHandle.current().descendants().filter(ProcessHandle::isAlive).count());
        } finally {
            server.stop(0);
        }
    }
}
