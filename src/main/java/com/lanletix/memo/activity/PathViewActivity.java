/*
 * Shows a custom view that strokes the outline of a text string. On each tap it enqueues a request
 * of type Constants.CMD.HEART with an empty body through the shared NetworkClient. onCreate
 * touches NetworkClient.getInstance before any tap, and onDestroy calls quit on it. Inside
 * PathView, start drives setFraction through the "fraction" property to reveal the stroke.
 */
package com.lanletix.memo.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;

public class PathViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PathView pathView = new PathView(this);
        setContentView(pathView);


        NetworkClient.getInstance();

        pathView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Request request = new Request.Builder()
                        .setMessageType(Constants.CMD.HEART)
                        .setMessageBody("")
                        .build();
                NetworkClient.getInstance().enqueueRequest(request);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkClient.getInstance().quit();
    }


    private class PathView extends View {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path;
        float length;

        public PathView(Context context) {
            super(context);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(30);
            paint.setColor(0xff000000);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            path = new Path();
            String text = "sampletext";
            // The glyph outlines of the text, with the baseline starting at (100, 100), become the
            // path, which is stroked rather than filled.
            paint.getTextPath(text, 0, text.length(), 100, 100, path);

            PathMeasure pathMeasure = new PathMeasure(path, false);
            // Measured once here; setFraction reuses this length on every frame.
            length = pathMeasure.getLength();
            Log.i("TAG", "length:" + length);
        }

        public void start() {
            // Animates from 0 to 1 over 3000 ms with acceleration. ObjectAnimator finds the public
            // setFraction by the property name.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "fraction", 0.0f, 1.0f);
            animator.setDuration(3000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        }

        // 由ObjectAnimator通过"fraction"属性调用
        public void setFraction(float faction) {
            // One dash and one gap, each the path length, shifted by the phase. With length 800,
            // fraction 0 gives phase 800 and only gap shows. Fraction 0.25 gives 600, so a quarter
            // of the stroke appears, and fraction 1 gives 0, which draws the whole path.
            DashPathEffect pathEffect = new DashPathEffect(new float[]{length, length}, length - (length * faction));

            paint.setPathEffect(pathEffect);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }
    }
}
