package quarivia;

/**
 * One frame of audio on its way through the queues, with the RTP fields it came with.
 */
public class Packet {
    public byte[] data = null;
    public int length = 0;
    public int payloadType = 0;
    public int sequence = 0;
    public long timestamp = 0;
    public int tag = 0;

    public Packet() {
    }

    public Packet(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    String describe() {
        return "packet pt " + payloadType + " seq " + sequence + " ts " + timestamp + " len " + length + " tag " + tag;
    }
}
