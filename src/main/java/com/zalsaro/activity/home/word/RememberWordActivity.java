/*
 * Reads an HS_dict_word passed as the Serializable "key_word" and writes its word and meaning into
 * two TextViews; "key_mode" is not read here.
 */
package com.zalsaro.activity.home.word;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.database.HS_dict_word;

/**
 * Shows the word it is handed ("key_word"); "key_mode" tells where it was opened from.
 */
public class RememberWordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remember_word);
        // The extra must be present and be an HS_dict_word; otherwise the cast or the getWord call
        // below fails.
        HS_dict_word word = (HS_dict_word) getIntent().getSerializableExtra("key_word");
        ((TextView) findViewById(R.id.tv_remember_word)).setText(word.getWord());
        ((TextView) findViewById(R.id.tv_remember_mean)).setText(word.getMean());
    }
}
