/*
 * Stand-in for the USR-C322 Wi-Fi module, a device: answers its UDP protocol on 127.0.0.1, port 48899.
 * "www.usr.cn" gets "ip,mac,name,version"; a 0x02 frame (FF, length, 02, type, SSID length, password length,
 * SSID, password, checksum) with a right length and checksum gets FF 00 03 82, 01 or 00 for the SSID and
 * the password (given or empty), and the checksum. Run: mvn -q compile exec:java@module [-Dexec.args=NAME]
 * (NAME defaults to USR-C322).
 */
package device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UsrC322 implements Runnable {
    public static final int PORT = 48899;

    private final DatagramSocket socket;
    private final String name;
    public volatile String givenSsid;
    public volatile String givenPassword;

    public UsrC322(String name) throws SocketException {
        this.name = name;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
    }

    public static void main(String[] args) throws SocketException {
        UsrC322 module = new UsrC322(args.length > 0 ? args[0] : "USR-C322");
        System.out.println(module.name + " stand-in listening on 127.0.0.1:" + PORT);
        module.run();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                packet.setLength(buffer.length);
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(buffer, packet.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // close() ends the loop
        }
    }

    public void close() {
        socket.close();
    }

    private byte[] answer(byte[] data) {
        if ("www.usr.cn".equals(new String(data, StandardCharsets.UTF_8))) {
            return ("127.0.0.1,D8:B0:4C:C3:22:01," + name + ",V1.0.4").getBytes(StandardCharsets.UTF_8);
        }
        if (data.length < 8 || data[0] != (byte) 0xFF || data[3] != 0x02) {
            return null;
        }
        int length = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
        int ssidLength = data[5] & 0xFF;
        int passwordLength = data[6] & 0xFF;
        if (length != data.length - 4 || 4 + ssidLength + passwordLength != length
                || checksum(data) != data[data.length - 1]) {
            System.out.println(name + " stand-in: ignored a frame with a wrong length or checksum");
            return null;
        }
        givenSsid = new String(data, 7, ssidLength, StandardCharsets.UTF_8);
        givenPassword = new String(data, 7 + ssidLength, passwordLength, StandardCharsets.UTF_8);
        System.out.println(name + " stand-in: given SSID \"" + givenSsid + "\" and password \"" + givenPassword + "\"");
        byte[] reply = {(byte) 0xFF, 0x00, 0x03, (byte) 0x82, (byte) (ssidLength > 0 ? 1 : 0),
                (byte) (passwordLength > 0 ? 1 : 0), 0};
        reply[6] = checksum(reply);
        return reply;
    }

    /** The low byte of the sum of every byte between FF and the checksum. */
    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
