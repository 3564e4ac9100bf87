/*
 * Shows the loading view and requests the "url" extra once at creation. onSuccess fills the avatar
 * (with R.drawable.default_profile as the default), the nick name, and one line made of
 * JsonObject.getGender() and "level" with a space between.
 */
package com.zalsaro.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

/**
 * A user's page: loads its "url" and shows the user's avatar, name, gender and level.
 */
public class UserInfoActivity extends CommonActivity implements HttpHelper.HttpListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        new HttpHelper(this).sendRequest(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        AppImageLoader.loadImageWithDefault(this, (ImageView) findViewById(R.id.avatar),
                json.getString("avatar"), R.drawable.default_profile);
        ((TextView) findViewById(R.id.nick_name)).setText(json.getString("nick_name"));
        ((TextView) findViewById(R.id.tv_user_detail)).setText(json.getGender() + " " + json.getString("level"));
    }
}
