/*
 * Turns bytes written from one side into a blocking InputStream for the other, through a queue
 * capped at 2048 bytes. Writes never block: a byte that does not fit is dropped and logged. Reads
 * block until data arrives and never report end of stream by themselves.
 */
package com.belberen.mtf.mock.terminal.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

/**
 * InputStream backed by a bounded queue of written bytes.
 *
 */
public class InputQueue extends InputStream {

    /**
     * offer returns false instead of waiting when all 2048 slots are full, so that byte is lost.
     */
    public void write(byte b) {
        if (!_byteQueue.offer(Byte.valueOf(b))) {
            log.error(String.format("write: byte 0x%x failed, queue is full",b));
        }
    }


    /**
     * Encodes with the platform default charset, so one char may give several bytes, e.g. 'é'
     * becomes two bytes under UTF-8; readers must decode with the same charset.
     */
    public void write(char c) {
        String s = String.valueOf(c);
        byte[]buf = s.getBytes(Charset.defaultCharset());
        for (int i=0;i<buf.length;++i) {
            write(buf[i]);
        }
    }


    /**
     * Null is ignored, and an empty string queues nothing.
     */
    public void write(String str) {
        if (str == null) {
            return;
        }
        byte[]buf = str.getBytes(Charset.defaultCharset());
        for (int i=0;i<buf.length;++i) {
            write(buf[i]);
        }
    }


    public boolean readReady() {
        return _byteQueue.size() > 0;
    }


    @Override
    public int available() throws IOException {
        return _byteQueue.size();
    }


    @Override
    public boolean markSupported() {
        return false;
    }


    /**
     * take blocks while the queue is empty. Masking with 0xFF turns a stored -1 into 255, keeping
     * -1 free to signal an interrupt, after which the interrupt flag is restored.
     */
    @Override
    public int read() throws IOException {
        int b = -1;
        try {
            b = _byteQueue.take() & 0xFF;
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return b;
    }


    /**
     * Returns the number of bytes copied, e.g. 3 queued bytes with len 10 gives 3. A len of 0
     * returns 0 at once. An interrupted wait makes read return -1, which surfaces here as
     * IOException.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int c;
        int readCount = 0;
        int i;
        // Block for the first byte, then take only what is already queued
        for (i = 0; i < len; i++) {
            if (available() == 0 && readCount >= 1) {
                break;
            }
            c = read();
            readCount++;
            if (c == -1) {
                throw new IOException();
            }
            b[off++] = (byte) c;
        }
        
        return i;           
    }

    private ArrayBlockingQueue<Byte> _byteQueue = 
        new ArrayBlockingQueue<Byte>(_BYTE_QUEUE_SIZE);
    
    private static final int _BYTE_QUEUE_SIZE = 2048;

    private static final Logger log = Logger.getLogger(InputQueue.class);
}
