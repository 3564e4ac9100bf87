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

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The word banks of the url extra under the search header. A bank's download fetches its word
 * file, a word and its meaning a line with a tab between, and stores the words with its repo_id.
 */
public class WordBankActivity extends CommonActivity implements WordTypeListAdapter.WordDownLoadListener {
    private WordTypeListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        new HttpHelper(this).sendRequest(new UrlHelper(getIntent().getStringExtra("url")), new HttpHelper.HttpListener() {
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
            public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
                CustomToast.show(json.getString("msg"));
                return false;
            }

            @Override
            public boolean onFailure(int requestCode) {
                return WordBankActivity.this.onFailure(requestCode);
            }
        });
    }

    @Override
    public boolean onPageEvent(int eventType) {
        handlePageEvent();
        return true;
    }

    @Override
    public void onDownloadClick(WordTypeListAdapter.WordItemViewHolder holder, final String url, final int position) {
        final int repoId = Integer.parseInt(holder.getUid2());
        adapter.updateProgress(0, "0%", position, "to_db_loading");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, repoId, position);
            }
        }).start();
    }

    /** Runs on a background thread; progress and the end go to the adapter on the main thread. */
    private void download(String url, int repoId, int position) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                int length = connection.getContentLength();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                    if (length > 0) {
                        showProgress(bytes.size() * 100 / length, position, "to_db_loading");
                    }
                }
            } finally {
                connection.disconnect();
            }
            List<HS_dict_word> words = new ArrayList<>();
            for (String line : bytes.toString("UTF-8").split("\n")) {
                String[] parts = line.split("\t", 2);
                if (parts.length == 2) {
                    HS_dict_word word = new HS_dict_word();
                    word.setWord(parts[0]);
                    word.setMean(parts[1]);
                    word.setRepo_id(repoId);
                    words.add(word);
                }
            }
            DataSupport.saveAll(words);
            showProgress(100, position, "to_db_complete");
        } catch (IOException e) {
            showProgress(0, position, "to_db_default");
        }
    }

    private void showProgress(final int progress, final int position, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateProgress(progress, progress + "%", position, status);
                if ("to_db_default".equals(status)) {
                    CustomToast.show("下载失败");
                }
            }
        });
    }

    /** A downloaded bank opens the word notebook. */
    @Override
    public void onItemClick(WordProgressBean progressBean, int position, String uid) {
        if ("to_db_complete".equals(progressBean.getStatus())) {
            Utils.openAction(this, "word_notebook", "dict/notebook");
        }
    }
}
