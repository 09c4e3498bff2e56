package com.rendatec.imobs.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.rendatec.imobs.core.databinding.ActivityImobiDrawBinding;

import java.io.ByteArrayOutputStream;

/**
 * Signature and drawing pad for the draw field (request 106). The "name" extra is the field label
 * shown as the title. Done returns the drawing as PNG bytes in the "bitmap" extra with RESULT_OK;
 * reset clears the pad; back returns without a drawing.
 */
public class Imobi_Draw extends AppCompatActivity {

    private DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityImobiDrawBinding binding = ActivityImobiDrawBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String name = getIntent().getStringExtra("name");
        if (name != null)
            binding.titile.setText(name);

        drawView = new DrawView(this);
        drawView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.canvas.addView(drawView);

        binding.fabReset.setOnClickListener(v -> drawView.clear());
        binding.fabBack.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        binding.fabDone.setOnClickListener(v -> done());
    }

    private void done() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawView.getDrawing().compress(Bitmap.CompressFormat.PNG, 100, out);
        Intent data = new Intent();
        data.putExtra("bitmap", out.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Finger strokes in black on a transparent bitmap the size of the view.
     */
    static class DrawView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Bitmap bitmap;
        private Canvas bitmapCanvas;

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    if (bitmapCanvas != null)
                        bitmapCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            if (bitmap != null)
                bitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }

        Bitmap getDrawing() {
            return bitmap;
        }
    }
}
