/*
 * Collects handwriting strokes into an Android Path for drawing and into a shared array of x,y
 * shorts that the native recognizer reads. The constructor loads preferences, creates the paints,
 * loads the hwdata.bin asset into the simplified or traditional library and sizes the stroke
 * thresholds from screen dpi. The calls go startStroke, then addPoint for each move, then
 * finishStroke, which closes the stroke and has the recognizer fill candidates; clear resets
 * everything for a new character. points, pointCount, candidates and appContext are static, so all
 * instances share them and the latest constructor call replaces them.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;

import com.symerex.hw.WWHandWrite;

import java.io.InputStream;

public final class HandwriteView {
    public static int fontSize;
    /**
     * Filled by hwRecognize in finishStroke and replaced by a fresh 256-char array in clear.
     */
    public static char[] candidates;
    private static Context appContext;
    /**
     * Stroke coordinates stored as alternating x and y values truncated to short. The 1024 slots
     * are allocated only when hwInit returns 0.
     */
    private static short[] points;
    private static int pointCount;
    int colorIndex = 1;
    int strokeSize = 2;
    int mgdLevel = 0;
    int xDensityScale = 1;
    int yDensityScale = 1;
    public Path path;
    public Paint strokePaint;
    public Paint hintPaint;
    WWHandWrite engine;
    int variant = 1;
    String colorPref;
    String bigPref;
    String mgdPref;

    private float lastX;
    private float lastY;

    public HandwriteView(Context context, int requestedVariant) {
        variant = requestedVariant;
        appContext = context;

        fontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size);

        path = new Path();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        // Runs before the scales below are computed; the stroke width is set again once they
        // are known.
        reloadPreferences();

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(Color.RED);
        hintPaint.setTextSize(fontSize);
        hintPaint.setTextAlign(Paint.Align.LEFT);

        byte[] libData = readAsset(appContext.getAssets(), "hwdata.bin");

        if (null != libData) {
            if (variant == 1) {// 简体字
                engine = new WWHandWrite();
                WWHandWrite.loadlibjianti();
                int result = WWHandWrite.hwInit(libData, 0);
                if (result == 0) {
                    candidates = new char[256];
                    points = new short[1024];
                    pointCount = 0;
                }
            } else {// 繁体字
                engine = new WWHandWrite();
                WWHandWrite.loadlibfanti();
                int result = WWHandWrite.hwInit(libData, 0);
                if (result == 0) {
                    candidates = new char[256];
                    points = new short[1024];
                    pointCount = 0;
                }
            }
        }

        // 目前最简单的适配：按 dpi 估算缩放比例
        int xScale = (int) appContext.getResources().getDisplayMetrics().xdpi;
        // Integer division by 120: a 320 dpi screen gives 2, and a screen below 120 dpi gives 0,
        // which also makes the stroke width and movement thresholds 0.
        xDensityScale = xScale / 120;
        int yScale = (int) appContext.getResources().getDisplayMetrics().ydpi;
        yDensityScale = yScale / 120;
        // The width is strokeSize times 2 times the scale; for example, 2 × 2 × 2 gives 8 pixels.
        strokePaint.setStrokeWidth(strokeSize * 2 * xDensityScale);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. Returns null when
     * the asset cannot be opened, is empty or the read returns -1, and the constructor then skips
     * engine setup.
     */
    private static byte[] readAsset(AssetManager am, String szfileName) {
        byte[] data = null;

        try {
            InputStream is;
            is = am.open(szfileName);
            if (is != null) {

                int size = is.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    if (is.read(buffer, 0, size) != -1) {
                        is.close();
                        data = buffer;
                    }
                }
            }
        } catch (Exception ex) {
            // 读取失败时返回 null
        }
        return data;
    }

    /**
     * Preferences are stored as strings, and each default is the field's current value, so a
     * missing key keeps that value; a non-numeric value makes parseInt throw. A color index
     * outside 1 to 4 leaves the paint color unchanged.
     */
    public final void reloadPreferences() {
        Resources res = appContext.getResources();
        colorPref = PreferenceManager.getDefaultSharedPreferences(appContext).getString("G_HANDWRITE_COLOR", new StringBuilder(String.valueOf(colorIndex)).toString());
        colorIndex = Integer.parseInt(colorPref);
        bigPref = PreferenceManager.getDefaultSharedPreferences(appContext).getString("G_HANDWRITE_BIG", new StringBuilder(String.valueOf(strokeSize)).toString());
        strokeSize = Integer.parseInt(bigPref);
        mgdPref = PreferenceManager.getDefaultSharedPreferences(appContext).getString("G_HANDWRITE_MGD", new StringBuilder(String.valueOf(mgdLevel)).toString());
        mgdLevel = Integer.parseInt(mgdPref);
        if (colorIndex == 1) {
            strokePaint.setColor(res.getColor((R.color.handwrite1)));
        } else if (colorIndex == 2) {
            strokePaint.setColor(res.getColor((R.color.handwrite2)));
        } else if (colorIndex == 3) {
            strokePaint.setColor(res.getColor((R.color.handwrite3)));
        } else if (colorIndex == 4) {
            strokePaint.setColor(res.getColor((R.color.handwrite4)));
        }

        strokePaint.setStrokeWidth(strokeSize * 2 * xDensityScale);
    }

    public final void startStroke(float f, float f1) {
        path.moveTo(f, f1);
        lastX = f;
        lastY = f1;
        // Recording stops at 1022, so pointCount never exceeds 1022 and the last two slots of the
        // 1024 array stay free for the pair finishStroke writes into its copy.
        if (pointCount < 1022) {
            points[pointCount++] = (short) (int) f;
            points[pointCount++] = (short) (int) f1;
        }
    }

    public final void addPoint(float x, float y) {
        if (pointCount < 1022) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // A move of at least one scale unit on either axis extends the path with a quadratic
            // curve ending at the midpoint of the last and new points, which smooths corners.
            // Smaller moves only reposition the pen and keep lastX and lastY, but the point is
            // still recorded for recognition.
            if (dx >= 1.0f * xDensityScale || dy >= 1.0f * yDensityScale) {
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            } else {
                path.moveTo(x, y);
            }
            points[pointCount++] = (short) (int) x;
            points[pointCount++] = (short) (int) y;
        }
    }

    public final boolean hasEnoughStroke() {
    	boolean isEnough = false;
    	// More than 20 values means at least 11 points. (pointCount / 4) * 2 picks an even x index
    	// near the middle: with 40 values it is 20, the 11th point.
    	if (pointCount > 20) {
            // The threshold is 10 plus 10 per mgdLevel, scaled per axis. At level 1 and scale 2,
            // the end point or middle point must lie over 40 pixels from the first point on x or
            // y.
            int size = 10 + mgdLevel * 10;
            // 笔迹的终点或中点相对起点的偏移超过阈值时才算足够
            if (Math.abs(points[pointCount - 1] - points[1]) > size * yDensityScale || //
                    Math.abs(points[pointCount - 2] - points[0]) > size * xDensityScale || //
                    Math.abs(points[(pointCount / 4) * 2 + 1] - points[1]) > size * yDensityScale || //
                    Math.abs(points[(pointCount / 4) * 2] - points[0]) > size * xDensityScale) {
            	isEnough = true;
            }
        }
    	return isEnough;
    }
    
    public final void finishStroke() {

        // Draws a last segment to the last accepted point, since each quadTo stops at a midpoint.
        path.lineTo(lastX, lastY);
        if (pointCount < 1022) {
            // (short) 65535 is -1, so each finished stroke is followed by the pair -1, 0, and
            // strokes accumulate in points until clear.
            points[pointCount++] = (short) 65535;
            points[pointCount++] = 0;
        }
        // The recognizer gets a copy with a -1, -1 pair right after the recorded data, while
        // points keeps only the -1, 0 endings so further strokes can be appended.
        short[] hwData = points.clone();
        hwData[pointCount] = (short) 65535;
        hwData[pointCount+1] = (short) 65535;
        WWHandWrite.hwRecognize(hwData, candidates, 10, 65535);// 识别汉字，结果写入 candidates
    }

    /**
     * lastX and lastY keep their values; the next startStroke overwrites them.
     */
    public final void clear() {
        pointCount = 0;
        candidates = new char[256];
        path.reset();
    }
}
