/*
 * At creation, loads every stored HS_dict_word through LitePal into an ItemDragAdapter. A swipe
 * deletes the word's rows from the database and removes the swiped row from the list.
 */
package com.zalsaro.activity.home.word;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalsaro.R;
import com.zalsaro.adapter.ItemDragAdapter;
import com.zalsaro.database.HS_dict_word;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

/**
 * The stored words; a row's delete removes the word from the database and the list.
 */
public class WordNotebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);
        // LitePal must be set up before findAll below can read the database.
        LitePal.initialize(this);
        final ItemDragAdapter adapter = new ItemDragAdapter(DataSupport.findAll(HS_dict_word.class));
        adapter.setOnSwipeListener(new ItemDragAdapter.OnSwipeListener() {
            @Override
            public void onSwipe(String text, int position) {
                // Deletes by word text, so the same word stored from two banks is deleted for
                // both, while only the swiped row leaves the list until it is loaded again.
                DataSupport.deleteAll(HS_dict_word.class, "word = ?", text);
                adapter.remove(position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_word_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
