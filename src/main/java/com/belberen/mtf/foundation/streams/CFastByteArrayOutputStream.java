package com.belberen.mtf.foundation.streams;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fast output stream that writes to an internal byte array.
 */
public class CFastByteArrayOutputStream extends OutputStream
    {
    /**
     * Create a <code>CFastByteArrayOutputStream</code>
     */
    public CFastByteArrayOutputStream()
        {
        this(CB_INITIAL_CAPACITY);
        }

    /**
     * Create a <code>CFastByteArrayOutputStream</code>
     * 
     * @param _cbCapacity The initial baseline capacity of the stream
     */
    public CFastByteArrayOutputStream(int _cbCapacity)
        {
        cbBuffer = 0;
        // A capacity of 0 is allowed, because the first write grows the buffer to at least the
        // needed size.
        abBuffer = new byte[_cbCapacity];
        }
    
    /**
     * Grow the internal buffer if it cannot hold the given number of bytes.
     * 
     * @param _cbCapacity The number of bytes the buffer must be able to hold
     */
    private void verifyBufferCapacity(int _cbCapacity)
        {
        if (_cbCapacity > abBuffer.length)
            {
            byte[] abOldBuffer = abBuffer;
            
            // The buffer doubles so that repeated small writes stay cheap, and max makes one large
            // write fit in a single step. With 64K held, needing 70K grows to 128K, while needing
            // 200K grows to 200K.
            abBuffer = new byte[Math.max(_cbCapacity, 2 * abBuffer.length)];
            // The whole old array is copied, including any bytes past cbBuffer.
            System.arraycopy(abOldBuffer, 0, abBuffer, 0, abOldBuffer.length);
            }
        }
 
    /**
     * Get the number of bytes written into the stream
     * 
     * @return The number of bytes written into the stream
     */
    public int getSize()
        {
        return cbBuffer;
        }
    
    /**
     * Get the byte array underlying this stream
     * 
     * @return The byte array underlying this stream
     */
    public byte[] getByteArray()
        {
        // This is the live buffer, usually longer than getSize(), with only the first getSize()
        // bytes written. A later write that grows the buffer replaces it, so a reference kept from
        // here stops seeing new bytes.
        return abBuffer;
        }
    
    // Overridden methods are declared final
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    public final void write(byte[] b)
        {
        verifyBufferCapacity(cbBuffer + b.length);
        System.arraycopy(b, 0, abBuffer, cbBuffer, b.length);
        cbBuffer += b.length;
        }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public final void write(byte[] b, int off, int len)
        {
        verifyBufferCapacity(cbBuffer + len);
        System.arraycopy(b, off, abBuffer, cbBuffer, len);
        cbBuffer += len;
        }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public final void write(int b)
        {
        verifyBufferCapacity(cbBuffer + 1);
        // Only the low 8 bits of b are stored.
        abBuffer[cbBuffer++] = (byte)b;
        }

    /**
     * Reset the output stream. Takes the buffer back to zero bytes
     * appended to it.
     */
    public void reset()
        {
        // Capacity and old contents are kept; later writes overwrite from index 0.
        cbBuffer = 0;
        }
    
    /**
     * Create an input stream of accessing the bytes contained in this
     * output stream.
     * 
     * @return An input stream over the bytes written so far
     */
    public InputStream getInputStream()
        {
        // The input stream shares the current array, so writes after a reset overwrite bytes it
        // has not yet read. After a growth, it keeps reading the old array.
        return new CFastByteArrayInputStream(abBuffer, cbBuffer);
        }

    /**
     * The internal buffer
     */
    protected byte[] abBuffer = null;
    
    /**
     * The number of bytes written into the internal buffer
     */
    protected int cbBuffer = 0;
    
    /**
     * Initial buffer size of the stream
     */
    private static final int CB_INITIAL_CAPACITY = 64 * 1024;
    }
