/*
 * Tests the media classes directly, with no phone window. One test sends a tone through a
 * Connection and reads the RTP packets back on a loopback socket. Another sends A-law frames
 * through the decode and play queues into a WAV file and measures the tone's frequencies there.
 * Further tests cover the queue's drop and refuse rules, the RTP header fields, one G.711 sample,
 * DTMF frequencies and fallback, and the change limiter.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The media parts as a library: send and play a DTMF tone, the queue rules, RTP, G.711, DTMF, the limiter. */
class MediaTest {
    @TempDir
    Path dir;

    /**
     * Little-endian, low byte first: 1000 (0x03E8) becomes E8 03.
     */
    static byte[] pcmOf(short[] samples) {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return pcm;
    }

    static Packet packet(byte[] data, int offset, int length, int tag) {
        // Each packet gets its own copy of the slice, so packets never share the source array.
        Packet p = new Packet(Arrays.copyOfRange(data, offset, offset + length), length);
        p.payloadType = Session.PCMA;
        p.tag = tag;
        return p;
    }

    /** Strength of one frequency in 16-bit little-endian samples (Goertzel). */
    static double power(byte[] pcm, int from, int count, double freq) {
        // Goertzel filter: k = 2cos(2πf/8000) for the 8 kHz rate. Each sample is rebuilt from two
        // bytes, and shifting the signed high byte keeps the sign.
        double k = 2 * Math.cos(2 * Math.PI * freq / 8000), s1 = 0, s2 = 0;
        for (int i = from; i < from + count; i++) {
            double s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)) + k * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // The result is the squared magnitude at freq over count samples.
        return s1 * s1 + s2 * s2 - k * s1 * s2;
    }

    @Test
    void sendCarriesAToneAsALawRtp() throws Exception {
        // 1920 samples fill exactly 12 frames of 160 samples (320 bytes, 20 ms at 8 kHz).
        byte[] pcm = pcmOf(DtmfTone.KEY_5.generateSamples(8000, 16));
        // Port 0 lets the system choose a free port. The 5 s timeout turns a lost packet into a
        // failure instead of a hang.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            Connection c = new Connection(new Engine(), new Call(), "127.0.0.1", receiver.getLocalPort());
            for (int i = 0; i < 12; i++) c.preprocessQueue.addPacket(new Packet(Arrays.copyOfRange(pcm, i * 320, i * 320 + 320), 320));
            int last = -1;
            for (int i = 0; i < 12; i++) {
                DatagramPacket d = new DatagramPacket(new byte[2000], 2000);
                receiver.receive(d);
                byte[] buf = new byte[d.getLength()];
                RtpPacket rtp = new RtpPacket(buf, buf.length);
                System.arraycopy(d.getData(), 0, buf, 0, buf.length);
                assertEquals(2, rtp.getVersion());
                assertEquals(8, rtp.getPayloadType());
                // Sequence numbers are 16-bit, so 65535 must be followed by 0.
                if (last >= 0) assertEquals((last + 1) & 0xFFFF, rtp.getSequenceNumber());
                last = rtp.getSequenceNumber();
                byte[] alaw = new byte[160];
                // The payload must match byte for byte the same 160 samples encoded by G711Codec.
                G711Codec.encodeBuffer(pcm, i * 320, alaw, 0, 160, false);
                assertArrayEquals(alaw, rtp.getPayload());
            }
            c.close();
        }
    }

    @Test
    void playWritesTheToneToTheOutputLine() throws Exception {
        Path wav = dir.resolve("out.wav");
        // The test expects playback in this file: a 44-byte header, then 320 PCM bytes for each
        // 160-byte A-law frame.
        System.setProperty("quarivia.audio.out", wav.toString());
        short[] tone = DtmfTone.KEY_9.generateSamples(8000, 16);
        byte[] alaw = new byte[tone.length];
        G711Codec.encodeBuffer(pcmOf(tone), 0, alaw, 0, tone.length, false);
        Session s = new Session(new Engine(), new Call());
        AudioQueue decode = new AudioQueue(s, null, AudioQueue.playDecode);
        AudioPlayQueue play = new AudioPlayQueue(s);
        decode.start();
        play.start();
        // The first six frames go through the decode queue and the next six straight to the play
        // queue; both paths must end up in the same file.
        for (int i = 0; i < 6; i++) decode.addPacket(packet(alaw, i * 160, 160, i));
        Phones.waitFor(() -> wav.toFile().length() == 44 + 6 * 320);
        for (int i = 6; i < 12; i++) play.addPacket(packet(alaw, i * 160, 160, i));
        Phones.waitFor(() -> wav.toFile().length() == 44 + 12 * 320);
        decode.close();
        play.close();
        s.close();
        byte[] out = Arrays.copyOfRange(Files.readAllBytes(wav), 44, 44 + 12 * 320);
        assertEquals(12 * 320, out.length);
        // KEY_9 is the 852 Hz and 1477 Hz pair. 697 Hz and 1209 Hz are rival keypad frequencies
        // and must be 100 times weaker. The first 360 samples must hold almost no 852 Hz, so the
        // tone is measured over samples 360 to 1559.
        double tonePower = Math.min(power(out, 360, 1200, 852), power(out, 360, 1200, 1477));
        assertTrue(tonePower > 100 * power(out, 360, 1200, 697));
        assertTrue(tonePower > 100 * power(out, 360, 1200, 1209));
        assertTrue(power(out, 0, 360, 852) < tonePower / 1000);
    }

    @Test
    void queueRules() throws Exception {
        Session s = new Session(new Engine(), new Call());
        s.engine.maxQueueSize = 30;
        byte[] frame = new byte[160];
        AudioQueue q = new AudioQueue(s, null, AudioQueue.playDecode);
        // maxQueueSize is 30. Adding tags 1 to 32 leaves 22 packets, tags 11 to 32.
        for (int i = 1; i <= 32; i++) q.addPacket(packet(frame, 0, 160, i));
        assertEquals(22, q.packets.size());
        assertEquals(11, ((Packet) q.packets.get(0)).tag);
        q.dropExcess(4);
        // After dropExcess(4) the head is tag 29, so tags 29 to 32 remain.
        assertEquals(29, ((Packet) q.packets.get(0)).tag);
        q.dropFrom(1);
        // dropFrom(1) must leave 2 of those 4 packets.
        assertEquals(2, q.packetCount());
        q.clearAll(1);
        assertEquals(0, q.packetCount());
        Packet other = packet(frame, 0, 160, 1);
        other.payloadType = 0;
        // Payload type 0 is refused, just as Session.decodeAndPlay refuses any type but PCMA.
        assertFalse(q.processPacket(other));
        q.close();
        // After close, even a PCMA packet is refused.
        assertFalse(q.processPacket(packet(frame, 0, 160, 2)));
    }

    @Test
    void rtpHeaderFields() {
        byte[] buf = new byte[16];
        // Length 12 covers only the header. The defaults are version 2, payload type 15 and a
        // sequence number from 5001 to 8000.
        RtpPacket p = new RtpPacket(buf, 12);
        assertEquals(2, p.getVersion());
        assertEquals(15, p.getPayloadType());
        assertTrue(p.getSequenceNumber() >= 5001 && p.getSequenceNumber() <= 8000);
        p.initializeHeader(8, 70000, 0x100000005L, 42);
        p.setMarker(true);
        assertEquals(8, p.getPayloadType());
        // 70000 keeps its low 16 bits, 70000 - 65536 = 4464, and the timestamp keeps its low 32
        // bits, 5.
        assertEquals(4464, p.getSequenceNumber());
        assertEquals(5, p.getTimestamp());
        assertEquals(42, p.getSsrc());
        assertTrue(p.hasMarker());
        p.putPayload(new byte[] { 1, 2, 3, 4 }, 4);
        // 12 header bytes plus 4 payload bytes give 16.
        assertEquals(16, p.getLength());
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, p.getPayload());
    }

    @Test
    void g711DtmfAndLimiter() {
        byte[] alaw = new byte[1];
        G711Codec.encodeBuffer(new byte[] { (byte) 0xE8, 0x03 }, 0, alaw, 0, 1, false);
        // 1000 encodes to 0xFA. Session.alawToLinear maps 0xFA back to 1008: segment 2, mantissa
        // 15, (0xF0 + 0x108) << 1.
        assertEquals((byte) 0xFA, alaw[0]);
        assertEquals(770.0, DtmfTone.KEY_5.getLowFrequency());
        assertEquals(1336.0, DtmfTone.KEY_5.getHighFrequency());
        short[] samples = DtmfTone.KEY_1.generateSamples(8000, 16);
        // 1920 samples are 240 ms at 8000 Hz.
        assertEquals(1920, samples.length);
        assertEquals(0, samples[359]);
        List<String> lines = new Vector<String>();
        Engine e = new Engine() {
            // Logged messages are collected so the warning text can be checked.
            void log(int level, String msg) { lines.add(msg); }
        };
        DtmfTone bad = new DtmfTone(e, "X");
        // An unknown key "X" is logged as a warning and takes the high frequency of the pound key.
        assertEquals(DtmfTone.KEY_POUND.getHighFrequency(), bad.getHighFrequency());
        assertTrue(lines.contains("WARNING,invalid dtmf: X"));
        ChangeLimiter limiter = new ChangeLimiter(e, 3, "test");
        limiter.registerChange();
        limiter.registerChange();
        assertTrue(limiter.isAllowed());
        limiter.registerChange();
        // With a limit of 3, changes are allowed after two registrations but not after the third.
        assertFalse(limiter.isAllowed());
    }
}
