/*
 * Builds the dot image for a LoadingCircle once its ImageView has a size. It removes itself from
 * the layout observer, draws dotCount dots on a bitmap the size of the view, shows that bitmap and
 * sets the frame delay so one turn lasts about a second.
 */
package app.moon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.ViewTreeObserver;

public class LoadingCircleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LoadingCircle circle;

    public LoadingCircleLayoutListener(LoadingCircle circle){
        this.circle = circle;
    }

    @Override
    public void onGlobalLayout() {
        this.circle.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // If either side is zero, only an error is logged and no bitmap is built.
        if(this.circle.imageView.getWidth() != 0 && this.circle.imageView.getHeight() != 0){
            this.circle.circleBitmap = Bitmap.createBitmap(this.circle.imageView.getWidth(), this.circle.imageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.circle.circleBitmap);
            Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setColor(this.circle.dotColor);

            float imageWidth = this.circle.imageView.getWidth();
            float imageHeight = this.circle.imageView.getHeight();

            // The ring radius is 35% of the shorter side: a 200 by 100 view gives 35.
            float circleRadius = Math.min(imageWidth, imageHeight) * 0.7f * 0.5f;
            float dotRadius = (float)(2 * Math.PI * 0.4 * circleRadius / this.circle.dotCount);

            // Draws the dots around the circle with rising alpha
            for(int i = 0;i < this.circle.dotCount;){
                // The first dot is at 90 degrees, which is the right edge because x uses sine;
                // each following dot moves on by 360/dotCount degrees.
                float angle = 90 - (360 * i) / this.circle.dotCount;

                double x = Math.sin((Math.PI * angle)/180) * circleRadius;
                double y = Math.cos(circle.toRadians(angle)) * circleRadius;

                // With 12 dots, alpha rises from 0 at the first dot to 233 at the last.
                dotPaint.setAlpha((i * 255) / circle.dotCount);
                canvas.drawCircle(imageWidth*0.5f + (float)x, imageHeight*0.5f + (float)y, dotRadius, dotPaint);

                i++;
            }

            this.circle.imageView.setImageBitmap(this.circle.circleBitmap);

            // 1000/12 gives 83 ms per frame.
            this.circle.frameDelay = 1000 / this.circle.dotCount;
        }
        else
            Log.e("GVLoadingCircle","ERROR image width and height must be less than zero: width="+this.circle.imageView.getWidth()+", height="+this.circle.imageView.getHeight());

    }
}
