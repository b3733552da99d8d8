package quarivia;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The receive side of a call: decodes what arrives and plays it on the audio output line
 * (8 kHz, 16-bit, mono, little-endian).
 */
public class Session {
    public static final int PCMA = 8;
    public Engine engine = null;
    public Call call = null;
    SourceDataLine line = null;

    public Session(Engine engine, Call call) {
        this.engine = engine;
        this.call = call;
    }

    void log(int level, String msg) {
        engine.log(level, msg + " [session]");
    }

    /** Decodes an A-law payload to 16-bit PCM and plays it; other payload types are refused. */
    boolean decodeAndPlay(byte[] data, int length, int payloadType, int sequence, long timestamp, int tag) {
        if (payloadType != PCMA) {
            log(3, "WARNING,unsupported payload type " + payloadType + " seq " + sequence);
            return false;
        }
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            short s = alawToLinear(data[i]);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        playRaw(pcm, pcm.length, tag);
        return true;
    }

    /** Writes PCM to the output line, which opens on first use. */
    void playRaw(byte[] data, int length, int tag) {
        try {
            if (line == null) {
                AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
                line = AudioSystem.getSourceDataLine(format);
                line.open(format);
                line.start();
            }
            line.write(data, 0, length);
        }
        catch (Throwable t) {
            engine.logException(2, "session play", t);
        }
    }

    /** Plays out what is buffered and closes the line. */
    public void close() {
        if (line == null) return;
        line.drain();
        line.close();
        line = null;
    }

    /** The inverse of G711Codec.encodeSample: sign, 3-bit segment and 4-bit mantissa back to a sample. */
    static short alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xFF;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) t += 8;
        else t = (t + 0x108) << (seg - 1);
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
