/*
 * Shows a splash screen and then hands off to the game's main activity. On create it goes full
 * screen, centres an ImageView on a white layout, and starts a Timer that fires every 1.5 seconds.
 * The first tick shows the app's splash mipmap if it has one; the next tick, or the first when
 * there is none, cancels the timer and starts the activity for the main action in this package.
 * For one channel it also forwards creation or new intents to ZSOpenCore. It keeps a static
 * reference to the current instance so that a second launch is folded into the first.
 */
package com.solratec.opencore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ZSSplashActivity extends Activity {
    private int mImageIndex = 0;
    private String Tag = "ZSSplashActivity";
    private ImageView mView;
    private String[] mImages;
    private AssetManager mAssets;
    private Boolean showFinish = false;
    private int ImageResId = 0;
    private boolean showImg = false;
    /**
     * Last created instance. Used to detect a second copy for the channel checked in onCreate.
     */
    private static ZSSplashActivity mActivity = null;

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back never reaches the default handling, so the splash is not closed by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideVirtualButtons() {
    }

    public void openFullScreenMode() {
        // Only on API 28 and up; older devices keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            int option = getWindow().getDecorView().getSystemUiVisibility();// 获取原有配置
            if (option != 0) {
                setVisible(true);
            }
            // Adds the full-screen and hidden-navigation flags to whatever flags were already set.
            option = option | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added, so it comes before addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openFullScreenMode();


        mView = new ImageView(ZSSplashActivity.this);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAssets = getAssets();
        // Returns 0 when the app has no such mipmap, which makes the first timer tick go straight
        // to jump.
        ImageResId = getResources().getIdentifier("zsopencore_splash_image", "mipmap", getPackageName());
        System.out.println("ZSSplashActivity ImageResId: " + ImageResId);

        try {
            mImages = mAssets.list("splash");
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(ZSSplashActivity.this);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(mView);


        //使用Timer定时操作
        final Timer timer = new Timer();
        // TimerTask runs on the timer's own thread, so the UI work is posted with runOnUiThread.
        // Example: with an image, the tick at 0 ms shows it and the tick at 1500 ms jumps; without
        // one, the tick at 0 ms jumps at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageResId > 0 && !showImg) {
                            mView.setImageDrawable(getResources().getDrawable(ImageResId));
                            showImg = true;
                        } else {
                            timer.cancel();
                            showFinish = true;
                            jump();

                        }
                    }
                });
            }
        }, 0, 1500);

        hideVirtualButtons();

        // Only for the channel named here: if another instance already exists, the new intent goes
        // to it and this copy closes; otherwise the SDK is told that this activity was created.
        if (ZSOpenCore.getInstance().getChannelName() != null && ZSOpenCore.getInstance().getChannelName().equals("yingyongbao")) {
            if (mActivity != null && !mActivity.equals(this)) {
                ZSOpenCore.getInstance().onNewIntent(mActivity, getIntent());
                finish();
                // Returning here skips the mActivity update, so the earlier instance stays
                // recorded.
                return;
            } else {
                ZSOpenCore.getInstance().onCreate(this);
            }

        }

        mActivity = this;

    }

    private void jump() {
        // isFinishing stops a splash that is already closing from starting the main activity, such
        // as the duplicate finished in onCreate whose timer still runs.
        if (showFinish && !isFinishing()) {
            // Implicit intent limited to this app's package, so only an activity of this app that
            // declares this action can receive it.
            Intent intent = new Intent("ZSSDK.MAIN");
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent is forwarded to ZSOpenCore, whatever the channel.
        ZSOpenCore.getInstance().onNewIntent(this, intent);
    }
}
