/*
 * Checks TimeSyncer against a local SNTP responder: concurrent callers share one server answer,
 * and later reads advance from it without asking again. Also checks that SntpClient.requestTime
 * gives false when nobody answers within its timeout.
 */
package com.youzan.mobile.remote.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeSyncerTest {
    /**
     * In milliseconds: 1_000_000_000 whole seconds and 600 ms.
     */
    private static final long SERVER_TIME = 1_000_000_000_600L;

    @Test
    public void takesItsTimeFromTheServerOnce() throws Exception {
        // Closing the socket at the end of the try makes the responder's receive throw, which ends
        // its thread.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The properties name this socket as the server to ask.
            System.setProperty("zan.remote.ntp.server", "127.0.0.1");
            System.setProperty("zan.remote.ntp.port", String.valueOf(server.getLocalPort()));
            AtomicInteger asked = new AtomicInteger();
            new Thread(() -> {
                byte[] packet = new byte[48];
                // The upper 32 bits hold the seconds plus a fixed offset, and the lower 32 bits
                // the fraction: 600 * 0x100000000 / 1000 = 2576980377.
                long time = (SERVER_TIME / 1000 + 2208988800L) << 32 | SERVER_TIME % 1000 * 0x100000000L / 1000;
                try {
                    while (true) {
                        DatagramPacket request = new DatagramPacket(packet, packet.length);
                        server.receive(request);
                        asked.incrementAndGet();
                        // A slow answer, so that a second caller comes while the first waits.
                        Thread.sleep(20);
                        // Originate time: the client's transmit time; then receive and transmit times.
                        ByteBuffer answer = ByteBuffer.wrap(packet);
                        // The first byte packs 3 into the version bits and 4 into the mode bits.
                        answer.put(0, (byte) (3 << 3 | 4)).putLong(24, answer.getLong(40)).putLong(32, time).putLong(40, time);
                        server.send(new DatagramPacket(packet, packet.length, request.getSocketAddress()));
                    }
                } catch (IOException | InterruptedException closed) {
                    // The test is over.
                }
            }).start();
            FutureTask<Long> meanwhile = new FutureTask<>(TimeSyncer::getNowTime);
            new Thread(meanwhile).start();
            long first = TimeSyncer.getNowTime();
            // Both callers read within 50 ms of each other, although the server answered only
            // once.
            assertTrue(Math.abs(meanwhile.get() - first) < 50);
            Thread.sleep(100);
            long second = TimeSyncer.getNowTime();
            assertTrue(Math.abs(first - SERVER_TIME) < 50);
            // After 100 ms of sleep the time has moved on by at least that much while asked stays
            // 1, so the time advances locally from the one answer.
            assertTrue(second - first >= 100);
            assertEquals(1, asked.get());
        }
    }

    @Test
    public void sntpClientGivesUpWhenNoServerAnswers() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("zan.remote.ntp.port", String.valueOf(silent.getLocalPort()));
            // The silent socket never replies, so the 200 ms request gives false.
            assertFalse(new SntpClient().requestTime("127.0.0.1", 200));
        }
    }
}
