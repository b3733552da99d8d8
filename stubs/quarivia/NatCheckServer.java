package quarivia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the NAT-check servers (outside code). It listens on UDP 44446 and 44447 of the given
 * address and answers each probe with the address and port it came from: "you are is IP:PORT;".
 * Run: java -cp target/quarivia.jar quarivia.NatCheckServer [ADDRESS]
 */
public class NatCheckServer {
    DatagramSocket[] sockets = new DatagramSocket[2];

    public NatCheckServer(String address) throws Exception {
        for (int i = 0; i < 2; i++) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), 44446 + i));
            sockets[i] = socket;
            Thread t = new Thread(() -> answer(socket), "natcheck-standin-" + (44446 + i));
            t.setDaemon(true);
            t.start();
        }
    }

    void answer(DatagramSocket socket) {
        byte[] buf = new byte[1600];
        while (!socket.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buf, buf.length);
                socket.receive(probe);
                byte[] reply = ("you are is " + probe.getAddress().getHostAddress() + ":" + probe.getPort() + ";").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            }
            catch (Exception e) { }
        }
    }

    public void stop() {
        for (DatagramSocket s : sockets) s.close();
    }

    public static void main(String[] args) throws Exception {
        new NatCheckServer(args.length > 0 ? args[0] : "127.0.0.1");
        System.out.println("nat-check stand-in on UDP 44446 and 44447");
        Thread.currentThread().join();
    }
}
