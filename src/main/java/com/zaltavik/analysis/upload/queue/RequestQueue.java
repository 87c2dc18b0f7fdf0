/*
 * Turns lists of records into upload requests, queues them, and drains the queue from a delayed
 * task that sends one message at a time through ReportSender. Adding a request or calling
 * scheduleSend posts that task only when no send is running or already pending. The task merges
 * unstarted requests into the head, builds or resends a message, and uses the send result, retry
 * counters and the callback's network check to retry, finish or stop. When it stops for lack of
 * network it sets resendPending, and the connectivity listener registered in the constructor
 * reposts the send on reconnect.
 */
package com.zaltavik.analysis.upload.queue;

import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.report.ReportSender;
import com.zaltavik.analysis.dispatch.queue.BaseQueue;

import java.util.List;

public class RequestQueue extends BaseQueue<UploadRequest> implements ConnectionListener {

    /**
     * Answers network availability and receives per-request results; when null, sends are
     * attempted without a network check and results are not reported.
     */
    private ResultCallback callback;
    /**
     * Incremented under the lock for each added request, so the first request gets 1.
     */
    private int sequence;

    /**
     * Set when sending stopped because the network was down; cleared on reconnect or when a send
     * run starts with network.
     */
    private boolean resendPending;

    public RequestQueue() {
        super();
        NetworkStateMonitor.getInstance().addListener(this);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the size under the base-class lock and gives 0 when there is no queue.
     */
    public int syncedSize() {
        lock();
        int size = queue == null ? 0 : queue.size();
        unlock();
        return size;
    }

    /**
     * Null or empty lists are ignored; items are expected to be maps, which UploadRequest reads
     * row by row.
     */
    public void enqueue(List list) {
        if (list != null && list.size() > 0) {
            UploadRequest request = new UploadRequest(list);
            addRequest(request);
        }
    }

    private void addRequest(final UploadRequest request) {
        lock();
        queue.add(request);
        request.sequence = (++sequence);
        // Flags are copied under the lock so the decision to post uses one consistent snapshot.
        boolean isBusy = busy;
        boolean isDelayed = delayScheduled;
        unlock();
        // The 50 ms delay lets requests added in quick succession queue up before the send runs,
        // where they can be merged.
        if (!isBusy && !isDelayed) {
            delayScheduled = true;
            mHandler.postDelayed(sendTask, 50);
        }
    }

    /**
     * Posts a send without adding anything; used to restart sending after reconnect.
     */
    public void scheduleSend(int delay) {
        lock();
        boolean isBusy = busy;
        boolean isDelayed = delayScheduled;
        unlock();
        if (!isBusy && !isDelayed) {
            delayScheduled = true;
            mHandler.postDelayed(sendTask, delay);
        }
    }

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
        try{
            // Cleared first so requests added during this run can post another send.
            delayScheduled = false;
            // Without network nothing is taken from the queue; the reconnect listener restarts
            // sending later.
            if (callback != null && !callback.isNetworkAvailable()) {
                resendPending = true;
                return;
            }
            resendPending = false;

            UploadRequest request = null;
            boolean work = true;
            boolean waitSending = false;
            while (work) {
                request = null;
                lock();
                busy = true;
                int size = queue.size();
                if (size > 0) {
                    request = queue.get(0);
                    // merge following unsent requests into the head one, up to 50 entries
                    if (request.data != null && request.getRowIndex() == 0 && request.data.size() < 50) {
                        // The 50 limit counts records and is checked before each merge, so a
                        // 40-record head followed by a 30-record request becomes 70 records.
                        int index = 1;
                        while (index < size && request.data.size() < 50) {
                            UploadRequest nextRequest = queue.get(index);
                            if (nextRequest.data != null && nextRequest.getRowIndex() == 0) {
                                request.data.addAll(nextRequest.data);
                                // index stays put after a removal because later requests shift down
                                // into its slot.
                                queue.remove(nextRequest);
                                size = queue.size();
                            } else {
                                index++;
                            }
                        }
                    }
                } else {
                    work = false;
                    // Cleared under the lock, so a request added after this check posts a new send.
                    busy = false;
                }
                unlock();

                // A null request only occurs on an empty queue, where work is already false, so
                // this ends the loop.
                if (request == null || request.data == null) {
                    continue;
                }

                String message;
                // A request with failures resends the message it already built instead of building
                // the next chunk.
                boolean resume = request.getFailCount() > 0;

                // A fully consumed request that has not failed is dropped.
                if(!resume && !request.hasMoreData()){
                    lock();
                    queue.remove(request);
                    unlock();
                    continue;
                }

                if (resume) {
                    message = request.getMessage();
                } else message = request.nextMessage();

                // A null message comes from a build that hit OutOfMemoryError and cleared the
                // data, so the request is dropped.
                if(message == null){
                    lock();
                    queue.remove(request);
                    unlock();
                    continue;
                }

                boolean sent = false;
                try {
                    sent = ReportSender.sendReport(message);
                    // Counts every completed send call, successful or not; an OutOfMemoryError
                    // skips the count and leaves sent false.
                    request.incrementRetryCount();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (sent) {
                    // On success the request stays queued if rows remain, and the loop sends its
                    // next chunk.
                    finishRequest(request, true);
                    continue;
                } else {
                    if (request.canRetry() && !request.isRetryExceeded()) {
                        // With network, the fail count rises and the loop resends the same message
                        // at once; without it, a fail count of at least 1 makes the next run
                        // resume this message.
                        if (callback == null || callback.isNetworkAvailable()) {
                            request.incrementFailCount();
                            continue;
                        } else {
                            if (request.getFailCount() == 0) request.incrementFailCount();
                            resendPending = true;
                        }
                    } else {
                        // After three failures or more than 128 attempts the request is dropped
                        // and the loop moves on, unless the network is down.
                        finishRequest(request, false);
                        if(callback != null && !callback.isNetworkAvailable()) {
                            resendPending = true;
                        }else continue;
                    }
                }
                // Reached only when sending must wait for the network.
                break;
            }

            if (!waitSending) {
                lock();
                busy = false;
                unlock();
            }
        }catch (Throwable t){
            t.printStackTrace();
            // Resets busy so later posts are not blocked after an unexpected error.
            busy = false;
        }
        }
    };

    /**
     * Failed requests are always removed; successful ones only once every row has been sent.
     */
    private void finishRequest(UploadRequest request, boolean success) {
        if (success) {
            request.resetFailCount();
        }
        //失败了或者数据全部发送完成
        if (!success || !request.hasMoreData()) {
            lock();
            queue.remove(request);
            unlock();
        }
        if (callback != null) {
            callback.handleSendResult(request, success);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected, boolean isWifi) {
        // Resends 100 ms after reconnect, and only if a run stopped for lack of network.
        if (resendPending && connected) {
            resendPending = false;
            scheduleSend(100);
        }
    }

    /**
     * True when two or more requests are queued.
     */
    public boolean isBacklogged() {
        int size = syncedSize();
        int watermark = 2;
        return size >= watermark;
    }

    public int size() {
        // Reads the size without taking the lock, unlike syncedSize.
        return queue == null ? 0 : queue.size();
    }
}
