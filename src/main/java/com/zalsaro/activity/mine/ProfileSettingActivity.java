package com.zalsaro.activity.mine;

/**
 * The signed-in user's own page, opened from their avatar: the same page as any user's.
 */
public class ProfileSettingActivity extends UserInfoActivity {
}
