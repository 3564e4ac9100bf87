/* Stand-in for the app server's home feed: rows of every show type, a page at a time, and the
 * images they name (solid-colour PNGs made here). */
package backend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class HomeEndpoints {
    private static final String[] IMAGES = {"blue", "green", "orange", "purple", "avatar"};
    private static final int[] COLORS = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x90A4AE};

    static void register(BackendServer s) {
        List<?> feed = (List<?>) Json.resource("home.json");
        s.on("home/feed", request -> BackendServer.page(feed, request, 10));
        // A course's page: the feed's rows whose action names that course.
        s.on("course/detail", request -> BackendServer.page(feed.stream()
                .filter(row -> String.valueOf(((Map<?, ?>) row).get("action_url")).endsWith("course_id=" + request.param("course_id")))
                .collect(Collectors.toList()), request, 10));
        for (int i = 0; i < IMAGES.length; i++) {
            s.putFile(IMAGES[i] + ".png", png(COLORS[i]));
        }
    }

    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
