/*
 * Buffers incoming byte packets in a bounded queue and hands them to one worker thread that
 * decodes and delivers them in arrival order. receiveData copies each packet under the queue lock
 * and wakes the worker. start2 launches the worker, which waits while the queue is empty. stop
 * clears the queue and wakes the worker so it exits. Subclasses supply decode and deliver.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

import java.util.LinkedList;

/**<p>字节流数据包的排队与分发
 * </p>
 * 
 */
public abstract class PackageDeliverer {

    /**
     * The worker loops while this is false; start2 sets it false and stop sets it true.
     */
    private volatile boolean running = true;
    
    private LinkedList<QueuedPacket> queue = new LinkedList<QueuedPacket>();

    public void receiveData(byte[] buffer, int offset, int length, int pageid,
            int frameid) {
        // 校验参数
        if (buffer == null || length == 0) {
            return;
        }

        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", -1, -1, -1,
                    "PackageDeliverer_dataReceived::info=enter");
        }
        
        try {
            synchronized (queue) {
                // At most 100 packets wait; the exception is caught below, so an extra packet is
                // dropped with only a stack trace.
                if (queue.size() >= 100) {
                    throw new QueueFullException("PackageDeliverer QueueFullException");
                }

                // 拷贝一份数据放入队列
                byte[] temp = new byte[length];
                // The copy lets the caller reuse its buffer once this returns.
                System.arraycopy(buffer, offset, temp, 0, length);
                
                QueuedPacket packet = new QueuedPacket();
                
                packet.data = temp;
                packet.typeCode = pageid;
                packet.subCode = frameid;
                
                queue.add(packet);
                queue.notify();
                
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("info", -1, -1, -1,
                            "PackageDeliverer_dataReceived::info=receiveQueue.notify()");     
                }
            }
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        running = true;
        synchronized (queue) {
            queue.clear();
            queue.notify();
        }
    }
    
  
    public abstract ResponseData decode(byte[] buf, int pageid, int frameid);

    public abstract void deliver(ResponseData data);
    
    public void start2() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                running = false;
                while (!running) {
                    synchronized (queue) {
                        while (!running && queue != null && queue.isEmpty()) {
                            try {
                                queue.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                           
                        }
                    }
                    // Reached after a wake-up with nothing queued, which is what stop produces, so
                    // the worker thread ends.
                    if (queue == null || queue.isEmpty()) {
                        break;
                    }
                    
                    synchronized(queue) {
                        QueuedPacket packet = queue.poll();
                        if (packet != null) {
                            // decode and deliver run while the queue lock is held, so receiveData
                            // callers block until delivery finishes.
                            ResponseData data = decode(packet.data, packet.typeCode, packet.subCode);
                            deliver(data);
                        }
                    }
                }
            }
        }, "thread_PackageDeliverer");
        t.start();
    }

    class QueuedPacket {
        public byte[] data;
        public int typeCode;
        public int subCode;
    }
}
