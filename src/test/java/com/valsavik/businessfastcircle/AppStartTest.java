package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.businessfastcircle.ui.AdvertisementActivity;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.widget.TabContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void splashShowsTheServersAdThenTheFourTabs() throws Exception {
        final AdvertisementActivity splash = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        final ImageView ad = splash.findViewById(R.id.iv_activity_advertisement);
        TextView skip = splash.findViewById(R.id.tv_activity_advertisement_skip);
        assertEquals("跳过 3", skip.getText().toString());

        // the ad's picture is the one the server holds, not the error placeholder
        waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        BufferedImage held = ImageIO.read(new URL(sServer.getBaseUrl() + "img/ad1.png"));
        assertEquals(held.getRGB(0, 0) | 0xFF000000, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabContainer tabs = main.findViewById(R.id.tc_activity_main);
        assertEquals(5, tabs.getChildCount());
        String[] titles = {"首页", "商家中心", "供求信息", "我的", "消息"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabView(i).findViewById(R.id.tv_item_tab_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
