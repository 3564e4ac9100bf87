/*
 * Tests the word bank list (WordTypeListAdapter) and the word notebook through their activities,
 * opened from feed actions, against a LitePal database initialised before each test. store() seeds
 * HS_dict_word rows under a repo id, and count() reads back how many rows a repo holds, so
 * downloads and deletes are checked in the database as well as on screen. Row 0 of the bank list
 * is a header that opens the word search, so bank rows start at adapter position 1. Bank rows 1 to
 * 3 match repo ids 1 to 3.
 */
package com.zalsaro.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.home.word.RememberWordActivity;
import com.zalsaro.activity.home.word.SearchWordActivity;
import com.zalsaro.activity.home.word.WordBankActivity;
import com.zalsaro.activity.home.word.WordNotebookActivity;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.WordProgressBean;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WordAdaptersTest extends ServerTestBase {
    /**
     * The application is kept so that started intents can be read from its shadow.
     */
    private Application app;
    private RecyclerView list;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // LitePal has to be initialised with the application before store() or count() touch the
        // database.
        LitePal.initialize(app);
    }

    private void store(String word, int repoId) {
        HS_dict_word w = new HS_dict_word();
        w.setWord(word);
        w.setMean(word + " 释义");
        w.setRepo_id(repoId);
        w.save();
    }

    private void openFromFeed(Class<? extends Activity> screen, String action, String url, int rows) throws Exception {
        Utils.openAction(app, action, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks that the action routes to the expected screen before that screen is built from
        // the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        list = activity.findViewById(R.id.rv_word_list);
        waitFor(() -> list.getChildCount() == rows);
    }

    private View view(int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private String button(int row) {
        return ((TextView) view(row, R.id.btn_download)).getText().toString();
    }

    private int count(int repoId) {
        // The repo id is passed as a string because LitePal's where conditions take string
        // arguments.
        return DataSupport.where("repo_id = ?", repoId + "").count(HS_dict_word.class);
    }

    @Test
    public void bankListDownloadsIntoTheDatabase() throws Exception {
        // Seeding one word into repo 2 makes the bank in row 2 read as downloaded, with its button
        // disabled.
        store("abbreviate", 2);
        openFromFeed(WordBankActivity.class, "word_bank", "dict/wordBanks", 4);
        assertEquals("下载", button(1));
        assertEquals("已下载", button(2));
        assertFalse(view(2, R.id.btn_download).isEnabled());
        // The bank without a word file does nothing.
        view(3, R.id.btn_download).performClick();
        assertEquals("下载", button(3));

        View download = view(1, R.id.btn_download);
        download.performClick();
        // The button is disabled at once, before the download finishes.
        assertFalse(download.isEnabled());
        waitFor(() -> "已下载".equals(button(1)));
        // The download stores five words for repo 1 and none for repo 3, and hides row 1's
        // progress area afterwards.
        assertEquals(5, count(1));
        assertEquals(0, count(3));
        assertEquals(View.GONE, view(1, R.id.ll_progress_area).getVisibility());
    }

    @Test
    public void headerOpensTheWordSearch() throws Exception {
        openFromFeed(WordBankActivity.class, "word_bank", "dict/wordBanks", 4);
        // Clicking the header row starts SearchWordActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchWordActivity.class.getName(), intent.getComponent().getClassName());
        SearchWordActivity search = Robolectric.buildActivity(SearchWordActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_word)).setText("abo");
        // Searching "abo" gives exactly one result, formatted as the word, two spaces and its
        // meaning.
        search.onSearchClick(null);
        ListView results = search.findViewById(R.id.lv_search_word);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("abolish  v. 废除", results.getAdapter().getItem(0));
    }

    @Test
    public void downloadPositionIsAdapterPositionPlusOne() throws Exception {
        openFromFeed(WordBankActivity.class, "word_bank", "dict/wordBanks", 4);
        WordTypeListAdapter adapter = (WordTypeListAdapter) list.getAdapter();
        List<Integer> positions = new ArrayList<>();
        // The replacement listener records positions: download clicks as given, item clicks
        // negated, so both kinds can share one list.
        adapter.setDownLoadListener(new WordTypeListAdapter.WordDownLoadListener() {
            @Override
            public void onDownloadClick(WordTypeListAdapter.WordItemViewHolder holder, String url, int position) {
                positions.add(position);
            }

            @Override
            public void onItemClick(WordProgressBean progressBean, int position, String uid) {
                positions.add(-position);
            }
        });
        view(2, R.id.btn_download).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The download click on row 2 reports 3, its adapter position plus one, while the item
        // click on the same row reports 2.
        assertEquals(3, (int) positions.get(0));
        assertEquals(-2, (int) positions.get(1));
        // updateProgress takes that position: 3 is the second bank's row.
        adapter.updateProgress(40, "40%", 3, "to_db_loading");
        waitFor(() -> "40%".equals(((TextView) view(2, R.id.tv_complete_progress)).getText().toString()));
        assertEquals(View.VISIBLE, view(2, R.id.ll_progress_area).getVisibility());
        assertEquals(View.GONE, view(1, R.id.ll_progress_area).getVisibility());
    }

    @Test
    public void notebookDeletesAndOpensWords() throws Exception {
        store("abandon", 1);
        store("ability", 1);
        // The notebook lists the two words seeded into repo 1.
        openFromFeed(WordNotebookActivity.class, "word_notebook", "dict/notebook", 2);
        // Deleting row 0 removes "abandon" from both the adapter and the database, leaving one
        // repo-1 word.
        view(0, R.id.tv_word_menu_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, DataSupport.where("word = ?", "abandon").count(HS_dict_word.class));
        assertEquals(1, count(1));

        // Tapping the remaining word opens RememberWordActivity with key_mode 5, and that screen
        // shows the tapped word.
        view(0, R.id.ll_content).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RememberWordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("key_mode", 0));
        Activity remember = Robolectric.buildActivity(RememberWordActivity.class, intent).setup().get();
        assertEquals("ability", ((TextView) remember.findViewById(R.id.tv_remember_word)).getText().toString());
    }
}
