package quarivia;

import java.io.RandomAccessFile;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for an audio output device, which this machine lacks. Registered as a javax.sound
 * mixer provider, it offers 16-bit signed PCM output lines that write what they are given to a
 * WAV file: the system property quarivia.audio.out, else audio-out.wav.
 */
public class WavMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("WAV file output", "quarivia", "stand-in output device writing a WAV file", "1") { };
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
        AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
    static final WavMixer MIXER = new WavMixer();

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }
    /**
     * An unknown info gives null here, whereas MixerProvider.getMixer throws
     * IllegalArgumentException.
     */
    public Mixer getMixer(Mixer.Info info) { return info == INFO ? MIXER : null; }

    static class WavMixer implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        /**
         * Any info gets a new line, even one that isLineSupported rejects; a javax.sound Mixer
         * throws IllegalArgumentException for those.
         */
        public Line getLine(Line.Info info) { return new WavLine(); }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /** Writes a WAV header on open and keeps its sizes current after each write. */
    static class WavLine implements SourceDataLine {
        RandomAccessFile file = null;
        AudioFormat format = null;
        long bytes = 0;
        boolean running = false;

        /**
         * The bufferSize argument is ignored; the buffer size and available space are a fixed 8000
         * bytes.
         */
        public void open(AudioFormat format, int bufferSize) throws javax.sound.sampled.LineUnavailableException {
            try {
                this.format = format;
                file = new RandomAccessFile(System.getProperty("quarivia.audio.out", "audio-out.wav"), "rw");
                file.setLength(0);
                int rate = (int) format.getSampleRate(), channels = format.getChannels(), frame = format.getFrameSize();
                file.write(new byte[] { 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0 });
                writeLe(channels, 2);
                writeLe(rate, 4);
                writeLe(rate * frame, 4);
                writeLe(frame, 2);
                writeLe(format.getSampleSizeInBits(), 2);
                file.write(new byte[] { 'd', 'a', 't', 'a', 0, 0, 0, 0 });
            }
            catch (java.io.IOException e) {
                throw new javax.sound.sampled.LineUnavailableException(e.toString());
            }
        }

        void writeLe(long v, int n) throws java.io.IOException {
            for (int i = 0; i < n; i++) file.write((int) (v >> (8 * i)));
        }

        public void open(AudioFormat format) throws javax.sound.sampled.LineUnavailableException { open(format, 8000); }
        public void open() throws javax.sound.sampled.LineUnavailableException { open(new AudioFormat(8000, 16, 1, true, false)); }

        /**
         * Data goes straight to the file whether or not the line is started, and a failure such as
         * an out-of-range offset returns 0 instead of throwing.
         */
        public synchronized int write(byte[] b, int off, int len) {
            try {
                file.seek(44 + bytes);
                file.write(b, off, len);
                bytes += len;
                file.seek(4);
                writeLe(36 + bytes, 4);
                file.seek(40);
                writeLe(bytes, 4);
                return len;
            }
            catch (Exception e) { return 0; }
        }

        /**
         * Returns at once, whereas SourceDataLine.drain blocks until queued data has played.
         */
        public void drain() { }
        public void flush() { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return 8000; }
        public int available() { return 8000; }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public long getLongFramePosition() { return format == null ? 0 : bytes / format.getFrameSize(); }
        public long getMicrosecondPosition() { return format == null ? 0 : (long) (getLongFramePosition() * 1000000L / format.getSampleRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return LINE_INFO; }
        public synchronized void close() {
            try { if (file != null) file.close(); } catch (Exception e) { }
            file = null;
        }
        public boolean isOpen() { return file != null; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so none of the OPEN, CLOSE, START or STOP events that javax.sound
         * lines send are delivered.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
