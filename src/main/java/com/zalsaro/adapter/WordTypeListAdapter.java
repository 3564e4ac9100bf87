/*
 * Feeds a RecyclerView whose first row is a search banner and whose other rows each show one
 * word-library entry with a download button and a progress bar. setWordList stores the entries and
 * builds a parallel list of progress beans, one per entry. Each bean's status is seeded from a
 * local LitePal count of words with that repo_id. Row clicks and download clicks go out through
 * WordDownLoadListener, and the caller pushes progress back with updateProgress, which edits the
 * matching bean and rebinds the list. The banner row starts SearchWordActivity by itself.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.activity.home.word.SearchWordActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.WordListBean;
import com.zalsaro.entity.WordProgressBean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 获取单词库列表的页面的数据适配器
 */

public class WordTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;

	/**
	 * Server entries; index i is shown at adapter position i + 1 because position 0 is the banner.
	 */
	private List<WordListBean> wordList;
	/**
	 * Same length and order as wordList, so index i holds the download state of wordList entry i.
	 */
	private List<WordProgressBean> progressList;

	//监听器
	public WordDownLoadListener listener;

	public WordTypeListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 因为要进行进度计算，所以准备一个bean
	 */
	private void buildProgressList() {
		// A fresh list is made on every call, so progress from an earlier list is dropped; a null
		// wordList leaves it empty.
		progressList = new ArrayList<>();
		if (wordList != null) {
			// Runs one count query per entry on the calling thread, matching HS_dict_word rows
			// whose repo_id equals the entry uid as text.
			for (int i = 0; i < wordList.size(); i++) {
				//如果某一个repo_id的count > 0，则认为存在词库
				int repoCount = DataSupport.where("repo_id =?", wordList.get(i).getUid() + "").count(HS_dict_word.class);
				WordProgressBean bean = new WordProgressBean();
				bean.setProgress(0);
				bean.setUrl(wordList.get(i).getUrl());
				bean.setProgressText("0%");
				bean.setActive(false);

				// Any stored word for this repo marks it as already downloaded; otherwise it
				// starts in the default, downloadable state.
				if (repoCount > 0) {
					bean.setStatus("to_db_complete");
				} else {
					bean.setStatus("to_db_default");
				}
				progressList.add(bean);
			}
		}
	}

	/**
	 * 刷新进度的方法
	 */
	public void updateProgress(int progress, String progressText, int position, String status) {
		// position is the value sent by onDownloadClick, which is adapter position + 1, so
		// subtracting 2 gives the bean index: the first entry sits at adapter position 1, is
		// reported as 2, and maps to index 0.
		WordProgressBean bean = progressList.get(position - 2);
		bean.setProgress(progress);
		bean.setProgressText(progressText);
		bean.setStatus(status);
		// Rebinds every row rather than only the changed one, so the new progress, text and status
		// appear on the next bind.
		notifyDataSetChanged();
	}

	public void setDownLoadListener(WordDownLoadListener listener) {
		this.listener = listener;
	}

	public void setWordList(List<WordListBean> wordList) {
		this.wordList = wordList;
		buildProgressList();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// One extra row for the banner; with no list set the count is 0, so not even the banner
		// appears.
		return wordList != null ? wordList.size() + 1 : 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (1 == getItemViewType(position)) {
			WordItemViewHolder itemHolder = (WordItemViewHolder) holder;
			// Shift by one to skip the banner row, for both the entry and its progress bean.
			WordListBean bean = wordList.get(position - 1);
			WordProgressBean progressBean = progressList.get(position - 1);
			if (bean != null) {
				itemHolder.name.setText(bean.getName());
				itemHolder.summary.setText(bean.getSummary());
				AppImageLoader.loadImage(context, itemHolder.cover, bean.getCover());
				itemHolder.setUrl(bean.getUrl());
				itemHolder.setUid(bean.getUid() + "");
				itemHolder.setProgressBean(progressBean);
				itemHolder.progressBar.setMax(100);
				itemHolder.progressBar.setProgress(progressBean.getProgress());
				itemHolder.progressText.setText(progressBean.getProgressText());

				// Status picks the button look: complete disables it in gray, default enables it
				// in blue, and both hide the progress area; any other status only shows the
				// progress area.
				if ("to_db_complete".equals(progressBean.getStatus())) {
					itemHolder.downloadButton.setEnabled(false);
					itemHolder.downloadButton.setText("已下载");
					Drawable drawable = context.getResources().getDrawable(R.drawable.bg_gray_radius);
					itemHolder.downloadButton.setBackground(drawable);
					itemHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.gray));
					itemHolder.progressArea.setVisibility(View.GONE);
				} else if ("to_db_default".equals(progressBean.getStatus())) {
					itemHolder.downloadButton.setEnabled(true);
					itemHolder.downloadButton.setText("下载");
					Drawable drawable = context.getResources().getDrawable(R.drawable.bg_download_select);
					itemHolder.downloadButton.setBackground(drawable);
					itemHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.button_bg_blue_normal));
					itemHolder.progressArea.setVisibility(View.GONE);
				} else {
					itemHolder.progressArea.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.word_search_img_layout, parent, false);
			holder = new ImageViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_word_layout, parent, false);
			holder = new WordItemViewHolder(view);
		}
		return holder;
	}

	/**
	 * 封装点击下载按钮的逻辑
	 */
	public class WordItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView cover;
		TextView name;
		TextView summary;
		public TextView downloadButton;
		ProgressBar progressBar;
		TextView progressText;
		LinearLayout progressArea;
		/**
		 * Copied from the bound entry; an empty url makes the download click do nothing.
		 */
		String url;
		String uid;
		WordProgressBean progressBean;

		public String getUid() {
			return uid;
		}

		public void setProgressBean(WordProgressBean progressBean) {
			this.progressBean = progressBean;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public WordItemViewHolder(View view) {
			super(view);
			cover = (ImageView) view.findViewById(R.id.iv_word_content);
			name = (TextView) view.findViewById(R.id.tv_item_name);
			summary = (TextView) view.findViewById(R.id.tv_item_summary);
			downloadButton = (TextView) view.findViewById(R.id.btn_download);
			progressBar = (ProgressBar) view.findViewById(R.id.pb_word_progress);
			progressText = (TextView) view.findViewById(R.id.tv_complete_progress);
			progressArea = (LinearLayout) view.findViewById(R.id.ll_progress_area);
			downloadButton.setOnClickListener(this);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Sends the plain adapter position, unlike the download click, which adds
						// one.
						listener.onItemClick(progressBean, getAdapterPosition(), uid);
					}
				}
			});
		}

		@Override
		public void onClick(View v) {
			// Ignored when no listener is set or the entry has no url; the position sent is
			// adapter position + 1, the form updateProgress expects back.
			if (listener != null && !TextUtils.isEmpty(url)) {
				listener.onDownloadClick(this, url, getAdapterPosition() + 1);
			}
		}
	}

	/**
	 * 点击下载回调监听
	 */
	public interface WordDownLoadListener {
		void onDownloadClick(WordItemViewHolder holder, String url, int position);

		/**
		 * position is the plain adapter position, counting the banner, so the entry index is
		 * position - 1.
		 */
		void onItemClick(WordProgressBean progressBean, int position, String uid);
	}

	private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Opens the word search screen with a title, a hint, isSingle set and the search
			// endpoint passed as extras.
			Intent intent = new Intent();
			intent.setClass(context, SearchWordActivity.class);
			intent.putExtra("title", "单词搜索");
			intent.putExtra("hint", "请输入要搜索的单词");
			intent.putExtra("isSingle", true);
			intent.putExtra("url", "dict/searchWord");
			context.startActivity(intent);
		}
	}

}
