/*
 * Circulates a pool of audio buffers between a producer and a consumer through two blocking queues
 * that the inner Producer and Consumer views share. The constructor fills the ready queue with
 * numBuffers factory-made buffers. The producer takes a free buffer from ready and hands it on to
 * waiting. The consumer blocks while taking from waiting, then returns spent buffers to ready.
 * flush pushes all waiting buffers back to ready.
 */
package com.talbemex.dms.imported.audioflow;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioFlow
{

    public class Producer
    {
        public AudioBufferBase getBuffer()
        {
            // Does not block: returns null when no buffer is free.
            return ready.poll();
        }

        public void putBuffer(AudioBufferBase buffer)
        {
            waiting.add(buffer);
        }
    }

    public class Consumer
    {

        public AudioBufferBase dequeueBuffer() throws InterruptedException
        {
            // Blocks until the producer queues a buffer.
            return waiting.take();
        }

        public void returnBuffer(AudioBufferBase buffer)
        {
            ready.add(buffer);
        }

        public AudioBufferBase peek()
        {
            // Returns null rather than blocking when nothing is queued.
            return waiting.peek();
        }
    }

    private final int numBuffers;
    private final LinkedBlockingQueue<AudioBufferBase> ready;
    private final LinkedBlockingQueue<AudioBufferBase> waiting;

    private final Producer producer = new Producer();
    private final Consumer consumer = new Consumer();

    public AudioFlow(int numBuffers, AudioBufferFactory bufferFactory)
    {
        this.numBuffers = numBuffers;
        this.ready = new LinkedBlockingQueue<>();
        for (int i =0; i < this.numBuffers; i++)
        {
            AudioBufferBase newBuffer = bufferFactory.newInstance();
            ready.add(newBuffer);
        }
        this.waiting = new LinkedBlockingQueue<>();
    }

    public Producer getProducerInterface()
    {
        return this.producer;
    }

    public Consumer getConsumerInterface()
    {
        return this.consumer;
    }

    // Moves all waiting buffers back to the ready queue
    public void flush()
    {
        waiting.drainTo(ready);
    }

    public int getNumReadyBuffers()
    {
        return ready.size();
    }

    public int getNumWaitingBuffers()
    {
        return waiting.size();
    }

    public int getNumBuffers()
    {
        return numBuffers;
    }

}
