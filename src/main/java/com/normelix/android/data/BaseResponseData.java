package com.normelix.android.data;

// Base 응답 데이타
public abstract class BaseResponseData {
    private String RESULT;

    private long dataSaveTime;

    public BaseResponseData() {
    }

    public String getResult() {
        return RESULT;
    }

    public void setResult(String result) {
        this.RESULT = result;
    }

    public long getDataSaveTime() {
        return dataSaveTime;
    }

    public void setDataSaveTime(long dataSavetime) {
        this.dataSaveTime = dataSavetime;
    }

}
