/*
 * A LitePal table row for a dictionary word, holding its meaning, a marked flag stored as an int
 * and the id of its word bank. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.zalsaro.database;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A stored word: its meaning, whether it is marked, and the word bank (repo_id) it came from.
 */
public class HS_dict_word extends DataSupport implements Serializable {
    private String word;
    private String mean;
    private int marked;
    private int repo_id;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public void setRepo_id(int repo_id) {
        this.repo_id = repo_id;
    }
}
