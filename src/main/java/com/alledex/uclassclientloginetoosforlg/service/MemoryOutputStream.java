package com.alledex.uclassclientloginetoosforlg.service;

import java.io.ByteArrayOutputStream;

// In-memory output stream for encoded frames
public class MemoryOutputStream extends ByteArrayOutputStream {
    public MemoryOutputStream(int capacity) {
        super(capacity);
    }
}
