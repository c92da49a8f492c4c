/*
 * One requestTime call sends a single client packet, waits for the answer and works out the
 * server's time, which getNtpTime then returns. The local receive time is measured with
 * System.nanoTime, so a wall clock change during the exchange does not bend the result. On failure
 * ntpTime keeps its last value, 0 before any success.
 */
package com.youzan.mobile.remote.internal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * A simple SNTP client (RFC 4330): asks a time server over UDP and corrects its answer by half
 * the round trip.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int PACKET_SIZE = 48;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // NTP counts seconds from 1900, Java from 1970.
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;

    /**
     * Returns false when the server cannot be reached or does not answer within timeout ms.
     */
    public boolean requestTime(String host, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[PACKET_SIZE];
            // Leap indicator 0, version 3, mode 3 (client).
            buffer[0] = 3 << 3 | 3;
            long requestTime = System.currentTimeMillis();
            // Monotonic milliseconds, used only to measure how long the round trip took.
            long requestTicks = System.nanoTime() / 1000000;
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            // The port can be set with the system property zan.remote.ntp.port, else NTP_PORT is
            // used.
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host),
                    Integer.getInteger("zan.remote.ntp.port", NTP_PORT)));
            // Waits at most timeout ms; a timeout, like an unknown host, is an IOException and
            // gives false.
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTime = requestTime + System.nanoTime() / 1000000 - requestTicks;
            // The server copies the client's transmit time into the originate field of its answer.
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // With originate 1000, receive 1550, transmit 1560 and response 1100, the offset is
            // (550 + 460) / 2 = 505 and the time is 1605.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The server's time, in ms since 1970, at the moment its answer came.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = ByteBuffer.wrap(buffer).getInt(offset) & 0xffffffffL;
        long fraction = ByteBuffer.wrap(buffer).getInt(offset + 4) & 0xffffffffL;
        // The fraction counts units of 1/2^32 s and is scaled to ms: half of 2^32 gives 500.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        ByteBuffer.wrap(buffer).putInt(offset, (int) (time / 1000 + OFFSET_1900_TO_1970))
                .putInt(offset + 4, (int) (time % 1000 * 0x100000000L / 1000));
    }
}
