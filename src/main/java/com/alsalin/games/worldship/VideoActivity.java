/*
 * Plays a full-screen video whose URI comes from the launching intent, with a tap-to-skip image in
 * the top-right corner. Both the skip tap and the end of playback call finish. finish clears the
 * static instance, stops playback and drops the view.
 */
package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.oasgames.android.mcobde1.R;

public class VideoActivity extends Activity implements OnCompletionListener
{
    /**
     * Set in onCreate and cleared in finish.
     */
    public static VideoActivity instance = null;
    private VideoView view = null;

    @SuppressLint("ResourceType")
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        this.instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        view = new VideoView(this);
        view.setOnCompletionListener(this);

        // The launching intent must carry extras containing a "url" string.
        String url = getIntent().getExtras().getString("url");
        view.setVideoURI(Uri.parse(url));

        String skip = getIntent().getExtras().getString("skip");

        view.start();

        RelativeLayout layout = new RelativeLayout(this.getBaseContext());

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                ,ViewGroup.LayoutParams.WRAP_CONTENT);

        // Aligning to the parent's right edge puts the skip image in the top-right corner, since
        // no vertical rule is added.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageView iv = new ImageView(this.getBaseContext());
        iv.setImageDrawable(getResources().getDrawable(R.raw.skip_btn));
        iv.setClickable(true);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VideoActivity.this.finish();
            }
        });

        // Scaling uses the view's default centre pivot. The setX and setY calls run before layout,
        // when left and top are still 0, so they act as a 10 px shift left and up from the
        // laid-out spot.
        iv.setScaleX(0.6f);
        iv.setScaleY(0.6f);
        iv.setX(-10);
        iv.setY(-10);


        layout.addView(view);

        layout.addView(iv, param);

        setContentView(layout);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public void finish()
    {

        // Both the skip tap and completion can call finish. After the first call, view is null, so
        // a second call only reaches super.finish.
        this.instance = null;

        if (view != null) {
            view.stopPlayback();
            view.clearFocus();

            view = null;
        }

        super.finish();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
