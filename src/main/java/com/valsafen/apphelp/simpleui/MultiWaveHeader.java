/*
 * Draws animated, gradient-filled wave paths across a ViewGroup and redraws every frame. Wave data
 * comes from WaveView children declared in XML, which are hidden and read only for their paths, or
 * else from a text spec held in the view tag and set from the mwhWaves attribute. onSizeChanged
 * calls buildWaves to rebuild the shader and wave list for the new size. dispatchDraw then scrolls
 * each path horizontally by elapsed time and shifts it vertically by progress.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valsafen.apphelp.R;
import com.valsafen.apphelp.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiWaveHeader extends ViewGroup {
    //<editor-fold desc="Description">
    private int waveHeight = DensityUtil.dp2px(getContext(), 50);
    private int startColor = 0xff1372cf;
    private int closeColor = 0xff40b5ff;
    private float colorAlpha = 0.3f;

    private float progress;
    private float velocity;

    private long startTime = 0;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private List<WaveView> waves = new ArrayList<>();
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public MultiWaveHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWaveHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiWaveHeader);
        waveHeight = ta.getDimensionPixelOffset(R.styleable.MultiWaveHeader_mwhWaveHeight, waveHeight);
        startColor = ta.getColor(R.styleable.MultiWaveHeader_mwhStartColor, startColor);
        closeColor = ta.getColor(R.styleable.MultiWaveHeader_mwhCloseColor, closeColor);
        colorAlpha = ta.getFloat(R.styleable.MultiWaveHeader_mwhColorAlpha, colorAlpha);
        progress = ta.getFloat(R.styleable.MultiWaveHeader_mwhProgress, 1f);
        velocity = ta.getFloat(R.styleable.MultiWaveHeader_mwhVelocity, 1f);
        // An explicit mwhWaves attribute overrides any existing tag; otherwise the built-in
        // five-wave spec is used only when no tag was already set.
        if (ta.hasValue(R.styleable.MultiWaveHeader_mwhWaves)) {
            setTag(ta.getString(R.styleable.MultiWaveHeader_mwhWaves));
        } else if (getTag() == null) {
            setTag("70,25,1.4,1.4,-26\n" +
                    "100,5,1.4,1.2,15\n" +
                    "420,0,1.15,1,-10\n" +
                    "520,10,1.7,1.5,20\n" +
                    "220,0,1,1,-15");
        }
        ta.recycle();
    }

    /**
     * we require a ViewGroup can not add any subview,unless they are descent of WaveView
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof WaveView) {
                // Children are hidden so they never draw themselves; buildWaves reads them as path
                // data instead.
                view.setVisibility(GONE);
            } else {
                throw new RuntimeException("只能用Wave作为子视图，You can only use Wave as a subview.");
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Initialize">
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * update Wave Path and regenerate the path
     */
    private void buildWaves(int width, int height) {
        int waveHeight = this.waveHeight;
        // Applies colorAlpha to the alpha channel of both colors; e.g. the default 0.3 gives
        // (int)(255 * 0.3) = 76.
        int startColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(this.startColor, (int) (255 * this.colorAlpha));
        int closeColor = android.support.v4.graphics.ColorUtils.setAlphaComponent(this.closeColor, (int) (255 * this.colorAlpha));
        paint.setShader(new LinearGradient(0, 0, width, width, startColor, closeColor, Shader.TileMode.CLAMP));
        waves.clear();
        int count = getChildCount();
        // WaveView children take priority over the tag; with no children and a tag that is not a
        // String, a single default wave is built.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                WaveView wave = (WaveView) getChildAt(i);
                wave.updateWavePath(width, height, waveHeight);
                waves.add(wave);
            }
        } else if (getTag() instanceof String) {
            String tag = getTag().toString();
            String string = tag;
            // -1 selects the same five-wave spec as the constructor default and -2 a two-wave
            // spec; any other string is parsed as given.
            if ("-1".equals(tag)) {
                string = "70,25,1.4,1.4,-26\n" +
                        "100,5,1.4,1.2,15\n" +
                        "420,0,1.15,1,-10\n" +
                        "520,10,1.7,1.5,20\n" +
                        "220,0,1,1,-15";
            } else if ("-2".equals(tag)) {
                string = "0,0,1,1,100\n" +
                        "0,0,1,1,-90";
            }
            // Items are split on any whitespace before fields are split on commas, so each item
            // must be written without spaces; an item with other than five fields is skipped, and
            // a non-integer in the first, second or fifth field makes Integer.valueOf throw.
            String[] items = string.split("\\s+");
            for (String item : items) {
                String[] para = item.split("\\s*,\\s*");
                if (para.length != 5) {
                    continue;
                }
                waves.add(new WaveView(getContext(),
                        DensityUtil.dp2px(getContext(), Integer.valueOf(para[0])),
                        DensityUtil.dp2px(getContext(), Integer.valueOf(para[1])),
                        DensityUtil.dp2px(getContext(), Integer.valueOf(para[4])),
                        Float.parseFloat(para[2]),
                        Float.parseFloat(para[3]),
                        width, height, waveHeight / 2));
            }
        } else {
            waves.add(new WaveView(getContext(),
                    DensityUtil.dp2px(getContext(), 50),
                    DensityUtil.dp2px(getContext(), 0),
                    DensityUtil.dp2px(getContext(), 5),
                    1.7f, 2, width, height, waveHeight / 2));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildWaves(w, h);
    }//</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (waves.size() > 0) {
            int height = getHeight();
            long millis = System.currentTimeMillis();
            for (WaveView wave : waves) {
                matrix.reset();
                canvas.save();
                int dx;
                // Before the first drawn frame startTime is 0, and a wave whose anchorZ is 0 never
                // moves, so both cases use anchorX directly.
                if (startTime > 0 && wave.anchorZ != 0) {
                    // The offset grows by anchorZ times velocity per second and wraps within half
                    // the path width; e.g. anchorZ 30, velocity 1, 2500 ms elapsed, anchorX 100
                    // and pathWidth 300 give 100 + 75 = 175, then 175 % 150 = 25.
                    dx = (int) (wave.anchorZ * velocity * (millis - startTime) / 1000);
                    dx = wave.anchorX + dx;
                    if (wave.anchorZ > 0) {
                        dx %= wave.pathWidth / 2;
                    } else {
                        // A negative offset is raised by half the path width until it is
                        // non-negative, the counterpart of the modulo used for positive anchorZ.
                        while (dx < 0) {
                            dx += wave.pathWidth / 2;
                        }
                    }
                    matrix.setTranslate(dx, 0);
                } else {
                    matrix.setTranslate(wave.anchorX, 0);
                    dx = wave.anchorX;
                }
                // Shifting the canvas left by dx moves the path, while the shader matrix
                // translated by +dx cancels that shift, so the gradient stays fixed to the view;
                // the vertical shift adds height × (1 − progress), e.g. 50 px up for height 200 at
                // progress 0.75.
                canvas.translate(-dx, -wave.anchorY - height * (1 - progress));
                paint.getShader().setLocalMatrix(matrix);
                canvas.drawPath(wave.wavePath, paint);
                canvas.restore();
            }
            if (startTime == 0) {
                startTime = millis;
            }

        }
        // Invalidating on every draw keeps the animation running continuously, which is also why
        // setProgress and setVelocity take effect on the next frame without calling invalidate
        // themselves.
        invalidate();
    }

    //</editor-fold>

    //<editor-fold desc="getter/setter">

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    //</editor-fold>
}
