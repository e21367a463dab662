package com.normelix.android.data;

// 서버 응답 원문과 저장 시각
public class ServerData {

    private String source;          // 응답 원문
    private long time;              // 저장 시각 (System.currentTimeMillis), 저장 전에는 0

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
