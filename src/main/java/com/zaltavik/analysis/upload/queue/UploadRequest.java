/*
 * Holds one list of map records and cuts it into consecutive message chunks, tracking progress
 * with rowIndex. nextMessage concatenates each row's COLUMN_VALUE string from rowIndex onward
 * until a size or count limit is hit, records the rows' COLUMN_ID values in idString, and advances
 * rowIndex past every row it looked at. getMessage returns the last chunk unchanged so the queue
 * can resend it. Failure and attempt counters live here and are read by the queue to decide
 * whether to retry.
 */
package com.zaltavik.analysis.upload.queue;

import com.zaltavik.analysis.strings.ParamKeys;

import java.util.List;
import java.util.Map;

public class UploadRequest {
    /**
     * Assigned by the queue when the request is added.
     */
    public int sequence;
    /**
     * Public because the queue appends later requests' rows to it when merging.
     */
    public List data;
    private String message;
    /**
     * Comma-terminated ids of the rows in the last chunk.
     */
    private String idString;
    private int messageCount;
    private int dataSize;
    private int groupSize;
    private int batchCount;
    /**
     * Index of the first row not yet put into a chunk.
     */
    private int rowIndex;
    /**
     * Character limit while the chunk holds its first 100 messages; halved after an
     * OutOfMemoryError.
     */
    private int maxMessageSize = 48 * 1024;
    /**
     * Character limit once a chunk holds more than 100 messages; halved after an OutOfMemoryError.
     */
    private int maxDataSize = 16 * 1024;

    private int failCount;

    /**
     * Counts send attempts; isRetryExceeded reads it.
     */
    private int retryCount;

    /**
     * True when the last chunk stopped at a limit rather than at the end of the data.
     */
    private boolean full;

    public UploadRequest(List list) {
        this.data = list;
    }

    public void resetFailCount() {
        failCount = 0;
    }

    public void incrementFailCount() {
        failCount++;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * Accepts Integer or Long ids, truncating Long with intValue; anything else gives -1.
     */
    private int extractId(Map<String, Object> map) {
        if (map != null && map.containsKey(ParamKeys.COLUMN_ID)) {
            Object o = map.get(ParamKeys.COLUMN_ID);
            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Long) {
                return ((Long) o).intValue();
            }
        }
        return -1;
    }

    /**
     * Rows without a string value give null and are passed over in a chunk but still consumed.
     */
    private String extractMessage(Map<String, Object> map) {
        if (map != null && map.containsKey(ParamKeys.COLUMN_VALUE)) {
            Object o = map.get(ParamKeys.COLUMN_VALUE);
            if (o instanceof String) {
                return (String) o;
            }
        }
        return null;
    }

    public boolean hasMoreData() {
        return data != null ? rowIndex < data.size() : false;
    }

    private void reset() {
        messageCount = 0;
        dataSize = 0;
        groupSize = 0;
        idString = null;
        message = null;
    }

    public String nextMessage() {
        // Clears the carried message and ids so each chunk starts empty.
        reset();

        try {
            return buildMessageBatch();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            reset();
            // Clearing the data makes hasMoreData false, so the queue drops this request.
            data.clear();
            System.gc();
            return null;
        }
    }

    private String buildMessageBatch() {
        if (hasMoreData()) {
            int startindex = rowIndex;
            int datasize = dataSize;
            full = false;
            StringBuilder messageStr = new StringBuilder();
            StringBuilder idStr = new StringBuilder();
            if (idString != null) {
                idStr.append(idString);
                idString = null;
            }
            if (message != null) {
                messageStr.append(message);
                message = null;
            }
            int i;
            for (i = startindex; i < data.size(); i++) {
                Object item = data.get(i);
                if (item instanceof Map) {
                    Map<String, Object> dic = (Map) item;
                    String msg = extractMessage(dic);
                    if (msg != null) {
                        // messageCount is compared before it is incremented, and reset per chunk,
                        // so the first 100 messages use maxMessageSize.
                        if (messageCount++ < 100) {
                            // The messageCount >= 2 test always lets the first message in, even
                            // over the limit; e.g. 45000 chars held plus a 5000-char message
                            // reaches 50000 >= 49152, so the row is left for the next chunk.
                            if (msg.length() + datasize >= maxMessageSize && messageCount >= 2) {
                                full = true;
                                break;
                            }

                            boolean addsuccess = false;
                            try {
                                messageStr.append(msg);
                                addsuccess = true;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                System.gc();
                                maxMessageSize = maxMessageSize / 2;
                            }
                            if (!addsuccess) {
                                messageCount--;
                                full = true;
                                break;
                            }

                            datasize += msg.length();
                            idStr.append(extractId(dic));
                            idStr.append(",");
                        } else {
                            // Past 100 messages the smaller maxDataSize applies, with no
                            // first-message exemption.
                            if (msg.length() + datasize >= maxDataSize) {
                                full = true;
                                break;
                            }

                            boolean addsuccess = false;
                            try {
                                messageStr.append(msg);
                                addsuccess = true;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                System.gc();
                                maxDataSize = maxDataSize / 2;
                            }
                            if (!addsuccess) {
                                messageCount--;
                                full = true;
                                break;
                            }

                            datasize += msg.length();
                            idStr.append(extractId(dic));
                            idStr.append(",");
                        }
                    }
                }
            }
            this.batchCount++;

            // Counts every row passed, including non-map and valueless rows; starting at 10 and
            // stopping at 25 consumes 15 rows and sets rowIndex to 25.
            int groupSize = i - startindex;
            this.rowIndex += groupSize;
            this.dataSize = datasize;
            this.groupSize = groupSize;
            this.idString = idStr.toString();
            this.message = messageStr.toString();
        }
        // With no data left this returns the field, which nextMessage has already cleared to null.
        return message;
    }

    /**
     * Starts with the last chunk's ids, making sure they end in a comma, then adds the ids of all
     * unsent rows with no trailing comma; "4,7," plus rows 9 and 12 gives "4,7,9,12".
     */
    public String buildIdList() {
        StringBuilder idStr = new StringBuilder();
        if (data != null) {
            idStr.append(idString);
            if (!idString.endsWith(",")) {
                idStr.append(",");
            }
            idString = null;
        }

        int startindex = rowIndex;
        for (int i = startindex; i < data.size(); i++) {
            Object item = data.get(i);
            if (item instanceof Map) {
                Map<String, Object> dic = (Map) item;
                idStr.append(extractId(dic));
                if (i < data.size() - 1) {
                    idStr.append(",");
                }
            }
        }
        return idStr.toString();
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isFull() {
        return full;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryExceeded() {
        // More than 128 attempts counts as exceeded.
        return retryCount > 128;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public String getIdString() {
        return idString;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public boolean canRetry() {
        // Three failures are allowed before the queue gives up on the request.
        int maxFailures = 3;
        return failCount < maxFailures;
    }

    public int getFailCount() {
        return failCount;
    }
}
