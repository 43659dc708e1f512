package screenservice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import javax.imageio.ImageIO;

/**
 * Stand-in for the root screen service that NativeScreenshoter reaches on localhost:42380, which
 * on a phone reads the framebuffer. It serves the given image, read afresh for each request.
 * Run: java stubs/java/screenservice/ScreenService.java IMAGE.png
 */
public class ScreenService {
    public static final int PORT = 42380;

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()), new File(args[0]));
    }

    /** Answers each connection until the server socket is closed. */
    public static void serve(ServerSocket server, File image) throws IOException {
        while (true) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (SocketException closed) {
                return;
            }
            try (socket) {
                answer(socket, image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A "SCREEN" request gets "width height 32", a zero byte, then the pixels in the byte order
     * that ARGB_8888 has in memory on this host (Robolectric's native graphics: B, G, R, A; a
     * phone's is R, G, B, A). A connection that sends nothing (a check that the service runs)
     * gets nothing.
     */
    private static void answer(Socket socket, File image) throws IOException {
        byte[] request = socket.getInputStream().readNBytes(6);
        if (!"SCREEN".equals(new String(request, "ASCII"))) {
            return;
        }
        BufferedImage screen = ImageIO.read(image);
        int width = screen.getWidth();
        int height = screen.getHeight();
        byte[] pixels = new byte[width * height * 4];
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = screen.getRGB(x, y);
                pixels[i++] = (byte) argb;
                pixels[i++] = (byte) (argb >> 8);
                pixels[i++] = (byte) (argb >> 16);
                pixels[i++] = (byte) (argb >>> 24);
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write((width + " " + height + " 32\0").getBytes("ASCII"));
        out.write(pixels);
        out.flush();
    }
}
