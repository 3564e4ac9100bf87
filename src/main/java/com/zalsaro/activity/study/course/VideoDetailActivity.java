package com.zalsaro.activity.study.course;

import com.zalsaro.activity.MainActivity;

/**
 * A course video: the list its "url" extra names.
 */
public class VideoDetailActivity extends MainActivity {
}
