package com.rendatec.imobs.core.data;

import static org.junit.Assert.assertEquals;

import com.rendatec.imobs.core.data.ws.imobiClient;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket client that takes the server's messages as they come. */
@RunWith(RobolectricTestRunner.class)
public class ImobiTCPClientTest {

    private static void send(Socket to, String message) throws Exception {
        new PrintWriter(to.getOutputStream(), true).println(message + "#!#");
    }

    @Test
    public void messagesArriveFromAServerThatComesUpLateAndFromItsNextConnection() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        imobiClient.Serverdomain = "localhost";
        ImobiTCPClient client = new ImobiTCPClient(received::add);
        client.start();
        Thread.sleep(1000); // no server yet
        try (ServerSocket server = new ServerSocket(ImobiTCPClient.SERVERPORT, 5, InetAddress.getByName("localhost"))) {
            server.setSoTimeout(20000);
            try (Socket first = server.accept()) {
                send(first, "job 1 assigned");
                assertEquals("job 1 assigned", received.poll(10, TimeUnit.SECONDS));
            }
            try (Socket second = server.accept()) {
                send(second, "job 2 assigned");
                assertEquals("job 2 assigned", received.poll(10, TimeUnit.SECONDS));
            }
        } finally {
            client.Exit();
        }
    }
}
