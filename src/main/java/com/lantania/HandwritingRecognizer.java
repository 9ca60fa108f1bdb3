package com.lantania;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;

import com.symerex.hw.WWHandWrite;

import java.io.InputStream;

/**
 * Collects the handwriting coordinates (strokes), draws the trail and passes the
 * strokes to the WWHandWrite engine for recognition. Also manages the settings
 * related to the handwriting input.
 */
public final class HandwritingRecognizer {
	    int penColor = 1;
	    int variant = 1;
	    int penSize = 2;
	    int sensitivity = 0;
	    /**
	     * These are static, so all instances share the stroke buffer, count and results.
	     * Constructing a second recognizer resets them.
	     */
	    private static int pointCount;
        private static short[] strokeData;
        public static char[] resultChars;
        private float lastX;
        private float lastY;

	    public static int fontSize;
	    public Paint paint;
	    public Paint hintPaint;
	    public Path path;
	    private static Context appContext;
	    WWHandWrite recognizer;
	    String colorPref;
	    String mgdPref;
	    String bigPref;
	    int xDpiFactor = 1;
	    int yDpiFactor = 1;
	    public HandwritingRecognizer(Context context, int var) {
		    variant = var;
		    appContext = context;
		    fontSize = appContext.getResources().getDimensionPixelSize(R.dimen.font_size);
		    path = new Path();
		    paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                // This runs before the DPI factors are computed below, so the stroke width is set
                // again once they are known.
                loadSettings();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
            hintPaint = new Paint(1);
            hintPaint.setColor(Color.RED);
            hintPaint.setTextSize(fontSize);
            hintPaint.setTextAlign(Paint.Align.LEFT);
		    byte[] dataBuffer =  loadAsset(appContext.getAssets(), "hwdata.bin");
		    if(dataBuffer != null) {
			    // Variant 1 loads the jianti library, and any other value loads the fanti one.
			    if(variant == 1){
				    recognizer = new WWHandWrite();
				    WWHandWrite.loadlibjianti();
				    // The buffers are created only when the asset loaded and hwInit returns 0.
				    if (WWHandWrite.hwInit(dataBuffer, 0) == 0) {
				        resultChars = new char[256];
                        // Values are stored as x,y pairs. pointCount stays even and never exceeds
                        // 1022, so slots 1022 and 1023 stay free for the end marker that
                        // finishStroke() appends.
                        strokeData = new short[1024];
                        pointCount = 0;
				    }
			    } else{
				    recognizer = new WWHandWrite();
				    WWHandWrite.loadlibfanti();
				    if (WWHandWrite.hwInit(dataBuffer, 0) == 0) {
				        resultChars = new char[256];
                        strokeData = new short[1024];
                        pointCount = 0;
				    }
			    }
		    }
		    // This is integer division: 320 dpi gives 2, 240 gives 2, and anything below 120 gives
		    // 0.
		    xDpiFactor = (int)appContext.getResources().getDisplayMetrics().xdpi / 120;
		    yDpiFactor = (int)appContext.getResources().getDisplayMetrics().ydpi / 120;
		    paint.setStrokeWidth(penSize * 2 * xDpiFactor);
	    }
	    /**
	     * Helper function that loads binary files from the assets directory.
	     *
	     * @param am the asset manager that will be used to locate the file specified in
	     *            <code>filename</code>
	     * @param filename the name of the file to locate
	     * @return a byte array of the file content, or <code>null</code> if the file
	     *         could not be read from the asset directory
	     */
	    private static byte[] loadAsset(AssetManager am, String filename) {
	        byte[] buffer = null;
            int available = 0;
	        try {
	            InputStream inputstream = am.open(filename);

	            if (inputstream != null) {
	                available = inputstream.available();
	                // An empty asset returns null.
	                if (available > 0) {
	                    buffer = new byte[available];
	                    if (inputstream.read(buffer, 0, buffer.length) != -1) {
	                        inputstream.close();
	                        return buffer;
	                    }
	                }
	            }
	        }
	        catch (Exception exception) {
	            return null;
	        }
	        return null;
	    }
	    /**
	     * Update the handwriting writing color and trail width according to the user
	     * setting.
	     */
	    public final void loadSettings() {
	        Resources resources = appContext.getResources();
	        // The current field values serve as defaults. Stored values are strings, and a
	        // non-numeric one makes parseInt throw.
	        colorPref = PreferenceManager
	                .getDefaultSharedPreferences(appContext).getString(
	                        "G_HANDWRITE_COLOR", (new StringBuilder(String.valueOf(penColor)))
	                                .toString());
	        penColor = Integer.parseInt(colorPref);

	        bigPref = PreferenceManager
	                .getDefaultSharedPreferences(appContext).getString(
	                        "G_HANDWRITE_BIG", (new StringBuilder(String.valueOf(penSize)))
	                                .toString());
	        penSize = Integer.parseInt(bigPref);

	        mgdPref = PreferenceManager
	                .getDefaultSharedPreferences(appContext).getString(
	                        "G_HANDWRITE_MGD", (new StringBuilder(String.valueOf(sensitivity)))
	                                .toString());
	        sensitivity= Integer.parseInt(mgdPref);

	        // A penColor outside 1 to 4 leaves the paint colour unchanged.
	        if (penColor == 1)
	            paint.setColor(resources.getColor(R.color.handwrite1));
	        else if (penColor == 2)
	            paint
	                    .setColor(resources.getColor(R.color.handwrite2));
	        else if (penColor == 3)
	            paint
	                    .setColor(resources.getColor(R.color.handwrite3));
	        else if (penColor == 4)
	            paint
	                    .setColor(resources.getColor(R.color.handwrite4));
	        // For example, penSize 2 at a DPI factor of 2 gives a width of 8.
	        paint.setStrokeWidth(penSize * 2 * xDpiFactor);
	    }
	    /**
	     * Move the "pen" to the initial position given by <code>(initX,initY)</code>.
	     *
	     * @param initX the X coordinate of the initial position of the pen.
	     * @param initY the Y coordinate of the initial position of the pen.
	     */
	    public final void startStroke(float initX, float initY) {
	        path.moveTo(initX, initY);
	        lastX = initX;
	        lastY = initY;
	        // Once 1022 values are stored, further points are still drawn but not recorded.
	        if (pointCount < 1022) {
	            strokeData[pointCount++] = (short)initX;
	            strokeData[pointCount++] = (short)initY;
	        }
	    }
	    /**
	     * Extend the trail with a quadratic curve towards the new position given by
	     * <code>(nextX, nextY)</code> and record the new position in the handwriting
	     * data.
	     *
	     * @param nextX the X coordinate of the new position where the pen should move
	     *            to.
	     * @param nextY the Y coordinate of the new position where the pen should move
	     *            to.
	     */
	    public final void moveStroke(float nextX, float nextY) {
	        if (pointCount < 1022) {
	            float dx = Math.abs(nextX - lastX);
	            float dy = Math.abs(nextY - lastY);
	            // A move smaller than one DPI factor on both axes neither extends the curve nor
	            // updates the last point, but it is still recorded.
	            if (dx >= 1.0F * xDpiFactor || dy >= 1.0F * yDpiFactor) {
	                // Each segment ends at the midpoint, with the previous point as control. Going
	                // from (10,10) to (20,30), the curve ends at (15,20).
	                path.quadTo(lastX, lastY, (nextX + lastX) / 2, (lastY + nextY) / 2);
	                lastX = nextX;
	                lastY = nextY;
	            }
	            else {
	                path.moveTo(nextX, nextY);
	            }
	            strokeData[pointCount++] = (short)nextX;
	            strokeData[pointCount++] = (short)nextY;
	        }
	    }
	    /**
	     * Check whether the recorded points moved far enough from the first point: with
	     * more than 20 values recorded, the last point or the middle point must lie
	     * further from the first point than the distance given by the sensitivity
	     * setting.
	     *
	     * @return <code>true</code> if the pen moved far enough, <code>false</code>
	     *         otherwise.
	     */
	    public final boolean hasMovedEnough() {
	        boolean flag = true;
	        // The check runs only with more than 20 stored values, meaning over 10 points.
	        // Otherwise it returns false.
	        switch (pointCount > 20 ? 0 : 2) {
	        case 0:
	            // Sensitivity 0 gives 10 and sensitivity 2 gives 30. Each axis scales this by its
	            // DPI factor.
	            int distance = sensitivity * 10 + 10;
	            if (Math.abs(strokeData[pointCount - 1] - strokeData[1]) > yDpiFactor * distance
	                    || Math.abs(strokeData[pointCount - 2]
	                            - strokeData[0]) > xDpiFactor * distance
	                    || Math.abs(strokeData[(pointCount / 4) * 2 + 1]
	                            - strokeData[1]) > yDpiFactor * distance
	                    || Math.abs(strokeData[(pointCount / 4) * 2]
	                            - strokeData[0]) > distance * xDpiFactor)
	                return flag;
	            break;
	        default:
	            break;
	        }
	        return false;
	    }
	    /**
	     * Close the current stroke and let the handwriting recognition engine
	     * recognize all recorded strokes into <code>resultChars</code>.
	     */
	    public final void finishStroke() {
	        path.lineTo(lastX, lastY);
	        if (pointCount < 1022) {
	            // (-1, 0) marks the end of one stroke.
	            strokeData[pointCount++] = -1;
	            strokeData[pointCount++] = 0;
	        }
	        int count = pointCount;
	        short[] points = (short[]) strokeData.clone();
	        // (-1, -1) marks the end of the stroke data
	        points[count] = -1;
	        points[count + 1] = -1;
	        WWHandWrite.hwRecognize(points, resultChars, 10, 0xffff);
	    }
	    /**
	     * Clear all existing recognition results and handwriting data.
	     */
	    public final void reset() {
	        pointCount = 0;
	        // This makes a fresh array, so any reference taken to the old results keeps them.
	        resultChars = new char[256];
	        path.reset(); // reset the path that draws the trail
	    }
	}
