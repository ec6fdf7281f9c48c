/*
 * A callback that receives a result flag and the raw response.
 */
package com.jalvirix.listener;

public interface RecordResultListener {
    void onObtainRecordResult(int resultFlag, String response);
}
