/*
 * Drives a spinning dot indicator shown in an ImageView. LoadingCircleLayoutListener draws the
 * dots into circleBitmap and sets frameDelay. While spinning is true, rotateTask turns that bitmap
 * one dot further each frame and reposts itself. stop() cancels the task, hides the view and shows
 * the unrotated dots again.
 */
package app.moon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class LoadingCircle {

    public int dotCount = 12;
    public int dotColor = Color.WHITE;
    public int frameDelay = 10;
    public ImageView imageView;
    public Handler handler = new Handler();
    public Bitmap circleBitmap;
    public float rotation = 0.0f;
    public boolean spinning;

    public Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if(spinning){

                if(LoadingCircle.this.circleBitmap != null){
                    // Integer division: 12 dots give a step of 30 degrees, and the angle keeps
                    // growing without wrapping.
                    LoadingCircle.this.rotation = LoadingCircle.this.rotation + 360 / LoadingCircle.this.dotCount;
                    // Each frame rotates the untouched circleBitmap by the total angle rather than
                    // rotating the previous frame again.
                    LoadingCircle.this.imageView.setImageBitmap(LoadingCircle.rotateBitmap(circleBitmap, LoadingCircle.this.rotation));
                }
                handler.postDelayed(rotateTask, frameDelay);

            }
            else
                handler.removeCallbacks(rotateTask);

        }
    };

    /**
     * Rotating by anything other than a multiple of 90 degrees enlarges the bounds. The rotated
     * copy is centred on a canvas the size of the source, using negative offsets and cropping the
     * corners, so the result keeps the source's size.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Put the new bitmap in the center of the old one
        Bitmap combinedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(rotatedBitmap, (source.getWidth() - rotatedBitmap.getWidth()) / 2, (source.getHeight() - rotatedBitmap.getHeight()) / 2, null);
        rotatedBitmap.recycle();
        return combinedBitmap;
    }

    /**
     * A null view is only logged; imageView stays null, so stop() does nothing.
     */
    public LoadingCircle(ImageView imageView){
        if(imageView != null) {
            this.imageView = imageView;

            this.imageView.setAlpha(0.0f);
        }
        else
            Log.e("GVLoadingCircle","ERROR init with null object");
    }

    public void stop(){
        if(this.imageView != null){

            this.handler.removeCallbacks(this.rotateTask);
            spinning = false;

            //Create alpha animation from full alpha to zero alpha, lasting one frame delay
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(frameDelay);

            // The view's own alpha is zero, so it stays hidden once the short fade ends.
            this.imageView.setAlpha(0.0f);
            //Start animation.
            this.imageView.startAnimation(alphaAnimation);

            if(this.circleBitmap != null)
                this.imageView.setImageBitmap(LoadingCircle.rotateBitmap(this.circleBitmap, 0));

        }
    }

    public double toRadians(double degrees){
        return degrees * Math.PI / 180;
    }

}
