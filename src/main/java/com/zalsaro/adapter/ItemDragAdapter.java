/*
 * Shows a draggable list of dictionary words with their meanings; tapping a row's delete control
 * reports the word and its current position to the swipe listener, and tapping the row opens the
 * word screen with a marked copy of it.
 */
package com.zalsaro.adapter;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.activity.home.word.RememberWordActivity;
import com.zalsaro.database.HS_dict_word;

import java.util.List;

public class ItemDragAdapter extends BaseItemDraggableAdapter {
    /**
     * Optional; delete taps are ignored while it is null.
     */
    private OnSwipeListener swipeListener;

    public ItemDragAdapter(List data) {
        super(R.layout.item_word_draggable_view, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindWord(helper, (HS_dict_word) item);
    }

    protected void bindWord(final BaseViewHolder holder, final HS_dict_word item) {
        // 开始设置item的值
        if (item != null) {
            holder.setText(R.id.tv_word_error_en, item.getWord()).setText(R.id.tv_word_error_zh, item.getMean());
            holder.getView(R.id.tv_word_menu_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (swipeListener != null) {
                        // The position is read at tap time, so it reflects moves made by dragging
                        // since binding.
                        swipeListener.onSwipe(item.getWord(), holder.getAdapterPosition());
                    }
                }
            });
            holder.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new word object carries only the word and meaning, marked 1, rather than
                    // the bound item itself.
                    HS_dict_word word = new HS_dict_word();
                    String wordText = item.getWord();
                    String mean = item.getMean();
                    word.setWord(wordText);
                    word.setMean(mean);
                    word.setMarked(1);
                    Intent intent = new Intent(mContext, RememberWordActivity.class);
                    intent.putExtra("key_mode", 5);
                    intent.putExtra("key_word", word);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public interface OnSwipeListener {
        void onSwipe(String text, int position);
    }
}
