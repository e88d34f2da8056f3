package com.baidu.bair.impl.codec;

/**
 * Holds per-call streaming state in mutable fields. encode and decode reset it, so one instance
 * must not serve two calls at once.
 */
public abstract class BaseNCodec {
    
    protected final byte PAD = '=';
    
    // Buffer for streaming.
    protected byte[] buffer;
    
    // Position where next character should be written in the buffer.
    protected int pos;
    
    // Position where next character should be read from the buffer.
    private int readPos;
    
    // Number of characters written to the current line.
    protected int currentLinePos;
    
    // Does the end-of-file been reached?
    protected boolean eof;
    
    // Position within the current block; maintained by subclasses.
    protected int modulus;
    
    private final int unencodedBlockSize;
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int lineSeparatorLength;
    
    /**
     * The initial size of the buffer.
     */
    private static final int DEFAULT_BUF_SIZE = 8192;
    
    /**
     * Note {@code lineLength} is rounded down to the nearest multiple of the encoded block size.
     * If {@code chunkSeparatorLength} is zero, then chunking is disabled.
     * @param lineLength
     *            The max line length for Base64 encoding, rounded down to the nearest multiple of the encoded block size.
     * @param chunkSeparatorLength
     *            The line separator length for Base64 encoding.
     */
    protected BaseNCodec( final int lineLength, final int chunkSeparatorLength ) {
        // Fixed Base64 geometry: every 3 input bytes become 4 output characters.
        this.unencodedBlockSize = 3;
        this.encodedBlockSize = 4;
        // Rounds down to a multiple of 4, so 75 becomes 72 and 76 stays 76. It is 0, which
        // disables line breaking, unless both arguments are positive.
        this.lineLength = ( lineLength > 0 && chunkSeparatorLength > 0 ) ? ( lineLength / encodedBlockSize ) * encodedBlockSize : 0;
        this.lineSeparatorLength = chunkSeparatorLength;
    }
    
    /**
     * Allocates the buffer, or doubles it once when it lacks room for {@code minCapacity} more bytes.
     * @param minCapacity
     */
    protected final void ensureBufferSize( final int minCapacity ) {
        if ( ( buffer == null ) || ( buffer.length < pos + minCapacity ) ) {
            if ( null == buffer ) {
                // allocate a buffer of the default size
                buffer = new byte[DEFAULT_BUF_SIZE];
                // Positions reset only on a fresh allocation. When the buffer grows, pos and
                // readPos keep pointing into the copied data.
                pos = 0;
                readPos = 0;
            } else {
                // double the buffer size and copy the contents over
                final byte[] b = new byte[buffer.length * 2];
                // Copies the whole old buffer so unread bytes keep the same offsets.
                System.arraycopy(buffer, 0, b, 0, buffer.length);
                buffer = b;
            }
        }
    }
    
    /**
     * <p>
     * Reads as many bytes as possible from buffer, and returns the number of bytes read
     * or -1 if no bytes were read because eof has been reached and there isn't enough data to
     * fill the array passed in.
     * </p>
     * @param b
     *            byte[] array to copy data into
     * @param bLen
     *            maximum number of bytes to copy from buffer
     * @return number of bytes copied from buffer to array, or -1 if there is not enough data to copy
     */
    private int readResults( final byte[] b, final int bLen ) {
        
        int len = 0;
        int copyLen = 0;
        
        if ( buffer != null ) {
            // pos - readPos is the number of bytes written but not yet read.
            len = ( buffer != null ? pos - readPos : 0 );
            copyLen = Math.min( len, bLen );
            System.arraycopy(buffer, readPos, b, 0, copyLen );
            readPos += copyLen;
            // Once everything is read, the buffer is dropped, so the next ensureBufferSize starts
            // a new one with zeroed positions.
            if ( readPos >= pos ) {
                buffer = null;
            }
        } else {
            // With no buffer, the result is -1 after end of input and 0 before it.
            copyLen = eof ? -1 : 0;
        }
        
        return copyLen;
        
    }
    
    /**
     * Clears all inner state.
     */
    private void reset() {
        buffer = null;
        pos = 0;
        readPos = 0;
        // Reset the line ending position
        currentLinePos = 0;
        // Reset the block position
        modulus = 0;
        // Reset eof
        eof = false;
    }
    
    /**
     * Encodes binary data without chunking state carried over from earlier calls.
     * @param pArray a byte array containing binary data
     * @return A byte array containing the encoded data, or the input itself if it is null or empty
     */
    public final byte[] encode( byte[] pArray ) {
        
        // Empty all inner status, include eof
        reset();
        
        // Null or empty input is returned as the same reference, not a copy.
        if ( pArray == null || pArray.length == 0 ) {
            return pArray;
        }
        
        encodeBlock( pArray, 0, pArray.length );
        // inAvail of -1 marks end of input, so the subclass flushes any partial block and padding.
        encodeBlock( pArray, 0, -1 );
        
        // readPos is 0 after reset, so pos is the full output length. If nothing was written, the
        // result is an empty array.
        pArray = new byte[pos];
        readResults( pArray, pArray.length );
        return pArray;
    }
    
    /**
     * Decodes encoded data and returns the unencoded bytes.
     *
     * @param pArray A byte array containing encoded character data
     * @return a byte array containing binary data, or the input itself if it is null or empty
     */
    public final byte[] decode( byte[] pArray ) {
        
        // Empty all inner status, include eof
        reset();
        
        if ( pArray == null || pArray.length == 0 ) {
            return pArray;
        }
        
        decodeBlock( pArray, 0, pArray.length );
        decodeBlock( pArray, 0, -1 );
        
        // Sized to the bytes still unread after decoding.
        pArray = new byte[pos - readPos];
        readResults( pArray, pArray.length );
        return pArray;
    }
    
    /**
     * Returns whether or not the {@code octet} is in the alphabet.
     * @param octet The value to test
     * @return {@code true} if the value is defined in the alphabet {@code false} otherwise.
     */
    protected abstract boolean isInAlphabet( byte octet );
    
    /**
     * Tests whether a byte array contains the PAD character or any character of the alphabet.
     * @param arrayOctet byte array to test, may be null
     * @return <code>true</code> if any byte is PAD or in the alphabet; <code>false</code> otherwise, also for null
     */
    protected final boolean containsBase64Data( final byte[] arrayOctet ){
        // Null input returns false.
        if ( arrayOctet != null ) {
            for ( int i = 0; i < arrayOctet.length; i++ ) {
                // A lone PAD byte is enough to count as Base64 data.
                if ( PAD == arrayOctet[i] || isInAlphabet(arrayOctet[i]) ) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Calculates the amount of space needed to encode the supplied array.
     * @param pArray byte[] array which will later be encoded
     * @return amount of space needed to encoded the supplied array. Returns a long since a max-len array will require > Integer.MAX_VALUE
     */
    public final long getEncodedLength( final byte[] pArray ) {
        
        // Each 3 bytes are encoded as 4 bytes
        long len = (long) ( (pArray.length + unencodedBlockSize - 1 ) / unencodedBlockSize ) * encodedBlockSize;
        
        // A null array throws here. Example: 10 bytes need 4 blocks, giving 16 characters. With
        // lineLength 76 and separator length 2, one started line adds 2, for 18 in total.
        if (lineLength > 0) {
            // One separator is counted for every started line, including the last.
            len += lineLength != 0 ? ((len + lineLength - 1) / lineLength) * lineSeparatorLength : 0;
        }
        
        return len;
    }
    
    /**
     * Each BaseNCodec class is responsible for implementing the encoding
     * details corresponding to the specific BaseNCodec.
     *
     * @param in
     *            byte[] array of data to encode.
     * @param inPos
     *            Position to start reading data from.
     * @param inAvail
     *            Amount of bytes available from input for encoding, or -1 to signal the end of input.
     */
    abstract void encodeBlock( final byte[] in, final int inPos, final int inAvail );
    
    /**
     * Each BaseNCodec class is responsible for implementing the decoding
     * details corresponding to the specific BaseNCodec.
     *
     * @param in
     *            byte[] array of ascii data to base decode.
     * @param inPos
     *            Position to start reading data from.
     * @param inAvail
     *            Amount of bytes available from input for decoding, or -1 to signal the end of input.
     */
    abstract void decodeBlock( final byte[] in, final int inPos, final int inAvail );
    
}
