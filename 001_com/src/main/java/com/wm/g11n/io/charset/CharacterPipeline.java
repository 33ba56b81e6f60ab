/*
 * Keeps a first-in, first-out queue of chars in a CharBuffer that stays in write mode, its
 * position counting the queued chars.
 */
package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;

public class CharacterPipeline {

    protected CharBuffer pipeline;
    
    
    public CharacterPipeline() {
        pipeline= CharBuffer.allocate(256);
    }
    
    public CharacterPipeline(int capacity) {
        if (capacity>0)
            pipeline= CharBuffer.allocate(capacity);
        else
            throw new IllegalArgumentException();
    }

    public void addToPipeline(char c) {
        // Put throws BufferOverflowException once the buffer is full, for example on the 257th
        // char with the default size.
        pipeline.put(c);
    }

    public void addToPipeline(String s) {
        pipeline.put(s);
    }


    public char popPipeline() {
     try {
        int p = pipeline.position();
        pipeline.rewind();
        char c = pipeline.get();
        // With "abc" queued, p is 3; after 'a' is read, compact shifts "bc" down to slots 0-1 and
        // the position becomes 2, so the next add lands after 'c'.
        pipeline.compact();
        if (p>1)
            pipeline.position(p-1);
        else
            pipeline.position(0);
        return c;
        } catch (BufferUnderflowException e) {
        
        return Character.MIN_VALUE;
        }
    }


    public char peekPipeline() {
     try {
        int p = pipeline.position();
        pipeline.rewind();
        char c = pipeline.get();
        pipeline.position(p);
        return c;
        } catch (BufferUnderflowException e) {
        
        return Character.MIN_VALUE;
        }
    }
    
    
    public int remaining() {
        // This is the number of queued chars, not the free space.
        return pipeline.position();
    }
    
    public boolean pipelineNotEmpty() {
        return pipeline.position()>0;
    }

    public String toString() {
        return pipeline.toString();
    }

    public void clear() {
        // This drops any capacity given to the constructor.
        pipeline=CharBuffer.allocate(256);
    }
            
}
