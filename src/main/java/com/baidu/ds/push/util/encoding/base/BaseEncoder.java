package com.baidu.ds.push.util.encoding.base;

/**
 * Base64 encoder
 *
 */
public abstract class BaseEncoder {
    // Buffer used for the task
    /** Buffer buf for the task, use null if the obj is avaiable */
    protected byte[] buffer;

    /** The position still need to read, use null if the obj is avaiable */
    private int readPos;

    /** The position has been read, use null if the obj is avaiable */
    protected int pos;

    /** True when encoding */
    protected boolean eof;

    /** Current line position to control the line sep */
    protected int currentLinePos;

    /** Reminder on division */
    protected int modulus;

    /** Pad symbol */
    protected final byte PAD = '=';

    /** Number all of unencoded bytes in each encode unit */
    private final int unencodedBlockSize = 3;

    /** Number all of encoded bytes in each encode unit */
    private final int encodedBlockSize = 4;

    /** Line length */
    protected final int lineLength;

    /** Line sperator size */
    private final int lineSeparatorSize;

    /** Defualt buf size if we use on the obj */
    private static final int DEFAULT_BUF_SIZE = 8 * 1024;

    /**
     * Constructor for encoder without line brek
     */
    protected BaseEncoder(int lineSep) {
        // lineLength is always 0 here, so output is never split into lines and the separator size
        // only matters to getEncodedLength.
        lineLength = 0;
        lineSeparatorSize = lineSep;
    }

    /**
     * Ensure buf is not too small.
     * 
     * @param size
     */
    protected final void ensureCapacity(int size) {
        // If the task cannot finish, we need to check:
        // (a) If it is the first enter: obj is avaiable, use null buf.
        // (b) If 2n is not enough, we need to reallocate the buffer.
        if (buffer == null || buffer.length < pos + size) {
            // The first call after encode reset the buffer allocates 8192 bytes and restarts both
            // positions.
            if (buffer == null) { // (a)
                buffer = new byte[DEFAULT_BUF_SIZE];
                pos = 0;
                readPos = 0;
            } else { // (b)
                // Grows by doubling, keeping the bytes already written at the same offsets.
                byte[] tmp = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, tmp, 0, buffer.length);
                buffer = tmp;
            }
        }
    }

    /**
     * Encode the input and return the result.
     * 
     * @param input
     * @return Base64-encoded input
     */
    public final byte[] encode(byte[] input) {
        // Prepare for the enter
        buffer = null;
        // State is reset on every call so one instance can encode several inputs in turn.
        pos = 0;
        readPos = 0;

        // Initialize
        currentLinePos = 0;
        modulus = 0;
        eof = false;

        // Check the input (quickly return for multiple enter on obj)
        if (input == null || input.length == 0) {
            // Null and empty input are returned as given, not copied.
            return input;
        }

        // Begin encode
        process(input, 0, input.length);

        // No buffer pos so that we should write to the remainder bytes
        // (padding....)
        final int end = -1;
        // A negative length tells process the input is finished, so it writes the remaining
        // partial block and padding.
        process(input, 0, end);

        // Construct the result
        byte[] buf = new byte[pos - readPos];
        int bufLen = buf.length;

        // The result holds the bytes between readPos and pos; buffer stays null when nothing was
        // written.
        if (buffer != null) {
            int len = Math.min(buffer != null ? pos - readPos : 0, bufLen);
            System.arraycopy(buffer, readPos, buf, 0, len);

            // Update readPos
            readPos += len;
            if (readPos >= pos) {
                // No data left in the buffer
                buffer = null;
            }
        }

        return buf;
    }

    /**
     * Encode the input
     * 
     * @param input
     */
    abstract void process(byte[] input, int offset, int len);

    /**
     * Is the byte in alpabet?
     * 
     * @param octet
     * @return True if in the alph
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Check whether the byte array contains an alphabet byte or the pad symbol
     * 
     * @param arrayOctet
     */
    protected final boolean containsAlphabetOrPad(byte[] arrayOctet) {
        // Null input counts as containing nothing.
        boolean ret = false;
        if (arrayOctet == null) {
            return ret;
        }

        for (int index = 0; index < arrayOctet.length; index++) {
            if (PAD == arrayOctet[index] || isInAlphabet(arrayOctet[index])) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Get the encoded length
     * 
     * @param in
     *            byte[]
     * @return encoded length
     */
    public final long getEncodedLength(byte[] in) {
        // Calculate non-chunked size - rounded up to allow for padding
        // cast to long is needed to avoid possibility of overflow
        long len = ((in.length + unencodedBlockSize - 1) / unencodedBlockSize) * (long) encodedBlockSize;

        // For 10 input bytes, ((10 + 2) / 3) * 4 = 16; the cast keeps the product in long for very
        // large inputs.
        if (lineLength > 0) {
            // we're using chunking
            // round up to nearest multiple
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorSize;
        }
        return len;
    }
}
