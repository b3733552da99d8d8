package quarivia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The send side of a call: captured PCM (16-bit, little-endian) passes the preprocess, encode and
 * send queues, each on its own thread, and leaves as A-law RTP over UDP to the remote address.
 */
public class Connection {
    public Engine engine = null;
    public Call call = null;
    InetAddress remoteAddress;
    int remotePort;
    DatagramSocket socket;
    int sequence = Engine.randomInt(5001, 8000);
    long timestamp = Engine.randomLong(1, 99999);
    long ssrc = Engine.randomLong(1, 99999);
    public AudioQueue preprocessQueue;
    public AudioQueue encodeQueue;
    public AudioQueue sendQueue;

    public Connection(Engine engine, Call call, String remoteHost, int remotePort) throws Exception {
        this.engine = engine;
        this.call = call;
        this.remoteAddress = InetAddress.getByName(remoteHost);
        this.remotePort = remotePort;
        socket = new DatagramSocket();
        preprocessQueue = new AudioQueue(null, this, AudioQueue.recPreprocess);
        encodeQueue = new AudioQueue(null, this, AudioQueue.recEncode);
        sendQueue = new AudioQueue(null, this, AudioQueue.recSend);
        preprocessQueue.start();
        encodeQueue.start();
        sendQueue.start();
    }

    void log(int level, String msg) {
        engine.log(level, msg + " [connection]");
    }

    /** A captured frame goes on to the encode stage as it is. */
    void preprocess(byte[] data, int length) {
        encodeQueue.addPacket(new Packet(data, length));
    }

    /** PCM to A-law, one byte a sample, on to the send stage. */
    void encode(byte[] data, int length) {
        byte[] alaw = new byte[length / 2];
        G711Codec.encodeBuffer(data, 0, alaw, 0, alaw.length, false);
        sendQueue.addPacket(new Packet(alaw, alaw.length));
    }

    /** One RTP packet, payload type 8; the sequence advances by one, the timestamp by the samples sent. */
    void send(byte[] data, int length) throws Exception {
        RtpPacket rtp = new RtpPacket(new byte[12 + length], 12);
        rtp.initializeHeader(Session.PCMA, sequence++, timestamp, ssrc);
        rtp.putPayload(data, length);
        timestamp += length;
        socket.send(new DatagramPacket(rtp.getBuffer(), rtp.getLength(), remoteAddress, remotePort));
    }

    public void close() {
        preprocessQueue.close();
        encodeQueue.close();
        sendQueue.close();
        socket.close();
    }
}
