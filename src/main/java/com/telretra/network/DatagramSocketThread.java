/*
 * Runs a UDP endpoint bound to local port 26000 with broadcast enabled, sending datagrams to a
 * configured address and port and passing received ones to an Android Handler. init must run
 * before start, or run finds no socket and the thread ends at once. The run loop copies each
 * received datagram into its own array and posts it to the handler. sendMsg uses the same socket
 * from any thread, targeting the address in lzwifi.ip and the port set by setTargetPort. close
 * releases the socket, which also ends a blocked receive loop through its exception path.
 */
package com.telretra.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DatagramSocketThread extends Thread {
    public static String TAG = DatagramSocketThread.class.getName();
    /**
     * Read once per instance from the system property lzwifi.ip, falling back to the given
     * broadcast address.
     */
    private final String IP = System.getProperty("lzwifi.ip", "192.168.1.255");

    private int PORT = 26000;

    private int targetPort = 48899;
    private DatagramSocket socket;

    private boolean receive = true;
    private Handler handler;

    public DatagramSocketThread(Handler handler) {
        this.handler=handler;
    }
    /**
     * Creating the socket with a null address leaves it unbound, so broadcast and address reuse
     * can be set before bind, as SO_REUSEADDR requires; a second call returns early.
     */
    public void init() {
        if (null != socket) {
            return;
        }

        try {
            socket = new DatagramSocket((SocketAddress) null);
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(PORT));
        } catch (SocketException e) {
            Log.e(TAG, e.getMessage(), e);
            sendErrorMsg("Search Thread init fail");
        }
    }

    @Override
    public void run() {
        if (null != socket) {
            try {
                // One buffer is reused for every datagram; data beyond 1024 bytes in a datagram is
                // truncated.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer,
                        buffer.length);
                // The flag is checked only between datagrams, so setReceive(false) takes effect
                // after the next packet arrives, not while receive blocks.
                while (receive) {
                    Log.i(TAG,"receive");
                    socket.receive(packet);
                    if (handler != null) {
                        int length = packet.getLength();
                        byte[] bytes = new byte[length];
                        // The copy is needed because the shared buffer is overwritten by the next
                        // receive before the handler reads the message.
                        System.arraycopy(buffer, 0, bytes, 0, length);
                        Message message = handler.obtainMessage(1, bytes);
                        handler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                socket.close();
            }
        }
    }

    public void close() {
        if (null != socket) {
            socket.close();
        }
    }

    /**
     * Only logs; nothing reaches the handler.
     */
    private void sendErrorMsg(String msg) {
        Log.e(TAG, msg);
    }

    public void sendMsg(byte[] msg) {
        Log.e(TAG, "====sendMsg");
        if (socket != null) {
            try {
                Log.e(TAG, "targetPort------------------->" + targetPort);
                Log.e(TAG, "msg.length------------------->" + msg.length);
                // Goes to lzwifi.ip, by default the broadcast address; nothing is sent if init never created a
                // socket.
                DatagramPacket packet = new DatagramPacket(msg, msg.length,
                        InetAddress.getByName(IP), targetPort);
                socket.send(packet);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.e(TAG, "====发送失败");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "====发送失败");
            }
        }
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    /**
     * Default is 48899; it applies to every sendMsg call made after it.
     */
    public void setTargetPort(int port) {
        this.targetPort=port;
    }
}
