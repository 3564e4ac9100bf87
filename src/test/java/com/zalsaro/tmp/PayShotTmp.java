package com.zalsaro.tmp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.study.course.PayCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class PayShotTmp extends ServerTestBase {
    static void shot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        Bundle e = new Bundle(); e.putFloat("value1", 20000); e.putBoolean("isCheck", true);
        PayCourseActivity a = Robolectric.buildActivity(PayCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayCourseActivity.class).putExtra("url", "orders/page?course_id=1").putExtras(e)).setup().get();
        waitFor(() -> a.findViewById(R.id.btn_to_pay).isEnabled());
        Thread.sleep(1500); waitFor(() -> true);
        shot(a.getWindow().getDecorView(), "pay_page");
        ((ListView) a.findViewById(R.id.lv_pay_method)).performItemClick(null, 3, 3);
        com.zalsaro.HSApplication.setUser("1001", "x");
        a.findViewById(R.id.btn_to_pay).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.pay_pwd_input)).setText("12");
        shot(d.getWindow().getDecorView(), "pay_dialog");
        PayCourseActivity g = Robolectric.buildActivity(PayCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayCourseActivity.class).putExtra("url", "orders/page?goods_id=2")).setup().get();
        waitFor(() -> g.findViewById(R.id.btn_to_pay).isEnabled());
        shot(g.getWindow().getDecorView(), "pay_free");
    }
}
