/*
 * Draws a compass dial for the moon and sun and refreshes it every five seconds while the screen
 * is visible. onResume looks up the views, creates the calculator, renderer and preferences,
 * measures the screen width, then calls redraw. redraw reads positions from MoonCalculator,
 * renders the moon image, paints ticks, labels, rise-to-set arcs, cursors and a compass rose onto
 * a square bitmap, and shows the bitmap after passing it through rotateBitmap. parseValues turns
 * the calculator's "LBAS" text into numbers. onPause removes the pending refresh, which stops the
 * redraw loop.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.moon.ui.LocalizedStrings;
import app.moon.ui.MoonCalculator;
import app.moon.ui.MoonImageRenderer;

/**
 * Lifecycle order matters: onResume must assign the views, moonCalculator, imageRenderer, prefs
 * and screen metrics before redraw runs, because redraw reads all of them without null checks.
 */
public class compassActivity extends AppCompatActivity {
    /**
     * When true, redraw and the pause and resume callbacks write an info line to the log under tag
     * "0".
     */
    public boolean debugLogging = false;

    public LocalizedStrings localizer;
    public MoonCalculator moonCalculator;
    public MoonImageRenderer imageRenderer;

    public SharedPreferences prefs;

    public TextView directionTitle;
    public TextView altitudeTitle;

    public TextView directionValue;
    public TextView altitudeValue;

    public ImageView moonImage;

    public Context appContext;

    public ImageView compassImage;
    /**
     * Scale factor from the display metrics; every stroke width, text size in the sun symbol,
     * cursor radius and arc margin is multiplied by it.
     */
    public float density;
    /**
     * Width in pixels, used as both sides of the square dial bitmap. It stays 0 until onResume
     * measures it, and redraw draws nothing while it is 0.
     */
    public float screenWidth;

    /**
     * Replaced by a new bitmap on every redraw, then again by the result of rotateBitmap before it
     * is shown.
     */
    public Bitmap dialBitmap;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity, and redraw runs there.
     */
    public Handler refreshHandler = new Handler();
    /**
     * One shared Runnable instance, so onPause can cancel it with removeCallbacks.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };

    /**
     * Moon azimuth in degrees, refreshed on each redraw from the "azimuth" entry of the LBAS
     * values.
     */
    public double azimuth;
    /**
     * Moon rise and set azimuths are only updated when both times are positive, so otherwise they
     * keep the previous redraw's values, or 0 before the first update.
     */
    public double moonArcStart;
    public double moonArcEnd;
    /**
     * Sun azimuth and the sun's rise and set azimuths, all in degrees and recomputed on every
     * redraw.
     */
    public double sunAzimuth;
    public double sunArcStart;
    public double sunArcEnd;

    public float cosine(double radians) {
        return (float) Math.cos(radians);
    }

    public float sine(double radians) {
        return (float) Math.sin(radians);
    }

    /**
     * Degrees to radians, for example 45 gives about 0.7854; used with cosine and sine above to
     * place the compass rose points.
     */
    public double toRadians(double degrees) {
        return (degrees * Math.PI / 180.0);
    }

    /**
     * Builds the whole dial from scratch on each call: no drawing state carries over except the
     * arc fields and the scheduled refresh.
     */
    public void redraw() {
        if (debugLogging) {
            Log.i("0", getLocalClassName() + " viewWillDisappear");
        }
        // The next call is queued before any drawing, so each redraw queues exactly one follow-up
        // and the loop repeats every 5000 ms until onPause removes it.
        refreshHandler.postDelayed(refreshTask, 5000);

        // Guards Bitmap.createBitmap, which rejects a zero width, before onResume has measured the
        // screen.
        if (screenWidth > 0) {
            dialBitmap = Bitmap.createBitmap((int) screenWidth, (int) screenWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dialBitmap);

            Paint compassLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            compassLightPaint.setColor(ContextCompat.getColor(appContext, R.color.moonColorLight));
            compassLightPaint.setStrokeWidth(this.density);
            compassLightPaint.setStyle(Paint.Style.STROKE);

            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(ContextCompat.getColor(appContext, R.color.moonColorDark));

            Paint labelRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelRedPaint.setColor(ContextCompat.getColor(appContext, R.color.redColor));

            // The moon data is built for the current moment; its "LBAS" entry holds the position
            // values and its rise and set entries are parsed as millisecond timestamps below.
            Map<String, String> moonData = moonCalculator.buildMoonDays(new Date(), null);
            Map<String, Double> moonPositions = parseValues(moonData.get("LBAS"));

            // Unboxing the Double throws a NullPointerException if the parsed values lack this
            // key; the same holds for sunAzimuth, chiZ and altitude.
            azimuth = moonPositions.get("azimuth");

            sunAzimuth = moonPositions.get("sunAzimuth");

            // The moon is rendered at the ImageView's layout width, so a change to that layout
            // width changes the rendered size.
            int moonSize = moonImage.getLayoutParams().width;
            double phaseAngle = moonCalculator.getMoonElongation(new Date());
            double limbAngle = moonPositions.get("chiZ");

            Boolean limbAngleEnable = prefs.getBoolean("limbAngleEnable", false);

            // The renderer takes every option as a string, so numbers and booleans are converted
            // with toString here.
            Map<String, String> renderOptions = new HashMap<String, String>();
            renderOptions.put("width", Integer.toString(moonSize));
            renderOptions.put("phaseAngle", Double.toString(phaseAngle));
            renderOptions.put("limbAngle", Double.toString(limbAngle));
            renderOptions.put("redMoon", Boolean.toString(false));
            renderOptions.put("limbAngleEnable", Boolean.toString(limbAngleEnable));
            imageRenderer.renderMoon(renderOptions, moonImage);

            // Long.parseLong throws if the stored value is not a plain integer string.
            Date moonRise = new Date(Long.parseLong(moonData.get("moonRise")));
            Date moonSet = new Date(Long.parseLong(moonData.get("moonSet")));
            // A zero or negative time skips the update, and the moon arc is drawn with the older
            // start and end.
            if (moonRise.getTime() > 0 && moonSet.getTime() > 0) {
                Map<String, String> moonRiseData = moonCalculator.buildMoonDays(moonRise, null);
                Map<String, String> moonSetData = moonCalculator.buildMoonDays(moonSet, null);

                moonArcStart = parseValues(moonRiseData.get("LBAS")).get("azimuth");
                moonArcEnd = parseValues(moonSetData.get("LBAS")).get("azimuth");
            }

            // Unlike the moon, the sun's rise and set are used without a positivity check.
            Date sunRise = new Date(Long.parseLong(moonData.get("sunRise")));
            Date sunSet = new Date(Long.parseLong(moonData.get("sunSet")));
            Map<String, String> sunRiseData = moonCalculator.buildMoonDays(sunRise, null);
            Map<String, String> sunSetData = moonCalculator.buildMoonDays(sunSet, null);

            sunArcStart = parseValues(sunRiseData.get("LBAS")).get("sunAzimuth");
            sunArcEnd = parseValues(sunSetData.get("LBAS")).get("sunAzimuth");


            // With a 1080-pixel width, the center is at (540, 540) and the ring radius is 0.65 of
            // 540, which is 351.
            float halfWidth = (float)(screenWidth * 0.5);
            float centerOfCircle = halfWidth;

            float radius = halfWidth * 0.65f;

            Paint sunLinePaint = new Paint();
            sunLinePaint.setColor(ContextCompat.getColor(appContext, R.color.sunColorDark));
            sunLinePaint.setStrokeWidth(this.density * 0.7f);
            sunLinePaint.setStyle(Paint.Style.STROKE);
            // Alpha 153 is 60 percent of 255.
            sunLinePaint.setAlpha(153);

            Paint sunFillPaint = new Paint(sunLinePaint);
            // The sun counts as up only when its azimuth lies strictly between its rise and set
            // azimuths; then the fill gets alpha 229, about 90 percent, otherwise 153.
            if ((sunAzimuth <= sunArcStart) || (sunAzimuth >= sunArcEnd)) {
                sunFillPaint.setAlpha(153);
            }
            else {
                sunFillPaint.setAlpha(229);
            }
            sunFillPaint.setStyle(Paint.Style.FILL);
            sunFillPaint.setTextAlign(Paint.Align.CENTER);
            sunFillPaint.setTextSize(45 * this.density);
            sunFillPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

            canvas.save();
            // Canvas.rotate turns clockwise in degrees around the center, so text and lines drawn
            // straight up end at the sun azimuth measured clockwise from the top.
            canvas.rotate((float)sunAzimuth, centerOfCircle, centerOfCircle);
            // The symbol sits 0.43 of the width above the center, 464.4 px for a 1080 px width,
            // outside the 351 px ring.
            canvas.drawText("\u2600\uFE0E", centerOfCircle, centerOfCircle - 0.43f * screenWidth, sunFillPaint);
            // The sun line runs through the center, 0.4 of the width each way, so it also marks
            // the opposite direction.
            canvas.drawLine(centerOfCircle, centerOfCircle - 0.4f * screenWidth, centerOfCircle, centerOfCircle + 0.4f * screenWidth, sunLinePaint);
            canvas.restore();

            Paint moonLinePaint = new Paint();
            moonLinePaint.setColor(ContextCompat.getColor(appContext, R.color.tintColor));
            moonLinePaint.setStrokeWidth(this.density * 0.7f);
            moonLinePaint.setStyle(Paint.Style.STROKE);
            moonLinePaint.setAlpha(153);

            canvas.save();
            canvas.rotate((float)azimuth, centerOfCircle, centerOfCircle);
            // The moon line reaches 0.46 of the width each way, longer than the sun line, so its
            // ends stick out past the sun symbol's radius.
            canvas.drawLine(centerOfCircle, centerOfCircle - 0.46f * screenWidth, centerOfCircle, centerOfCircle + 0.46f * screenWidth, moonLinePaint);
            canvas.restore();

            // This disc is drawn after the sun and moon lines, so its translucent fill lies over
            // their middle part.
            canvas.drawCircle(centerOfCircle, centerOfCircle, radius, sunFillPaint);

            // tickPaint starts as the very same object as sunFillPaint, not a copy, which is why
            // every change in the loop first copies it.
            Paint tickPaint = sunFillPaint;
            // For radius 351: centerSize is 70.2, longSize about 30.2 and shortSize about 21.1
            // pixels.
            float centerSize = radius * 0.2f;
            float longSize = centerSize * 0.43f;
            float shortSize = centerSize * 0.3f;

            // The loop makes 180 steps. A float stepping by 2 from 0 stays an exact integer value
            // here, so the == tests below match reliably.
            for (float angle = 0; angle < 360; angle += 2) {
                float tickLength = shortSize;
                // The 90-degree offset is applied before the angle goes to moonCalculator's
                // trigonometry helpers for the tick line.
                float tempAngle = angle + 90f;

                // Multiples of 20 get a degree label and the medium tick length.
                if ((angle == 0)||(angle == 20)||(angle == 40)||(angle == 60)||(angle == 80)||(angle == 100)
                        ||(angle == 120)||(angle == 140)||(angle == 160)||(angle == 180)||(angle == 200)||(angle == 220)
                        ||(angle == 240)||(angle == 260)||(angle == 280)||(angle == 300)||(angle == 320)||(angle == 340)) {
                    // The format prints the angle with no decimals, for example 40.0 becomes "40".
                    String azimuthString = String.format("%1.0f", angle);

                    // Each change copies the paint first, so sunFillPaint keeps its own settings. The
                    // copy carries over to later iterations. From the N step at angle 0 onward,
                    // every tick and label uses the tint color and a stroke of one density unit.
                    // Only the "0" label, drawn before that step, keeps the sun color.
                    tickPaint = new Paint(tickPaint);
                    tickPaint.setStyle(Paint.Style.FILL);
                    tickPaint.setTextAlign(Paint.Align.CENTER);
                    tickPaint.setTextSize(centerSize * 0.6f);
                    tickPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                    canvas.save();
                    canvas.rotate(angle, centerOfCircle, centerOfCircle);
                    // Labels sit just outside the ring, at radius plus 0.6 of centerSize, about
                    // 393 px from the center for radius 351.
                    canvas.drawText(azimuthString, centerOfCircle, centerOfCircle - (radius + centerSize * 0.6f), tickPaint);
                    canvas.restore();

                    tickLength = longSize;
                }

                // The remaining multiples of 10 get the longest tick, centerSize, and no label;
                // for example angle 30 gives a 70.2 px tick and angle 40 a 30.2 px one.
                if ((angle == 10.0)||(angle == 30.0)||(angle == 50.0)||(angle == 70.0)||(angle == 90.0)
                        ||(angle == 110.0)||(angle == 130.0)||(angle == 150.0)||(angle == 170.0)||(angle == 190.0)
                        ||(angle == 210.0)||(angle == 230.0)||(angle == 250.0)||(angle == 270.0)||(angle == 290.0)
                        ||(angle == 310.0)||(angle == 330.0)||(angle == 350.0)) {
                    tickLength = centerSize;
                }

                // The four cardinal steps switch the tick color to the tint color and draw a
                // letter inside the ring; 90 and 270 also fall in the longest-tick group above.
                if ((angle == 0)||(angle == 90)||(angle == 180)||(angle == 270)) {
                    String directionString = "";

                    tickPaint = new Paint(tickPaint);
                    tickPaint.setColor(ContextCompat.getColor(appContext, R.color.tintColor));

                    if (angle == 0) {
                        tickPaint = new Paint(tickPaint);
                        // The one-density-unit stroke is set only at angle 0, but the copied paint
                        // keeps it for every later tick.
                        tickPaint.setStrokeWidth(this.density);
                        directionString = "N";
                    }
                    if (angle == 90) directionString = "E";
                    if (angle == 180) directionString = "S";
                    if (angle == 270) directionString = "W";

                    // A separate anti-aliased paint is used for the letters, taking only the
                    // current tick color.
                    Paint directionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    directionPaint.setColor(tickPaint.getColor());
                    directionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    directionPaint.setTextAlign(Paint.Align.CENTER);
                    directionPaint.setTextSize(centerSize * 0.8f);

                    canvas.save();
                    canvas.rotate(angle, centerOfCircle, centerOfCircle);
                    // Letters sit inside the ring at radius minus 1.15 of centerSize, about 270 px
                    // from the center for radius 351.
                    canvas.drawText(directionString, centerOfCircle, centerOfCircle - (radius - centerSize * 1.15f), directionPaint);
                    canvas.restore();
                }

                // Each tick runs outward from the ring by tickLength along the direction given by
                // tempAngle.
                canvas.drawLine((float)(centerOfCircle + radius * moonCalculator.cosine(moonCalculator.toRadians(tempAngle))),
                        (float)(centerOfCircle - radius * moonCalculator.sinRad(moonCalculator.toRadians(tempAngle))),
                        (float)(centerOfCircle + (radius + tickLength) * moonCalculator.cosine(moonCalculator.toRadians(tempAngle))),
                        (float)(centerOfCircle - (radius + tickLength) * moonCalculator.sinRad(moonCalculator.toRadians(tempAngle))),
                        tickPaint);
            }
            // For density 3 the margin is 10.5 px; the moon arc sits 2.1 margins, 22.05 px, inside
            // the ring and the sun arc one margin inside, so the sun arc is the outer one.
            float moonSafeMargin = this.density * 3.5f;
            // Draw moon arc
            Paint moonArcPaint = new Paint(tickPaint);
            // The arc paint is copied from tickPaint as the loop left it, so it carries the tint
            // color; only its style and stroke width change.
            moonArcPaint.setStyle(Paint.Style.STROKE);
            moonArcPaint.setStrokeWidth(this.density * 1.5f);

            RectF oval = new RectF(centerOfCircle - (radius - moonSafeMargin * 2.1f), centerOfCircle - (radius - moonSafeMargin * 2.1f), centerOfCircle + (radius - moonSafeMargin * 2.1f), centerOfCircle + (radius - moonSafeMargin * 2.1f));
            Paint moonCursorPaint = new Paint(moonArcPaint);
            moonCursorPaint.setStyle(Paint.Style.FILL);

            // Same strictly-between test as for the sun: outside the rise-set window the moon
            // image is dimmed to 0.6 and no cursor dot is drawn.
            if ((azimuth <= moonArcStart) || (azimuth >= moonArcEnd)) {
                moonCursorPaint.setAlpha(153);
                moonImage.setAlpha(0.6f);
            }
            else {
                moonImage.setAlpha(1.0f);
                // The dot of radius 2.5 density units is placed on the moon arc's circle at the
                // moon azimuth, offset by 90 degrees.
                canvas.drawCircle(centerOfCircle + (float)((radius - moonSafeMargin * 2.1f) * moonCalculator.cosine(moonCalculator.toRadians(azimuth - 90.0))),
                        centerOfCircle + (float)((radius - moonSafeMargin * 2.1f) * moonCalculator.sinRad(moonCalculator.toRadians(azimuth - 90.0))),
                        this.density * 2.5f, moonCursorPaint);
            }

            // drawArc measures angles clockwise from three o'clock, so 90 is subtracted to put
            // azimuth 0 at the top; a rise at 100 and set at 260 starts at 10 and sweeps 160
            // degrees.
            canvas.drawArc(oval, (float)(moonArcStart - 90.0), (float)(moonArcEnd - moonArcStart), false, moonArcPaint);

            // Draw sun arc
            Paint sunArcPaint = new Paint();
            // The sun arc paint is built from scratch with alpha 229, lowered to 153 below when
            // the sun is outside its window.
            sunArcPaint.setColor(ContextCompat.getColor(appContext, R.color.sunColorDark));
            sunArcPaint.setStyle(Paint.Style.STROKE);
            sunArcPaint.setStrokeWidth(this.density * 1.5f);
            sunArcPaint.setAlpha(229);

            // This oval is one margin inside the ring, 340.5 px in radius for radius 351 and
            // density 3.
            oval = new RectF(centerOfCircle - (radius - moonSafeMargin), centerOfCircle - (radius - moonSafeMargin), centerOfCircle + (radius - moonSafeMargin), centerOfCircle + (radius - moonSafeMargin));

            Paint sunCursorPaint = new Paint(sunArcPaint);
            sunCursorPaint.setStyle(Paint.Style.FILL);

            // Inside the window the arc keeps alpha 229 and a cursor dot marks the current sun
            // azimuth; outside, only the arc is dimmed and no dot is drawn.
            if ((sunAzimuth <= sunArcStart) || (sunAzimuth >= sunArcEnd)) {
                sunArcPaint.setAlpha(153);
            }
            else {
                sunCursorPaint.setAlpha(229);
                canvas.drawCircle(centerOfCircle + (float)((radius - moonSafeMargin) * moonCalculator.cosine(moonCalculator.toRadians(sunAzimuth - 90.0))),
                        centerOfCircle + (float)((radius - moonSafeMargin) * moonCalculator.sinRad(moonCalculator.toRadians(sunAzimuth - 90.0))),
                        this.density * 2.5f, sunCursorPaint);
            }

            // Uses the same 90-degree shift and end-minus-start sweep as the moon arc.
            canvas.drawArc(oval, (float)(sunArcStart - 90.0), (float)(sunArcEnd - sunArcStart), false, sunArcPaint);


            // The rose's long points reach 0.7 of the ring radius and its inner corners a quarter
            // of that, about 245.7 and 61.4 px for radius 351.
            float innerRadius = radius * 0.7f;
            float shortRadius = innerRadius * 0.25f;
            Paint rosePaint = new Paint();
            rosePaint.setColor(ContextCompat.getColor(appContext, R.color.sectionBorder));
            rosePaint.setStrokeWidth(this.density);
            rosePaint.setStyle(Paint.Style.STROKE);
            rosePaint.setAlpha(102);

            // These eight lines form a four-pointed star, alternating between long points at 0,
            // 90, 180 and 270 degrees and inner corners at 45, 135, 225 and 315, using y = center
            // minus r times sine so 90 degrees is straight up.
            canvas.drawLine(centerOfCircle + innerRadius, centerOfCircle - innerRadius * this.sine(toRadians(0)), centerOfCircle + shortRadius * this.cosine(toRadians(45)), centerOfCircle - shortRadius * this.sine(toRadians(45)), rosePaint);
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(45)), centerOfCircle - shortRadius * this.sine(toRadians(45)), centerOfCircle + innerRadius * this.cosine(toRadians(90)), centerOfCircle - innerRadius * this.sine(toRadians(90)), rosePaint);
            canvas.drawLine(centerOfCircle + innerRadius * this.cosine(toRadians(90)), centerOfCircle - innerRadius * this.sine(toRadians(90)), centerOfCircle + shortRadius * this.cosine(toRadians(135)), centerOfCircle - shortRadius * this.sine(toRadians(135)), rosePaint);
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(135)), centerOfCircle - shortRadius * this.sine(toRadians(135)), centerOfCircle + innerRadius * this.cosine(toRadians(180)), centerOfCircle - innerRadius * this.sine(toRadians(180)), rosePaint);
            canvas.drawLine(centerOfCircle + innerRadius * this.cosine(toRadians(180)), centerOfCircle - innerRadius * this.sine(toRadians(180)), centerOfCircle + shortRadius * this.cosine(toRadians(225)), centerOfCircle - shortRadius * this.sine(toRadians(225)), rosePaint);
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(225)), centerOfCircle - shortRadius * this.sine(toRadians(225)), centerOfCircle + innerRadius * this.cosine(toRadians(270)), centerOfCircle - innerRadius * this.sine(toRadians(270)), rosePaint);
            canvas.drawLine(centerOfCircle + innerRadius * this.cosine(toRadians(270)), centerOfCircle - innerRadius * this.sine(toRadians(270)), centerOfCircle + shortRadius * this.cosine(toRadians(315)), centerOfCircle - shortRadius * this.sine(toRadians(315)), rosePaint);
            // The 360-degree end meets the 0-degree start point, which closes the star outline.
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(315)), centerOfCircle - shortRadius * this.sine(toRadians(315)), centerOfCircle + innerRadius * this.cosine(toRadians(360)), centerOfCircle - innerRadius * this.sine(toRadians(360)), rosePaint);

            // Two full lines cross the center between opposite long points, and the next two join
            // opposite inner corners.
            canvas.drawLine(centerOfCircle + innerRadius * this.cosine(toRadians(0)), centerOfCircle - innerRadius * this.sine(toRadians(0)), centerOfCircle + innerRadius * this.cosine(toRadians(180)), centerOfCircle - innerRadius * this.sine(toRadians(180)), rosePaint);
            canvas.drawLine(centerOfCircle + innerRadius * this.cosine(toRadians(90)), centerOfCircle - innerRadius * this.sine(toRadians(90)), centerOfCircle + innerRadius * this.cosine(toRadians(270)), centerOfCircle - innerRadius * this.sine(toRadians(270)), rosePaint);
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(45)), centerOfCircle - shortRadius * this.sine(toRadians(45)), centerOfCircle + shortRadius * this.cosine(toRadians(225)), centerOfCircle - shortRadius * this.sine(toRadians(225)), rosePaint);
            canvas.drawLine(centerOfCircle + shortRadius * this.cosine(toRadians(135)), centerOfCircle - shortRadius * this.sine(toRadians(135)), centerOfCircle + shortRadius * this.cosine(toRadians(315)), centerOfCircle - shortRadius * this.sine(toRadians(315)), rosePaint);

            Paint roseShadePaint = new Paint();
            roseShadePaint.setColor(ContextCompat.getColor(appContext, R.color.sectionBorder));
            roseShadePaint.setStrokeWidth(this.density);
            roseShadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            roseShadePaint.setAlpha(102);

            // Each filled triangle joins the center, a long point and the next inner corner 45
            // degrees on, shading one half of each of the four points.
            Path triPath = new Path();
            triPath.moveTo(centerOfCircle, centerOfCircle - (0));
            triPath.lineTo(centerOfCircle + innerRadius * this.cosine(toRadians(0)), centerOfCircle - innerRadius * this.sine(toRadians(0)));
            triPath.lineTo(centerOfCircle + shortRadius * this.cosine(toRadians(45)), centerOfCircle - shortRadius * this.sine(toRadians(45)));
            triPath.lineTo(centerOfCircle, centerOfCircle - (0));
            triPath.close();
            canvas.drawPath(triPath, roseShadePaint);

            triPath = new Path();
            triPath.moveTo(centerOfCircle, centerOfCircle - (0));
            triPath.lineTo(centerOfCircle + innerRadius * this.cosine(toRadians(90)), centerOfCircle - innerRadius * this.sine(toRadians(90)));
            triPath.lineTo(centerOfCircle + shortRadius * this.cosine(toRadians(135)), centerOfCircle - shortRadius * this.sine(toRadians(135)));
            triPath.lineTo(centerOfCircle, centerOfCircle - (0));
            triPath.close();
            canvas.drawPath(triPath, roseShadePaint);

            triPath = new Path();
            triPath.moveTo(centerOfCircle, centerOfCircle - (0));
            triPath.lineTo(centerOfCircle + innerRadius * this.cosine(toRadians(180)), centerOfCircle - innerRadius * this.sine(toRadians(180)));
            triPath.lineTo(centerOfCircle + shortRadius * this.cosine(toRadians(225)), centerOfCircle - shortRadius * this.sine(toRadians(225)));
            triPath.lineTo(centerOfCircle, centerOfCircle - (0));
            triPath.close();
            canvas.drawPath(triPath, roseShadePaint);

            triPath = new Path();
            triPath.moveTo(centerOfCircle, centerOfCircle - (0));
            triPath.lineTo(centerOfCircle + innerRadius * this.cosine(toRadians(270)), centerOfCircle - innerRadius * this.sine(toRadians(270)));
            triPath.lineTo(centerOfCircle + shortRadius * this.cosine(toRadians(315)), centerOfCircle - shortRadius * this.sine(toRadians(315)));
            triPath.lineTo(centerOfCircle, centerOfCircle - (0));
            triPath.close();
            canvas.drawPath(triPath, roseShadePaint);

            // The finished dial is passed to rotateBitmap with the negated moon azimuth, and that
            // result is what the compass ImageView shows.
            dialBitmap = imageRenderer.rotateBitmap(dialBitmap, (float)-azimuth);
            compassImage.setImageBitmap(dialBitmap);

            // Both readouts use one decimal and a degree sign, for example 123.456 becomes
            // "123.5°", formatted in the default locale.
            directionValue.setText(String.format("%1.1f\u00B0", azimuth));
            altitudeValue.setText(String.format("%1.1f\u00B0", moonPositions.get("altitude")));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-in-left, slide-out-right transition is applied after the activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Expects text like "{azimuth=123.4, altitude=5.6}": the first and last characters are
     * dropped, each ", " becomes a line break, and Properties reads the key=value lines. A null or
     * one-character input throws, and a non-numeric value makes Double.valueOf throw
     * NumberFormatException.
     */
    public Map<String, Double> parseValues(String values) {
        Properties props = new Properties();
        String propertyLines = values.substring(1, values.length()-1).replace(", ", "\n");

        try {
            // Reading from a StringReader does not touch any file or stream, so the catch below
            // only prints a trace.
            props.load(new StringReader(propertyLines));
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        Map<String, Double> parsed = new HashMap<String, Double>();
        // With duplicate keys, Properties keeps the last one; for example "{a=1.5, b=-2}" yields
        // a=1.5 and b=-2.0.
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            parsed.put((String)entry.getKey(), Double.valueOf(((String)entry.getValue())));
        }
        return parsed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);


        this.appContext = getApplicationContext();
        this.localizer = new LocalizedStrings(this.appContext);

        // Create back button
        ActionBar actionBar = getSupportActionBar();
        // Disable the default and enable the custom
        actionBar.setDisplayShowHomeEnabled(false);
        // The default home icon and title are hidden so the inflated nav_back view is the only
        // content of the action bar.
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflate your custom layout
        final View navBackView = LayoutInflater.from(this)
                .inflate(R.layout.nav_back, null);
        // Set up your ActionBar
        actionBar.setCustomView(navBackView);
        actionBar.setDisplayShowCustomEnabled(true);
        final Toolbar parent = (Toolbar) navBackView.getParent();
        // The custom view's parent is cast to Toolbar and its insets set to zero so the back bar
        // spans the full width.
        parent.setContentInsetsAbsolute(0, 0);

        // Let's adjust the title
        final TextView titleView = navBackView.findViewById(R.id.titleView);
        titleView.setText(localizer.getLocalizedString("MoonCompass"));

        navBackView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The back action fires on the initial press, not on release: the icon is made
                // fully opaque, the background fades from the tint color to the nav background
                // over 140 ms, and then onBackPressed runs.
                if( event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v != null) {
                        v.findViewById(R.id.imageBack).setAlpha(1.f);
                        View frameBackView = v.findViewById(R.id.frameBack);
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{ContextCompat.getDrawable(appContext, R.color.tintColor), ContextCompat.getDrawable(appContext, R.color.navBackgroundColor)});
                        frameBackView.setBackgroundDrawable(transition);
                        transition.startTransition(140);
                    }
                    onBackPressed();
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (debugLogging) Log.i("0", this.getLocalClassName() + " viewWillDisappear");

        // Cancels the queued refresh so the five-second redraw loop stops while the activity is
        // not in the foreground.
        refreshHandler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (debugLogging) Log.i("0", this.getLocalClassName() + " viewWillAppear");

        this.directionTitle = findViewById( R.id.textViewDirectionTitle );
        this.altitudeTitle = findViewById( R.id.textViewAltitudeTitle );
        this.directionValue = findViewById( R.id.textViewDirectionValue );
        this.altitudeValue = findViewById( R.id.textViewAltitudeValue );
        this.moonImage = findViewById( R.id.imageViewMoon );
        this.compassImage = findViewById( R.id.imageViewCompass );
        this.moonCalculator = new MoonCalculator(this.appContext);
        this.imageRenderer = new MoonImageRenderer(this.appContext);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);

        this.directionTitle.setText(String.format("%s:", this.localizer.getLocalizedString("Azimuth")));
        this.altitudeTitle.setText(String.format("%s:", this.localizer.getLocalizedString("Altitude")));

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Density comes from the resources, while the width comes from the default display's
        // metrics in pixels.
        this.density = getResources().getDisplayMetrics().density;
        screenWidth = outMetrics.widthPixels;

        // Draws at once and, through redraw's own postDelayed, restarts the refresh loop that
        // onPause stopped.
        redraw();
    }
}
