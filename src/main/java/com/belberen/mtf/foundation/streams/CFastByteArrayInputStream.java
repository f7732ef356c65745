package com.belberen.mtf.foundation.streams;

import java.io.InputStream;

/**
 * A fast input stream that can read from a byte array internal to the
 * instance of this class.
 */
public class CFastByteArrayInputStream extends InputStream
    {
    /**
     * Create a <code>CFastByteArrayInputStream</code>.
     * 
     * @param _abBuffer The bytes underlying the read buffer
     * @param _cbBuffer The size of the buffer
     */
    public CFastByteArrayInputStream(byte[] _abBuffer, int _cbBuffer)
        {
        // The array is used as given, not copied, and only its first _cbBuffer bytes are readable.
        abBuffer = _abBuffer;
        cbBuffer = _cbBuffer;
        }
    
    // Overridden methods are declared final
    
    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    public final int available()
        {
        return cbBuffer - cbRead;
        }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public final int read()
        {
        // Masking with 0xFF maps each byte to 0..255, so -1 can only mean end of stream.
        return (cbRead < cbBuffer) ? (int)(abBuffer[cbRead++] & 0xFF) : -1;
        }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public final int read(byte[] _abOutput, int _cbOffset, int _cbWanted)
        {
        // At end of stream this returns -1 even when _cbWanted is 0.
        if (cbRead >= cbBuffer)
            {
            return -1;
            }
        
        // The request is clamped to what remains: with 10 bytes, 8 read and 5 wanted, 2 are
        // copied.
        if (cbRead + _cbWanted > cbBuffer)
            {
            _cbWanted = cbBuffer - cbRead;
            }
        
        System.arraycopy(abBuffer, cbRead, _abOutput, _cbOffset, _cbWanted);
        cbRead += _cbWanted;
        
        return _cbWanted;
        }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    public final long skip(long _cbOffset)
        {    
        // Skipping past the end is clamped to the remaining bytes.
        if (cbRead + _cbOffset > cbBuffer)
            {
            _cbOffset = (long)(cbBuffer - cbRead);
            }
        
        // A negative request skips nothing and returns 0.
        if (_cbOffset < 0)
            {
            return 0;
            }
            
        cbRead += (int)_cbOffset;
        
        return _cbOffset;
        }
    
    /**
     * The internal buffer
     */
    protected byte[] abBuffer = null;
    
    /**
     * The size of the buffer
     */
    protected int cbBuffer = 0;
    
    /**
     * The trailing read index into the buffer
     */
    protected int cbRead = 0;
    }
