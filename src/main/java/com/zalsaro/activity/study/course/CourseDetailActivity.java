package com.zalsaro.activity.study.course;

import com.zalsaro.activity.MainActivity;

/**
 * A course: the list its "url" extra names.
 */
public class CourseDetailActivity extends MainActivity {
}
