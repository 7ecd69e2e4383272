package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavik.businessfastcircle.bean.BusinessBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the shop tests: signs the buyer 103 in through the login screen; the shops are 101 and
 * 102 of the seed.
 */
public abstract class ShopsAppTest extends AppTest {
    protected static final String ME = "103";
    protected static final String SHOP = "101";

    @Before
    public void signIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_activity_login_phone, "13800000103");
        type(login, R.id.et_activity_login_pwd, "123456");
        click(login, R.id.tv_activity_login_login);
        waitFor(() -> login.isFinishing());
        assertEquals(ME, AccountManager.sUserBean.getId());
    }

    /** The shop as ShopHomepageActivity and ProductDetailActivity1 hand it on. */
    protected static BusinessBean shop() {
        BusinessBean shop = new BusinessBean();
        shop.setId(SHOP);
        shop.setShopName("鲜果坊");
        shop.setName("鲜果坊");
        return shop;
    }

    protected static boolean marked(String kind, String objId) {
        return sServer.store().marks.contains(kind + ":" + ME + ":" + objId);
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** What a user reads along the view (it must be reachable): its texts and its shown children's, in order. */
    protected static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        read(reachable(view), texts);
        return texts.toString();
    }

    private static void read(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            read(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The next activity of that class the screen started, skipping others. */
    protected static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
