/*
 * Tests the banners against the ad server in stubs/, started as its own JVM on a free port before
 * each test and destroyed after it. A temporary JAD passes the server's address as the Ad-Server
 * attribute, and setup waits until both banners load. The tests then check the links, pixels,
 * focus moves and fetchResource.
 */
package app;

import static app.Phone.DOWN;
import static app.Phone.FIRE;
import static app.Phone.UP;
import static app.Phone.current;
import static app.Phone.focusedItem;
import static app.Phone.pixel;
import static app.Phone.press;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The banners, served by the stand-in ad server in stubs/ on a free port. */
public class AdBannerTest {
    /**
     * Left-edge color of a focused banner, read at x 2.
     */
    private static final int FOCUS = 0xFF00FF;

    private Process server;
    private String address;

    @Before
    public void startAdServerAndMidlet() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and closing the socket at once lets the server
        // process bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        address = "http://localhost:" + port;
        // The script path is relative, so the tests must run from the project root; inheritIO
        // sends the server's output to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
                String.valueOf(port)).inheritIO().start();
        waitUntil(() -> {
            try (Socket probe = new Socket("localhost", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        File jad = File.createTempFile("ads", ".jad");
        jad.deleteOnExit();
        Files.writeString(jad.toPath(), "Ad-Server: " + address + "\n");
        Phone.start(jad.getPath());
        waitUntil(() -> MainCanvas.topBanner != null && MainCanvas.bottomBanner != null);
    }

    @After
    public void stopAdServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    @Test
    public void bannersAreDrawnTakeFocusAndOpenTheirLinks() throws Exception {
        // Link requests answer 302, and fetchResource with false returns the Location header,
        // which is the slot's ad address.
        assertEquals(address + "/top/ad", MainCanvas.topUrl);
        assertEquals(address + "/bottom/ad", MainCanvas.bottomUrl);
        Phone.settle();
        assertEquals(0x00CC66, pixel(88, 10));
        assertEquals(0xFFAA00, pixel(88, 190));

        List<String> opened = new CopyOnWriteArrayList<>();
        // Opened links show up as emulator messages whose text ends with a space and the URL.
        Message.addListener((level, title, text, error) -> opened.add(text));
        // Four Downs from item 0 pass items 1 to 3 and land on the bottom banner, so no button has
        // the focus color.
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(-1, focusedItem());
        assertEquals(FOCUS, pixel(2, 180));
        press(FIRE);
        waitUntil(() -> opened.stream().anyMatch(text -> text.endsWith(" " + address + "/bottom/ad")));

        // Down wraps from the bottom banner to item 0, and Up from there reaches the top banner.
        press(DOWN);
        assertEquals(0, focusedItem());
        press(UP);
        assertEquals(FOCUS, pixel(2, 3));
        press(FIRE);
        waitUntil(() -> opened.stream().anyMatch(text -> text.endsWith(" " + address + "/top/ad")));

        // With no top banner, Up from the bottom banner moves focus to the last item alone.
        MainCanvas.topBanner = null;
        // From the top banner, five Downs reach the bottom banner, Up gives item 3, and FIRE opens
        // About, which is recognised by its logo.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, UP, FIRE);
        assertEquals(0x00AA00, pixel(88, 125));
    }

    @Test
    public void fetchResourceRulesAndNoServerLeaveTheMenuWithoutBanners() throws Exception {
        // Image requests answer 200 with the image address as the body, which is returned when the
        // flag is true. With false, the absent Location gives an empty string, and so does the 404
        // for a slot with no image.
        assertEquals(address + "/top.png", MainCanvas.fetchResource(address + "/top/image", true));
        assertEquals(address + "/top/ad", MainCanvas.fetchResource(address + "/top/link", false));
        assertEquals("", MainCanvas.fetchResource(address + "/top/image", false));
        assertEquals("", MainCanvas.fetchResource(address + "/left/image", true));
        // The body comes in two writes, so fetchResource must read all Content-Length bytes.
        try (ServerSocket split = new ServerSocket(0)) {
            new Thread(() -> sendInTwoParts(split, "http://localhost/split.png")).start();
            assertEquals("http://localhost/split.png",
                    MainCanvas.fetchResource("http://localhost:" + split.getLocalPort() + "/top/image", true));
        }

        stopAdServer();
        assertEquals("", MainCanvas.fetchResource(address + "/top/image", true));
        // With no server, the task leaves both banners null, and Up from item 0 wraps to item 3,
        // past the absent top banner.
        new AdLoadTask((MainCanvas) current()).run();
        assertNull(MainCanvas.topBanner);
        assertNull(MainCanvas.bottomBanner);
        press(UP);
        assertEquals(3, focusedItem());
    }

    /** Answers one request with a Content-Length body that arrives in two parts. */
    private static void sendInTwoParts(ServerSocket server, String body) {
        try (Socket client = server.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
            while (!request.readLine().isEmpty()) {
                // The request is read to its end before the answer.
            }
            OutputStream out = client.getOutputStream();
            // In US-ASCII the character count equals the byte count.
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n"
                    + body.substring(0, 5)).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // The pause makes the rest of the body arrive in a later read.
            Thread.sleep(500);
            out.write(body.substring(5).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
