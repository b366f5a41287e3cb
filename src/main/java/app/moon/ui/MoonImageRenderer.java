/*
 * Draws a moon phase picture from a map of strings: it picks a texture by requested size, pads it,
 * adds a glow for large sizes, lays a blurred shadow shaped by the phase angle over it, then
 * rotates the result to the limb angle or flips it for southern latitudes. The bitmap fields are
 * scratch results that each call overwrites, and renderInProgress keeps a nested call from
 * starting a second render. The static context must be set through the constructor first, since
 * preferences, colors and drawables are read from it.
 */
package app.moon.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.Map;

import rich.moonphasecalender.app.R;

public class MoonImageRenderer {
	public static Context context = null;

	public Bitmap moonBitmap;
	public Bitmap outputBitmap;
	public Bitmap rotatedBitmap;
	public Bitmap rotatedMoon;
	public Bitmap shadowBitmap;
	public boolean renderInProgress = false;

	public MoonImageRenderer(Context context) {
		if (context != null) {
			MoonImageRenderer.context = context;
		}
	}

	public static double toRadians(double deg) {
		return deg * Math.PI / 180.0;
	}

	public Bitmap rotateBitmap(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		// Rotating can enlarge the bounding box, so the rotated image is centred on a canvas of
		// the original size; at 180 degrees the sizes match, while at 45 degrees the corners fall
		// outside.
		rotatedMoon = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		rotatedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.drawBitmap(rotatedMoon, (bitmap.getWidth() - rotatedMoon.getWidth()) / 2, (bitmap.getHeight() - rotatedMoon.getHeight()) / 2, null);
		return rotatedBitmap;
	}

	public ImageView renderMoon(Map<String, String> map, ImageView moonImage) {
		if (!renderInProgress) {

			// clear moon
			if (moonImage != null) {
				moonImage.setImageDrawable(null);
			}

			// The first three values must parse as numbers; a missing limbAngleEnable reads as
			// false.
			String sizeStr = map.get("width");
			String phaseAngleStr = map.get("phaseAngle");
			String limbAngleStr = map.get("limbAngle");
			String limbAngleEnableStr = map.get("limbAngleEnable");
			
			// parse values
			int size = Integer.parseInt(sizeStr);
			float phaseAngle = Float.parseFloat(phaseAngleStr);
			float limbAngle = Float.parseFloat(limbAngleStr);
			boolean limbAngleEnabled = Boolean.parseBoolean(limbAngleEnableStr);
			// Set once the values have parsed, so input that throws above leaves later calls free.
			renderInProgress = true;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			double lat = prefs.getFloat("lat", 0);

			int moonImageId = 0;

			// Picks the smallest texture bucket for the size before scaling, e.g. 300 falls in the
			// 136 to 450 range and uses moon150.
			if (size <= 135) {
				moonImageId = R.drawable.moon45;
			} else if (size > 135 && size <= 450) {
				moonImageId = R.drawable.moon150;
			} else if (size > 450 && size <= 600) {
				moonImageId = R.drawable.moon200;
			} else if (size > 600 && size <= 696) {
				moonImageId = R.drawable.moon232;
			} else {
				moonImageId = R.drawable.moon256;
			}

			int tintColor = ContextCompat.getColor(context, R.color.tintColor);
			int backColor = ContextCompat.getColor(context, R.color.backgroundColor);

			moonBitmap = BitmapFactory.decodeResource(context.getResources(), moonImageId).copy(Bitmap.Config.ARGB_8888, true);

			// A size of 0 or less keeps the decoded texture width, which then drives the padding
			// and output size.
			if (size <= 0) {
				size = moonBitmap.getWidth();
			}

			moonBitmap = Bitmap.createScaledBitmap(moonBitmap, size, size, false);

			float moonRadius = moonBitmap.getWidth() * (float) 0.5;
			// Padding is an eighth of the radius on every side, e.g. size 300 gives radius 150,
			// padding 18 and a 336 by 336 output.
			int bitmapPadding = (int) (moonRadius / 8);

			outputBitmap = Bitmap.createBitmap(moonBitmap.getWidth() + (2 * bitmapPadding), moonBitmap.getHeight() + (2 * bitmapPadding), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outputBitmap);

			// add moon border
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			if (moonRadius > 150) {
				borderPaint.setColor(tintColor);
				borderPaint.setAlpha(153);
				borderPaint.setMaskFilter(new BlurMaskFilter(moonRadius * (float) 0.2, BlurMaskFilter.Blur.SOLID));

				canvas.drawCircle(moonRadius + bitmapPadding, moonRadius + bitmapPadding, moonRadius * (float) 0.92, borderPaint);
			}

			// With limb rotation on, only the texture is flipped for the south, so the later limb
			// rotation still orients the shadow; without it the whole picture is flipped at the
			// end.
			if (lat < 0 && limbAngleEnabled) {
				moonBitmap = rotateBitmap(moonBitmap, 180);
			}

			canvas.drawBitmap(moonBitmap, bitmapPadding, bitmapPadding, null);

			// redraw it as shadow
			shadowBitmap = Bitmap.createBitmap(moonBitmap.getWidth() + (2 * bitmapPadding), moonBitmap.getHeight() + (2 * bitmapPadding), Bitmap.Config.ARGB_8888);

			Canvas shadowCanvas = new Canvas(shadowBitmap);

			// apply blur and color to bitmap
			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setColor(backColor);
			// The blur radius scales with |cos(phaseAngle)|, reaching zero at 90 and 270 and its
			// full 0.4 of the padding at 0 and 180.
			shadowPaint.setMaskFilter(new BlurMaskFilter(bitmapPadding * (float) 0.4 * (float) Math.abs(Math.cos(toRadians(phaseAngle))), BlurMaskFilter.Blur.SOLID));

			RectF outerRect = new RectF(bitmapPadding, bitmapPadding, bitmapPadding + 2 * moonRadius, bitmapPadding + 2 * moonRadius);
			// The inner ellipse is full height and centred, with its horizontal edges
			// r·cos(phaseAngle) either side of the centre; at 0 it equals the disc and at 90 it
			// has no width.
			RectF innerRect = new RectF((1.0f - (float) Math.cos(toRadians(phaseAngle))) * moonRadius + bitmapPadding, bitmapPadding, bitmapPadding + moonRadius + (float) Math.cos(toRadians(phaseAngle)) * moonRadius, bitmapPadding + 2 * moonRadius);

			float startAngle = 270;
			Paint innerPaint = shadowPaint;

			Paint erasePaint = new Paint(shadowPaint);
			erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			// Up to 180 the left half-disc is shaded, and beyond it the right half; above 90 and
			// up to 270 the ellipse uses the clearing paint and removes shadow, otherwise it adds
			// shadow. So phase 0 darkens the whole disc and 90 leaves exactly half.
			if (phaseAngle <= 180) {
				shadowCanvas.drawArc(outerRect, 90, 180, true, shadowPaint);

				startAngle = 270;

				if (phaseAngle > 90) {
					innerPaint = erasePaint;
				}
			} else {
				shadowCanvas.drawArc(outerRect, 270, 180, true, shadowPaint);

				if (phaseAngle <= 270) {
					innerPaint = erasePaint;
				} else {
					startAngle = 90;
				}
			}

			shadowCanvas.drawArc(innerRect, startAngle, 360, true, innerPaint);

			// draw shadow on moon image
			Paint shadowLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowLayerPaint.setAlpha(229);
			canvas.drawBitmap(shadowBitmap, 0, 0, shadowLayerPaint);

			// rotate moon to the limb position
			if (limbAngleEnabled) {
				// For example limbAngle 90 gives 180 degrees; phases past 180 add another 180
				// because their shadow was drawn on the opposite half.
				float rotationDeg = 270 - limbAngle;

				if (phaseAngle > 180) {
					rotationDeg += 180;
				}

				outputBitmap = rotateBitmap(outputBitmap, rotationDeg);
			}
			// flip the moon illustration for the southern hemisphere
			else if (lat < 0) {
				outputBitmap = rotateBitmap(outputBitmap, 180);
			}

			if (moonImage != null) {
				moonImage.setImageBitmap(outputBitmap);
			}
			renderInProgress = false;
		}

		return moonImage;
	}

	public ImageView setZodiacIcon(int resID, ImageView imageView) {
		if (imageView == null) {
			return imageView;
		}

		imageView.setImageDrawable(null);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A ZodiacSign preference of 1 switches to the "zodiakpro" drawables, e.g. resID 3 looks
		// up zodiakpro3 instead of zodiak3.
		int zodiacIconSet = prefs.getInt("ZodiacSign", 0);

		String imagePrefix = "zodiak";
		String imageName = String.format(imagePrefix + "%d", resID);

		if (zodiacIconSet == 1) {
			imagePrefix = "zodiakpro";
			imageName = String.format(imagePrefix + "%d", resID);
		}

		Context viewContext = imageView.getContext();
		int id = viewContext.getResources().getIdentifier(imageName, "drawable", viewContext.getPackageName());

		if (id > 0) {
			int tintColor = ContextCompat.getColor(context, R.color.tintColor);
			imageView.setColorFilter(tintColor);

			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int size = params.width;

			moonBitmap = BitmapFactory.decodeResource(context.getResources(), id).copy(Bitmap.Config.ARGB_8888, true);

			// Only enlarges the icon, and only when the layout width is a positive pixel size
			// rather than a match or wrap constant.
			if (size > moonBitmap.getWidth() && size > 0) {
				moonBitmap = Bitmap.createScaledBitmap(moonBitmap, size, size, false);
			}

			imageView.setImageBitmap(moonBitmap);
		}

		return imageView;
	}

	public void setScaledImage(ImageView imageView, int resId) {
		if (imageView == null || resId <= 0) {
			return;
		}

		imageView.setImageDrawable(null);

		Context viewContext = imageView.getContext();

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The layout width is used directly as both bitmap dimensions, so it must be an explicit
		// positive pixel size.
		int size = params.width;

		moonBitmap = BitmapFactory.decodeResource(viewContext.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);
		moonBitmap = Bitmap.createScaledBitmap(moonBitmap, size, size, false);

		imageView.setImageBitmap(moonBitmap);
	}
}
