/*
 * Describes a DTMF keypad tone as a pair of sine frequencies and renders it as PCM samples. The
 * frequencies come from a four-row, four-column grid: the low table picks the row and the high
 * table picks the column. This gives sixteen shared constants, plus a constructor that maps a key
 * symbol to the same pair. Audio comes either as one buffer of gap, tone and gap from
 * generateSamples, or sample by sample from nextSample, which keeps its position in sampleIndex
 * across calls.
 */
package quarivia;

public class DtmfTone {
    /**
     * These arrays must stay declared above the KEY_ constants, because static fields initialize
     * in textual order and the constants read these arrays while they are being built.
     */
    private static final double[] lowFreqs = { 697.0, 770.0, 852.0, 941.0 };
    private static final double[] highFreqs = { 1209.0, 1336.0, 1477.0, 1633.0 };

    public static final DtmfTone KEY_0 = new DtmfTone("0", lowFreqs[3], highFreqs[1]);
    public static final DtmfTone KEY_1 = new DtmfTone("1", lowFreqs[0], highFreqs[0]);
    public static final DtmfTone KEY_2 = new DtmfTone("2", lowFreqs[0], highFreqs[1]);
    public static final DtmfTone KEY_3 = new DtmfTone("3", lowFreqs[0], highFreqs[2]);
    public static final DtmfTone KEY_4 = new DtmfTone("4", lowFreqs[1], highFreqs[0]);
    public static final DtmfTone KEY_5 = new DtmfTone("5", lowFreqs[1], highFreqs[1]);
    public static final DtmfTone KEY_6 = new DtmfTone("6", lowFreqs[1], highFreqs[2]);
    public static final DtmfTone KEY_7 = new DtmfTone("7", lowFreqs[2], highFreqs[0]);
    public static final DtmfTone KEY_8 = new DtmfTone("8", lowFreqs[2], highFreqs[1]);
    public static final DtmfTone KEY_9 = new DtmfTone("9", lowFreqs[2], highFreqs[2]);
    public static final DtmfTone KEY_STAR = new DtmfTone("*", lowFreqs[3], highFreqs[0]);
    public static final DtmfTone KEY_POUND = new DtmfTone("#", lowFreqs[3], highFreqs[2]);
    public static final DtmfTone KEY_A = new DtmfTone("A", lowFreqs[0], highFreqs[3]);
    public static final DtmfTone KEY_B = new DtmfTone("B", lowFreqs[1], highFreqs[3]);
    public static final DtmfTone KEY_C = new DtmfTone("C", lowFreqs[2], highFreqs[3]);
    public static final DtmfTone KEY_D = new DtmfTone("D", lowFreqs[3], highFreqs[3]);
    /**
     * Tone and silence lengths in milliseconds. They are converted to sample counts by multiplying
     * with the whole number of samples per millisecond.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int GAP_LENGTH_MS = 45;
    private String symbol;
    private double lowFrequency;
    private double highFrequency;
    Engine engine = null;

    /**
     * -1 means no sample has been produced yet, in which case nextSample jumps to the first index
     * after the leading gap.
     */
    int sampleIndex = -1;
    int pendingIndex = -1;

//==========================================================================================================
//  Constructors
//==========================================================================================================
    public DtmfTone(Engine engine, String symbol) {
        this.engine = engine;
        // Each branch mirrors the matching KEY_ constant. A null symbol throws
        // NullPointerException at the first equals call.
        if (symbol.equals("0")) 
            setup(symbol, lowFreqs[3], highFreqs[1]);
        else if (symbol.equals("1")) 
            setup(symbol, lowFreqs[0], highFreqs[0]);
        else if (symbol.equals("2")) 
            setup(symbol, lowFreqs[0], highFreqs[1]);
        else if (symbol.equals("3")) 
            setup(symbol, lowFreqs[0], highFreqs[2]);
        else if (symbol.equals("4")) 
            setup(symbol, lowFreqs[1], highFreqs[0]);
        else if (symbol.equals("5")) 
            setup(symbol, lowFreqs[1], highFreqs[1]);
        else if (symbol.equals("6")) 
            setup(symbol, lowFreqs[1], highFreqs[2]);
        else if (symbol.equals("7")) 
            setup(symbol, lowFreqs[2], highFreqs[0]);
        else if (symbol.equals("8")) 
            setup(symbol, lowFreqs[2], highFreqs[1]);
        else if (symbol.equals("9")) 
            setup(symbol, lowFreqs[2], highFreqs[2]);
        else if (symbol.equals("*")) 
            setup(symbol, lowFreqs[3], highFreqs[0]);
        else if (symbol.equals("#")) 
            setup(symbol, lowFreqs[3], highFreqs[2]);
        else if (symbol.equals("A")) 
            setup(symbol, lowFreqs[0], highFreqs[3]);
        else if (symbol.equals("B")) 
            setup(symbol, lowFreqs[1], highFreqs[3]);
        else if (symbol.equals("C")) 
            setup(symbol, lowFreqs[2], highFreqs[3]);
        else if (symbol.equals("D")) 
            setup(symbol, lowFreqs[3], highFreqs[3]);
        else {
            // An unrecognised symbol still yields a usable tone with the pound key's frequencies,
            // and a warning is logged through the engine.
            setup(symbol, lowFreqs[3], highFreqs[2]); // unknown: pound
            this.engine.log(3, "WARNING,invalid dtmf: " + symbol);
        }
    }

    public DtmfTone(String symbol, double lowFrequency, double highFrequency) {
        setup(symbol, lowFrequency, highFrequency);
    }

//==========================================================================================================
//  setup
//==========================================================================================================
    private void setup(String symbol, double lowFrequency, double highFrequency) {
        this.symbol = symbol;
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
    }

//==========================================================================================================
//  getSymbol
//==========================================================================================================
    public String getSymbol() {
        return symbol;
    }

//==========================================================================================================
//  getLowFrequency
//==========================================================================================================
    public double getLowFrequency() {
        return lowFrequency;
    }

//==========================================================================================================
//  getHighFrequency
//==========================================================================================================
    public double getHighFrequency() {
        return highFrequency;
    }

//==========================================================================================================
//  toneValue
//==========================================================================================================
    public double toneValue(double sampleRate, int i) {
        // Angular step per sample in radians. For 8000 Hz and 697 Hz this is 2π·697/8000, about
        // 0.547.
        double wLow = 2 * Math.PI * lowFrequency / sampleRate;
        double wHigh = 2 * Math.PI * highFrequency / sampleRate;
        // Each sine is halved so that the sum stays within -1 to 1 before scaling.
        return (Math.sin(wLow * i) * 0.5) + ((Math.sin(wHigh * i) * 0.5));
    }

//==========================================================================================================
//  nextSample
//==========================================================================================================
    public int nextSample(double sampleRate, int sampleSize) {
        // The first call starts at the end of the leading gap, which matches where generateSamples
        // begins the tone; at 8000 Hz that is 8 × 45 = 360. Later calls advance by one sample.
        if (sampleIndex < 0)
            sampleIndex = (int)(sampleRate / 1000) * GAP_LENGTH_MS;
        else
            sampleIndex++;
        // Largest positive value for a signed sample of sampleSize bits: 32767 for 16 bits, 127
        // for 8.
        double scaler = (1L << (sampleSize - 1)) - 1;
        return (int)(toneValue(sampleRate, sampleIndex) * scaler);
        
    }

//==========================================================================================================
//  scaledSample
//==========================================================================================================
    public int scaledSample(double sampleRate, int i, int sampleSize) {
        // Same scaling as nextSample, but at an index the caller chooses, and without touching
        // sampleIndex.
        double scaler = (1L << (sampleSize - 1)) - 1;
        return (int)(toneValue(sampleRate, i) * scaler);
    }

//==========================================================================================================
//  generateSamples
//==========================================================================================================
    public short[] generateSamples(double sampleRate, int sampleSize) {
        // Samples per millisecond, truncated to a whole number. 8000 Hz gives 8, while 11025 Hz
        // gives 11, so buffers are slightly shorter than the nominal durations.
        int rate = (int)(sampleRate / 1000);
        int toneLength = rate * TONE_LENGTH_MS;
        int gapLength = rate * GAP_LENGTH_MS;
        // At 8000 Hz the buffer holds 360 + 1200 + 360 = 1920 samples. Only the middle range is
        // written, and the gaps keep Java's default value of zero.
        short[] samples = new short[gapLength + toneLength + gapLength];
        for (int i = gapLength; i < gapLength + toneLength; i++) 
            samples[i] = (short)scaledSample(sampleRate,i,sampleSize);
        return samples;
    }

//==========================================================================================================
//  end of class
//==========================================================================================================
}
