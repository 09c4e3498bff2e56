/*
 * Keeps a line-based TCP connection to imobiClient.Serverdomain on port 46845 and passes each
 * message to a listener; a datagram socket bound locally to the same port number feeds the same
 * handler. run connects and starts a reader thread, which also launches the datagram receiver. If
 * the connection fails or drops, RetryConnect tries again every 5 seconds until Connect succeeds.
 * A ping timer sends the current location and forces a reconnect after too long without a
 * keep-alive. Exit stops the loops and timers and closes the socket and streams.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ImobiTCPClient extends Thread {

    /**
     * isexiting makes a pending reconnect tick cancel itself instead of connecting. Because the
     * timers and the socket are static, this stops them for every instance.
     */
    public void Exit()
    {
        mRun=false;
        isexiting=true;
        if(pingtimer!=null)
        {
            pingtimer.cancel();
            pingtimer.purge();
        }

        if(reconnectTimer!=null)
        {
            reconnectTimer.cancel();
            reconnectTimer.purge();
        }


        if(socket!=null)
        {
            try
            {
                socket.close();
                in.close();
                out.close();
            }
            catch (Exception ex)
            {
                Logger.Log(ex);

            }
        }
    }


    /**
     * Only clears mRun: the read loops end after their current read returns and the pings stop,
     * but the timers and the socket stay open.
     */
    public void stopClient() {
        mRun = false;
    }


    public static final int SERVERPORT = 46845;

    private OnMessageReceived mMessageListener = null;

    private boolean mRun = false;
    private PrintWriter out;
    private BufferedReader in;
    /**
     * Collects lines read from the socket until the #!# terminator arrives; any text after the
     * terminator is kept for the next message.
     */
    private String mMessage = "";
    private OnConnected ConnectedListener = null;
    private static Socket socket;
    /**
     * Time of the last "." keep-alive or successful reconnect; the ping timer measures silence
     * from this value.
     */
    private Date lastupDate=new Date();
    private boolean isconnecting=false;
    private boolean isexiting=false;
    private Thread thread;
    private Runnable reader;
    /**
     * Minutes between pings: 30 gives a period of 1,800,000 ms and a reconnect after more than 30
     * * 60 + 60 = 1,860 seconds of silence.
     */
    private static int pinginterval=30;
    private static Timer pingtimer;
    private static Timer reconnectTimer;

    public interface OnMessageReceived {

        public void messageReceived(String message);
    }

    public interface OnConnected {
        public void Connected();


    }
    /**
     * Appends #!# and a newline, the same terminator the reader splits on. Nothing is sent before
     * Connect has opened the writer, or once the writer has reported an error.
     */
    public void sendMessage(String message) {

        try {
            if (out != null && !out.checkError()) {
                out.print(message + "#!#\n");
                out.flush();

            }
        } catch (Exception ex) {
            Logger.Log(ex);
        }

    }

    public void setConnectedListener(OnConnected listener) {
        ConnectedListener = listener;
    }

    public ImobiTCPClient(OnMessageReceived listener) {
        mMessageListener = listener;

    }

    /**
     * Blocks until connected, with no timeout, so it must not run on the main thread. On success
     * it notifies ConnectedListener and restarts the ping timer; a failure is logged and returns
     * false.
     */
    private boolean Connect() {
        try {
            if (socket != null && socket.isConnected()) {
                socket.close();
            }

            InetAddress serverAddr = InetAddress.getByName(imobiClient.Serverdomain);
            socket = new Socket();
            InetSocketAddress socketAddress=new InetSocketAddress(serverAddr, SERVERPORT);
            socket.connect(socketAddress);
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            if (ConnectedListener != null) {
                ConnectedListener.Connected();
            }
            InitPing();
            return true;
        } catch (Exception e) {
            Logger.Log(e);
        }
        return false;
    }

    private void HandleMessage(String msg)
    {
        if (msg.startsWith("[")) {
            // A message starting with [id] is acknowledged and then delivered without its bracket
            // part. For example, "[42]hello" sends "<r>42</r>" and passes on "hello".
            // mMessageListener must be non-null, because this path does not check it.
            String mhandled = msg.substring(0, msg.indexOf("]") + 1).replaceAll("\\[", "").replaceAll("\\]", "");
            String reply = "<r>" + mhandled + "</r>";
            this.sendMessage(reply);
            msg = msg.substring(msg.indexOf("]") + 1);
        }
        mMessageListener.messageReceived(msg);
    }

    private void InitPing() {

        // Any earlier ping timer is cancelled so a reconnect never leaves two running; the first
        // tick comes after one second.
        if (pingtimer != null) {
            pingtimer.cancel();
            pingtimer = null;
        }
        if(pingtimer==null) {
            pingtimer = new Timer();
            pingtimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mRun && !isconnecting) {
                        Date now = new Date();
                        long diff=(now.getTime()-lastupDate.getTime())/1000;
                        // Past the limit, the connection is treated as lost and reconnecting
                        // starts; otherwise the position is sent as <p>lat,lng</p>.
                        if (diff > (pinginterval * 60)+60) {
                            mRun=false;
                            RetryConnect();
                        }
                        else
                        {
                            String lat=String.valueOf(imobiClient.getLatitude());
                            String lng=String.valueOf(imobiClient.getLongitude());
                            String latlng="<p>"+lat+","+lng+"</p>";
                            sendMessage(latlng);
                        }
                    }
                }
            }, 1*1000, (pinginterval) * 60 * 1000);
        }
    }
    private void ReceiveMessages() {

        try {
            int port = 46845;
            DatagramSocket socket;

            // One 100 KB buffer (102,400 bytes) is reused for every packet, and only the received
            // length is turned into text.
            byte[] message = new byte[1024 * 100];

            DatagramPacket p = new DatagramPacket(message, message.length);
            socket = new DatagramSocket(port);
            // The loop checks mRun only between packets, so it ends after the next packet or
            // receive error once mRun is false.
            while (mRun) {

                try {

                    //We receive the packet. This function BLOCKS until it receives a packet
                    socket.receive(p);

                    String text = (new String(message, 0, p.getLength()));

                    HandleMessage(text);


                } catch (Exception ex) {
                    Logger.Log(ex);
                }

            }
            socket.close();
        } catch (Exception exx) {
            Logger.Log(exx);

        }
    }


    private void RetryConnect() {
        // At most one reconnect timer runs, and none starts after Exit. Each 5-second tick does
        // nothing while a connect is already in progress.
        if (reconnectTimer == null && !isexiting) {
            reconnectTimer = new Timer();
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (isexiting)
                    {
                        reconnectTimer.cancel();
                        reconnectTimer.purge();
                        reconnectTimer=null;
                        return;
                    }
                    if (!isconnecting) {
                        isconnecting=true;
                        try {
                            mRun = Connect();
                            if (mRun) {
                                lastupDate = new Date();
                                // The reader ended with the lost connection; a new one reads this one.
                                thread = new Thread(reader);
                                thread.start();
                                reconnectTimer.cancel();
                                reconnectTimer.purge();
                                reconnectTimer = null;

                            }
                        } catch (Exception ex) {
                            Logger.Log(ex);
                        }
                        isconnecting=false;
                    }
                }
            }, 5000, 5000);

        }
    }


    @Override
    public void run() {
        super.run();
        mRun = true;
        try {

            thread = new Thread(reader = new Runnable() {

                @Override
                public void run() {
                    // Datagrams are read on their own thread, so this one goes on to read the socket.
                    new Thread(() -> ReceiveMessages()).start();
                    while (mRun) {

                        try {
                            String responseString = in.readLine();
                            // A null line means the server closed the stream, so this reader stops
                            // and reconnecting starts.
                            if (responseString == null) {
                                mRun = false;
                                RetryConnect();
                            }
                            if (responseString != null) {

                                if (mMessageListener != null) {
                                    mMessage += responseString;
                                    if (mMessage.contains("#!#")) {
                                        String data = mMessage.substring(0, mMessage.indexOf("#!#"));
                                        mMessage = mMessage.substring(mMessage.indexOf("#!#") + 3);
                                        if (mMessage == null)
                                            mMessage = "";
                                        if (data != null) {

                                            // A lone "." is a keep-alive: it refreshes lastupDate
                                            // and never reaches the listener.
                                            if (data.equals(".")) {
                                                lastupDate = new Date();
                                            } else {
                                                HandleMessage(data);
                                            }


                                        }
                                    }

                                }

                            }
                        } catch (Exception e) {

                            // Any read error, including the socket being closed, ends this reader
                            // and schedules a reconnect; after Exit, that reconnect cancels itself
                            // through isexiting.
                            mRun = false;
                            RetryConnect();

                        }
                    }
                }

            });
            // The reader thread starts even if Connect fails; it then sees mRun false and ends,
            // and RetryConnect starts a new one from the saved reader once connected.
            mRun = Connect();
            thread.start();
            if (!mRun) {
                RetryConnect();
            }

        } catch (Exception e) {
            Logger.Log(e);


        }

    }
}
