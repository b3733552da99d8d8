/*
 * Encodes 16-bit linear PCM into 8-bit G.711 A-law bytes. encodeBuffer walks the input two bytes
 * per sample, assembles each sample with combineBytes in the requested byte order and compresses
 * it with encodeSample. Both of these work statically, without the instance fields.
 */
package quarivia;

public class G711Codec {
    private int sampleBits = 16;
    private boolean reserved = false;
    private static final byte NIBBLE_MASK = 0x0F;
    private static final byte SHIFT_AMOUNT = 4;
    private static final short[] SEGMENT_ENDS = { 255, 
        511, 
        1023, 
        2047, 
        4095, 
        8191, 
        16383, 
        32767 };

    private int adjustForBits(int pcmValue) {
        int value = pcmValue;
        if (sampleBits == 16)
            value = value/2;
        return value;
    }
    
    private static byte encodeSample(short pcmValue) {
        byte maskedSignBits;
        byte maskedQuantValue;
        short seg = 8;
        short i;
        short test;
        // Positive and negative values get different sign masks. A negative sample is first
        // mirrored to a magnitude, so -100 becomes 92.
        if (pcmValue >= 0) {
            maskedSignBits = (byte)0xD5;
        } else {
            maskedSignBits = (byte)0x55;
            pcmValue = (short)(-pcmValue - 8);
        }
        // Selects the first segment whose upper bound covers the magnitude. For 300 the loop stops
        // at index 1, since 300 ≤ 511.
        for (i=0; i<8; i++) {
            if (pcmValue <= SEGMENT_ENDS[i]) {
                seg = i;
                break;
            }
        }
        if (seg >= 8) {
            maskedQuantValue = (byte)(0x7F ^ maskedSignBits);
        } else {
            maskedQuantValue = (byte)((seg << SHIFT_AMOUNT) & 0xFF);
            // Segments 0 and 1 share the same step and take the four bits above the lowest four,
            // while higher segments shift by seg + 3. For 300: 16 | ((300 >> 4) & 0x0F) = 16 | 2 =
            // 18, which is then XORed with the sign mask.
            if (seg < 2)
                test = (short)(maskedQuantValue |
                (byte)((pcmValue >> SHIFT_AMOUNT) & NIBBLE_MASK));
            else
                test = (short)(maskedQuantValue |
                    (byte)((pcmValue >> (seg + 3)) & NIBBLE_MASK));
            maskedQuantValue = (byte)((test ^ maskedSignBits) & 0xFF);
        }
        return maskedQuantValue;
    }

    /**
     * length counts samples. The method reads 2 * length bytes from pinBuffer and writes length
     * bytes to alawBuffer, so both need that much room from their offsets.
     */
    public static void encodeBuffer(
     byte[] pcmBuffer, int pcmOffset, byte[] alawBuffer, int alawOffset,
     int length, boolean bigEndian) {
        int pcmOffs = pcmOffset;
        int alawOffs = alawOffset;
        short tempValue, aLawValue;
        if (bigEndian) {
            while (length > 0) {
                tempValue = combineBytes(pcmBuffer[pcmOffs], pcmBuffer[pcmOffs + 1]);
                pcmOffs++;
                pcmOffs++;
                aLawValue = encodeSample(tempValue);
                alawBuffer[alawOffs++] = (byte)aLawValue;
                length--;
            }
        } else {
            while (length > 0) {
                // Little-endian input stores the low byte first, so the pair is passed to
                // combineBytes swapped.
                tempValue = combineBytes(pcmBuffer[pcmOffs + 1], pcmBuffer[pcmOffs]);
                pcmOffs++;
                pcmOffs++;
                aLawValue = encodeSample(tempValue);
                alawBuffer[alawOffs++] = (byte)aLawValue;
                length--;
            }
        }
    }

    public static short combineBytes(byte msb, byte lsb) {
        int high = msb << 8;
        // Masking stops a negative lsb from sign-extending over the high byte. combineBytes(0x01,
        // (byte)0x80) gives 256 | 128 = 384, not -128.
        int low = lsb & 0xFF;
        return (short)(high|low);
    }

}
