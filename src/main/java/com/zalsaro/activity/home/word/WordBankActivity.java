/*
 * refreshData loads the bank list from the "url" extra, and onSuccess hands it to the adapter as
 * WordListBean items. The adapter calls onDownloadClick for a bank. The file is saved as
 * words_<repo id>.txt in Utils.getDownloadDir(), and progress and a status go back to the adapter
 * by position. On finish, store() reads the file and saves the words through LitePal. onItemClick
 * opens the notebook only for banks whose status is "to_db_complete".
 */
package com.zalsaro.activity.home.word;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalsaro.R;
import com.zalsaro.adapter.WordTypeListAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.WordListBean;
import com.zalsaro.entity.WordProgressBean;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The word banks of the url extra under the search header. A bank's download fetches its word
 * file, a word and its meaning a line with a tab between, and stores the words with its repo_id.
 */
public class WordBankActivity extends CommonActivity implements HttpHelper.HttpListener, WordTypeListAdapter.WordDownLoadListener {
    private WordTypeListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LitePal is set up here, before store() or any DataSupport call can run.
        LitePal.initialize(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_word_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WordTypeListAdapter(this);
        adapter.setDownLoadListener(this);
        recyclerView.setAdapter(adapter);
        refreshData(true);
    }

    @Override
    public void refreshData(boolean isFirst) {
        super.refreshData(isFirst);
        showLoading();
        new HttpHelper(this).sendRequest(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        List<WordListBean> banks = new ArrayList<>();
        for (JsonObject bank : json.getList()) {
            banks.add(new WordListBean(bank));
        }
        adapter.setWordList(banks);
        onDataLoaded(json);
    }

    @Override
    public void onDownloadClick(WordTypeListAdapter.WordItemViewHolder holder, String url, final int position) {
        // The holder's uid must parse as an int, or a NumberFormatException ends the click here.
        final int repoId = Integer.parseInt(holder.getUid());
        // Disabled so the same bank cannot start a second download while this one runs.
        holder.downloadButton.setEnabled(false);
        adapter.updateProgress(0, "0%", position, "to_db_loading");
        // The file name comes from the repo id; for example, repo 7 is saved as words_7.txt.
        DownloadRequest request = NoHttp.createDownloadRequest(url, Utils.getDownloadDir(), "words_" + repoId + ".txt", false, true);
        // The row position is passed as the request's "what" code, and each click uses a new
        // queue.
        NoHttp.newDownloadQueue().add(position, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // Any failure puts the row back to "to_db_default" at 0%.
                adapter.updateProgress(0, "0%", position, "to_db_default");
                CustomToast.show("下载失败");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                // progress is a percentage; for example, 42 shows as "42%".
                adapter.updateProgress(progress, progress + "%", position, "to_db_loading");
            }

            @Override
            public void onFinish(int what, String filePath) {
                try {
                    // The row is marked complete only after every word is saved; an IOException
                    // while reading goes to onDownloadError instead.
                    store(filePath, repoId);
                    adapter.updateProgress(100, "100%", position, "to_db_complete");
                } catch (IOException e) {
                    onDownloadError(what, e);
                }
            }

            @Override
            public void onCancel(int what) {
            }
        });
    }

    /**
     * Reads the file as UTF-8, one word per line, and saves all the words in one saveAll call
     * after reading. A read error throws before anything is saved.
     */
    private static void store(String filePath, int repoId) throws IOException {
        List<HS_dict_word> words = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The limit of 2 splits only at the first tab. For example, "cat\tanimal\tpet"
                // gives word "cat" and mean "animal\tpet". A line with no tab is skipped.
                String[] parts = line.split("\t", 2);
                if (parts.length == 2) {
                    HS_dict_word word = new HS_dict_word();
                    word.setWord(parts[0]);
                    word.setMean(parts[1]);
                    word.setRepo_id(repoId);
                    words.add(word);
                }
            }
        }
        DataSupport.saveAll(words);
    }

    /** A downloaded bank opens the word notebook. */
    @Override
    public void onItemClick(WordProgressBean progressBean, int position, String uid) {
        // Banks that are not complete do nothing when tapped.
        if ("to_db_complete".equals(progressBean.getStatus())) {
            Utils.openAction(this, "word_notebook", "dict/notebook");
        }
    }
}
