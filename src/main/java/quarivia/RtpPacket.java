package quarivia;

/**
* This <CODE>RTPPacket</CODE> class can parse and create RTP packets.
* <P>
* Most header accessors return dummy values when the packet is shorter
* than the minimum RTP header length of 12 bytes.
* <P>
* See the RFC3550 definition for full details the RTP specification.
*/
public class RtpPacket
{
    /**
     * Held by reference, so header setters and putPayload write into the caller's array.
     */
    byte[] buffer;
    int length; // length of valid data in buffer

//==========================================================================================================
//  Getters and setters
//==========================================================================================================
    public byte[] getBuffer() {
        return buffer;
    }

	public int getLength() {
    	/**
    	* Returns the size in bytes of the RTP packet.
    	* <P>
    	* Notice that the size of the buffer may be larger.
    	*/
    	return length;
    }

    public int getHeaderLength() {
    	/**
    	* Calculates the RTP header length for this packet.
    	*
    	* @return The size in bytes of the RTP header, or the total length of
    	* the packet if it is smaller than 12 (the minimum RTP header size).
    	*/
        if (length < 12)
            return length;
        // Each CSRC adds 4 bytes after the fixed 12. A count of 2 gives a 20-byte header.
        return (12 + 4*(getCsrcCount()));
    } // getHeaderLength()

    public int getPayloadLength() {
    	/**
        * Returns the length of the payload in bytes.
        *
        * @return The size of the payload, or 0 if the size of the packet
        * is smaller than the header size.
        */
    	if (length < 12)
    	    return 0;
        return (length - getHeaderLength());
    } // getPayloadLength()       

    /**
     * Uses the current CSRC count, so set the CSRC list first. Otherwise the payload boundary
     * moves afterwards.
     */
    public void setPayloadLength(int length) {
        this.length = getHeaderLength() + length;
    }

    public int getVersion() {
    	/**
        * Gets the version of the RTP specification used.
        * The current version is 2.
        */
    	if (length < 12) 
    	    return 0;
        // Version is the top two bits of byte 0.
        return ((buffer[0] >> 6) & 0x03);
    }

    public void setVersion(int version) {
    	/**
        * sets the version of the RTP specification.
        * The current version is 2.
        */
    	if (length < 12) 
    	    return ;
        // Keeps the padding, extension and CSRC-count bits in the low six bits.
        buffer[0] = (byte)((buffer[0] & 0x3F) | ((version & 0x03) << 6));
    }

    public boolean isPadding() {
        if (length < 12) 
            return false;
        return isBitSet(buffer[0], 5);
    } // isPadding())
    
    public void setPadding(boolean padding) {
    	if (length < 12) 
    	    return ;
        buffer[0] = withBit(padding, buffer[0], 5 );
    }

    public boolean hasExtension() {
    	if (length < 12) 
    	    return false;
        return isBitSet(buffer[0], 4);
    }

    public void setExtension(boolean extension) {
    	if (length < 12) 
    	    return ;
        buffer[0] = withBit(extension, buffer[0], 4 );
    }

    public int getCsrcCount() {
        if (length < 12) 
            return 0;
        return (buffer[0] & 0x0F);
    }

    public boolean hasMarker() {
        if (length < 12) 
            return false;
        return isBitSet(buffer[1], 7);
    }

    public void setMarker(boolean marker) {
    	if (length < 12) 
    	    return ;
        buffer[1] = withBit(marker, buffer[1], 7);
    }

    public int getPayloadType() {
        if (length < 12) 
            return -1;
        return (buffer[1] & 0x7F);
    }

    public void setPayloadType(int type) {
    	if (length < 12) 
    	    return ;
        // Keeps the marker bit (0x80) and replaces the 7-bit type. Larger types are reduced to
        // their low 7 bits.
        buffer[1] = (byte)((buffer[1] & 0x80) | (type & 0x7F));
    }

    public int getSequenceNumber() {
        if (length < 12) 
            return 0;
        // The end index is exclusive, so this reads bytes 2 and 3 as an unsigned 16-bit value from
        // 0 to 65535.
        return (readUnsignedInt(buffer, 2, 4));
    }

    public void setSequenceNumber(int sequenceNum) {
    	if (length < 12) 
    	    return ;
        // Only the low 16 bits are stored. 70000 (0x11170) is written as 0x1170 and reads back as
        // 4464.
        writeUnsignedInt(sequenceNum, buffer, 2, 4);
    }

    public long getTimestamp() {
       if (length < 12) 
           return 0L;
       // Bytes 4 to 7 form an unsigned 32-bit value, which is why a long is returned rather than
       // an int.
       return (readUnsigned(buffer, 4, 8));
    }

    public void setTimestamp(long timestampMs) {
    	if (length < 12) 
    	    return ;
        // Stored in 32 bits. Higher bits of the argument are dropped.
        writeUnsigned(timestampMs, buffer, 4, 8);
    }

    public long getSsrc() {
        if (length < 12) 
            return 0;
        return readUnsigned(buffer, 8, 12);
    }

    public void setSsrc(long ssrc) {
        if (length < 12) 
            return ;
        writeUnsigned(ssrc, buffer, 8, 12);
    }

    /**
     * There is no length check here, but getCsrcCount returns 0 for short packets, so the result
     * is then empty.
     */
    public long[] getCsrcs() {
        int count = getCsrcCount();
        long[] array = new long[count];
        for (int i = 0; i < count; ++i) 
            array[i] = readUnsigned(buffer, 12 + 4*i, 16 + 4*i);
        return array;
    }

    public void setCsrcs(long[] array) {
        if (length < 12) 
            return ;
        int count = array.length;
        // The count field is 4 bits wide, so at most 15 entries are written and the rest are
        // ignored.
        if (count > 15) 
            count = 15;
        // Keeps the upper four bits of byte 0 and replaces the count. The header grows by 4 bytes
        // per entry, which moves the payload, so call this before putPayload.
        buffer[0] = (byte)(((buffer[0] >> 4) << 4) + count);
        for (int i = 0; i < count; ++i) 
            writeUnsigned(array[i], buffer, 12 + 4*i, 16 + 4*i);
    }

    public void putPayload(final byte[] buf, int length) {
    	/**
        * Copies <CODE>length</CODE> bytes from <CODE>buf</CODE> into the packet
        * right after the header and updates the length of the packet.
        *
        * @param buf The buffer to copy the payload from.
        * @param length The number of bytes to copy.
        */
        if (this.length < 12) 
            return ;
        // The payload begins after the CSRC list. buffer must hold the header plus length bytes,
        // or the copy throws ArrayIndexOutOfBoundsException.
        int offset = getHeaderLength();
        for (int i = 0; i < length; i++) 
            buffer[offset+i] = buf[i];
        this.length = offset + length;
    } // putPayload()
    
    public byte[] getPayload() {
    	/**
        * Copies the payload of the packet into a <CODE>byte[]</CODE>.
        *
        * @return A new <CODE>byte[]</CODE> containing a copy of the
        * payload of the packet.
        */
        int offset = getHeaderLength();
        int n = length - offset;
        // A new array is built on each call, so edits to it do not reach the packet.
        byte[] rbuf = new byte[n];
        for (int i = 0; i < n; i++)
            rbuf[i] = buffer[offset+i];
        return rbuf;
    } // getPayload()

//==========================================================================================================
//  Constructors
//==========================================================================================================
    public RtpPacket(byte[] buffer, int length) {
    	/**
        * Construct a <CODE>RTPPacket</CODE> with the <CODE>byte[]</CODE> buffer given.	
        */
        this.buffer = buffer;
        // Raised to 12 so the header setters, which ignore shorter packets, take effect in
        // initialize. The buffer therefore needs at least 12 bytes.
        this.length = length;  
        if (this.length < 12) 
            this.length = 12;
        // Overwrites version, payload type, sequence number, timestamp and SSRC in the given
        // buffer. The padding, extension, CSRC-count and marker bits stay as they were.
        initialize(0x0F);
    } // (RTPPacket)

//==========================================================================================================
//  initialize
//==========================================================================================================
    public void initialize(int payloadType) {
    	/**
        * Initializes the RTP header of the packet with version 2, the given
        * payload type and a random SSRC.
        * @param payloadType The packet payload type to initialize the header with.
        */
        initializeWithSsrc(payloadType, Engine.randomLong(1, 99999));
    }

//==========================================================================================================
//  initializeWithSsrc
//==========================================================================================================
    public void initializeWithSsrc(int payloadType, long ssrc) {
        // Sequence number and timestamp start from random values rather than zero.
        initializeHeader(payloadType, Engine.randomInt(5001, 8000), Engine.randomLong(1, 99999), ssrc);
    }

//==========================================================================================================
//  initializeHeader
//==========================================================================================================
    public void initializeHeader(int payloadType, int sequenceNumber, long timestamp, long ssrc) {
    	/**
        * Initializes the RTP header of the packet with the given values.
        * <P>
        * These are the values used:
        * <UL>
        * <LI> Version = 2.</LI>
        * <LI> PayloadType = given value.</LI>
        * <LI> SSRC = given value.</LI>
        * <LI> sequenceNum = given value.</LI>
        * <LI> timeStamp = given value.</LI>
        * </UL>
        * @param payloadType The packet payload type to initialize the header with.
        */
        setVersion(2);
        setPayloadType(payloadType);
        setSequenceNumber(sequenceNumber);
        setTimestamp(timestamp);
        setSsrc(ssrc);
    } // initializeHeader

//==========================================================================================================
//  readUnsigned
//==========================================================================================================
    private static long readUnsigned(byte[] b, int start, int end) {
    	/**
    	* Read a byte[] into a <CODE>long</CODE>.
    	* This method treats the bytes in <CODE>b</CODE> as the
    	* big-endian representation of a number.
    	* @param b contains the number.
    	* @param start is the first byte to read in <CODE>b</CODE>.
    	* @param end+1 is the last byte to read in <CODE>b</CODE>.
    	* @return <CODE>b</CODE> bytes <CODE>[start..end]</CODE> as a <CODE>long</CODE>.
    	*/
    	long num = 0;
    	// Big-endian with an exclusive end, so bytes 0x01, 0x02 give 258. At most 8 bytes fit in a
    	// long.
    	while (start < end) {
    	    num = (num << 8) + (b[start] & 0xFF);
    	    start++;
    	}
    	return num;
    }
    
//==========================================================================================================
//  writeUnsigned
//==========================================================================================================
    private static void writeUnsigned(long num, byte[] b, int start, int end) {
    	/**
        * Write a number into a byte[].
        * It will put it as a big-endian number.
        * @param num is thr number to transform.
        * @param b contain the result.
        * @param start is the first byte to write in <CODE>b</CODE>.
        * @param end+1 is the last byte to write in <CODE>b</CODE>.
        */
    	end--;
    	// Fills from the last byte backwards and drops bits beyond the field width. Negative
    	// numbers still yield their two's-complement low bytes, because num % 256 and the byte
    	// cast agree modulo 256.
    	while (end >= start) {
    	    b[end--] = (byte)(num % 256);
    	    num = num >> 8;
    	}
    }

//==========================================================================================================
//  readUnsignedInt
//==========================================================================================================
    private static int readUnsignedInt(byte[] b, int start, int end) {
    	/**
    	* Read a byte[] into a <CODE>int</CODE>.
    	* This method treats the bytes in <CODE>b</CODE> as the
    	* big-endian representation of a number.
    	* <br> This method does not check for overflows.
    	* @param b contains the number.
    	* @param start is the first byte to read in <CODE>b</CODE>.
    	* @param end+1 is the last byte to read in <CODE>b</CODE>.
    	* @return <CODE>b</CODE> bytes <CODE>[start..end]</CODE> as a <CODE>int</CODE>.
    	*/
    	return (int) readUnsigned(b, start, end);
    }

    private static void writeUnsignedInt(int num, byte[] b, int start, int end) {
    	// Widening keeps the sign, so a negative int is written as its two's-complement low bytes.
    	writeUnsigned(num, b, start, end);
    }

//==========================================================================================================
//  isBitSet
//==========================================================================================================
    private static boolean isBitSet( byte b, int bit ) {
    	/**
        * <CODE>true</CODE> if the <CODE>bit</CODE> bit of
        * <CODE>b</CODE> is set, <CODE>false</CODE> otherwise.
        * @param b the byte to read bits from.
        * @param bit the index of the bit to read. Bit 0 is the least significant.
        * @return <CODE>true</CODE> if the <CODE>bit</CODE> bit of
        * <CODE>b</CODE> is set, <CODE>false</CODE> otherwise.
        */
        return (((b >> bit) & 1) == 1);
    } // isBitSet

//==========================================================================================================
//  withBit
//==========================================================================================================
    private static byte withBit( boolean bool, byte b, int bit ) {
        // Setting ORs the bit in. Clearing ORs and then XORs it, which clears the bit whatever its
        // previous state, the same as b & ~(1 << bit).
        if (bool) 
            return (byte)(b | (1 << bit));
        else
            return (byte)((b | (1 << bit)) ^ (1 << bit));

    } // withBit

} // class RTPPacket
