/*
 * Abstract base for response data that holds a result string and a dataSaveTime long, each read
 * and written through a plain getter and setter.
 */
package com.normelix.android.data;

// Base 응답 데이타
public abstract class BaseResponseData {
    private String result;

    private long dataSaveTime;

    public BaseResponseData() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getDataSaveTime() {
        return dataSaveTime;
    }

    public void setDataSaveTime(long dataSaveTime) {
        this.dataSaveTime = dataSaveTime;
    }

}
