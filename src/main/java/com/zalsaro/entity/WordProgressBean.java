/*
 * Mutable download progress of one word bank: a numeric progress, its display text, the source
 * url, an active flag and a status string. url and active have setters only.
 */
package com.zalsaro.entity;

/**
 * The download state of one word bank: "to_db_default", "to_db_loading" or "to_db_complete".
 */
public class WordProgressBean {
    private int progress;
    private String url;
    private String progressText;
    private boolean active;
    /**
     * A plain string with no checks, so any value may be stored here.
     */
    private String status;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
