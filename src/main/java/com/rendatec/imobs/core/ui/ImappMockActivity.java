/*
 * Hosts a screen that stays invisible until its window is first laid out and then appears with a
 * circular reveal. A static running flag, read through isIsRunning, is true from onCreate until
 * onDestroy. Leaving takes two back presses within five seconds; the second press finishes the
 * activity and broadcasts an action intent.
 */
package com.rendatec.imobs.core.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;

public class ImappMockActivity extends AppCompatActivity {
    static boolean running = false;
    /**
     * Static, so every instance shares the double-press state; the delayed runnable in
     * onBackPressed clears it.
     */
    static boolean backPressedOnce = false;

    public static boolean isIsRunning() {
        return running;
    }

    private void RevealActivity(View view) {

        view.setVisibility(View.VISIBLE);
        // The check is strictly greater than LOLLIPOP; on other API levels the view is shown at
        // once without animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The radius reaches 10% past the longer side, so a view 1920 px tall gives 2112.
            float finalRadius = (float) (Math.max(view.getWidth(), view.getHeight())* 1.1);

            // The centre is (x + width) / 2 by (y + height) / 2; for a decor view at x = 0 that is
            // 1080 wide, the x centre is 540.
            Animator anim = ViewAnimationUtils.createCircularReveal(view, (int) ((view.getX() + view.getWidth()) / 2.0f), (int) ((view.getY() + view.getHeight()) / 2.0f), 0, finalRadius);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
        }
    }
    /**
     * The view argument is never read, which is why onBackPressed can pass null.
     */
    public void CloseiMapp(View view){

        finish();
        Intent intent = new Intent("lmdi.imobi.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
        sendBroadcast(intent);

    }
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            backPressedOnce = false;
            super.onBackPressed();
            CloseiMapp(null);
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_LONG).show();
        // Clears the flag after 5000 ms, so a later single press starts the prompt again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 5 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_imapp_mock);
        Utility.isExternalWindow = true;

        final View decorView = getWindow().getDecorView();
        decorView.setVisibility(View.INVISIBLE);
        // The decor view stays hidden until its first layout because the reveal needs real width
        // and height. The listener removes itself, so the reveal runs only once.
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                decorView.removeOnLayoutChangeListener(this);
                RevealActivity(v);
            }
        });
        setFinishOnTouchOutside(false);

        getActionBar();
        getSupportActionBar();


        running = true;
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Utility.isExternalWindow = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
