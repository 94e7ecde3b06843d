/*
 * Animates one light bitmap that swings like a spotlight over the frame, tinted through a
 * color-matrix filter. updateEffect records the frame size and advances the swing angle between
 * two limits. draw turns that angle and the frame size into a matrix and paints the bitmap with
 * the shared Paint, whose filter setLightColor sets. Of the EffectState values, only speed changes
 * the motion here. Call updateEffect before draw, since draw scales from the stored frame size,
 * and call neither after destroy, which drops both the bitmap and the state.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.states.EffectState;

import java.util.concurrent.atomic.AtomicBoolean;

public class LightEffect implements Effect {

    private Bitmap left_light = null;

    private static final float MAX = 25;
    float max = 35;
    private float movieHeight;
    private float movieWidth;
    private Paint paint;
    /**
     * The two swing directions start opposite, so leftGraus first falls while rightGraus first
     * rises.
     */
    private int direcaoLuzDireita = DIRECAO_ESQUERDA;
    private int direcaoLuzEsquerda = DIRECAO_DIREITA;
    private static final int DIRECAO_DIREITA = 1;
    private static final int DIRECAO_ESQUERDA = 2;
    /**
     * Both angles start at 17.5 degrees, halfway between 0 and the upper limit of 35.
     */
    float leftGraus = max / 2;
    float rightGraus = max / 2;
    Matrix m = new Matrix();

    /**
     * Pixels per dp, so the draw offset is given in density-independent units.
     */
    private float umDp;

    private EffectState state = null;

    public LightEffect(Resources r,float umDp) {

        this.umDp = umDp;

        left_light = BitmapFactory.decodeResource(r, R.drawable.left_light);

        state = new EffectState();
        state.speed = 1;
        state.direction = DIRECTION_DOWN;
        state.numberOfItems = 30;

        paint = new Paint();
    }

    public int getLightColor() {
        return state.lightColor;
    }

    /**
     * Each channel of the color is divided by 128 and multiplies that channel of the bitmap, while
     * alpha passes through unchanged. A channel of 128 leaves it as is, 255 nearly doubles it (255
     * / 128 ≈ 1.99) and 0 removes it, so pure red keeps only a boosted red channel.
     */
    public void setLightColor(int color) {

        this.state.lightColor = color;


        float redByte = Color.red(color);
        float greenByte = Color.green(color);
        float blueByte = Color.blue(color);

        float red = redByte / 128;
        float green = greenByte / 128;
        float blue = blueByte / 128;

        float[] mat = new float[] {
                red,   0,       0,       0, 0, //
                0,       green, 0,       0, 0, //
                0,       0,      blue, 0, 0, //
                0,       0,      0,      1,  0
        };

        new ColorMatrix().set(mat);

        paint.setColorFilter(new ColorMatrixColorFilter(mat));

    }

    @Override
    public EffectState getState() {
        return state;
    }

    /**
     * Maps the stored speed to a step in degrees per update by integer division by 10 plus one:
     * speed 1 gives 1, speed 9 gives 1 and speed 25 gives 3.
     */
    public int getSpeed() {
        int velocidade=(int)(state.speed / 10f);
        velocidade+=1;
        return velocidade;
    }

    @Override
    public void updateEffect(int width, int height) {

        this.movieWidth = width;
        this.movieHeight = height;

        // leftGraus rises by step + 1 and falls by step. With the default step of 1 it falls from
        // 17.5 to -25.5 in 43 updates, turns at the -25 limit, then climbs by 2 per update until
        // it reaches 35.
        if (direcaoLuzEsquerda == DIRECAO_ESQUERDA) {
            leftGraus += getSpeed()+1;
        }
        if (direcaoLuzEsquerda == DIRECAO_DIREITA) {
            leftGraus -= getSpeed();
        }

        // rightGraus mirrors this, rising by step and falling by step + 1.
        if (direcaoLuzDireita == DIRECAO_ESQUERDA) {
            rightGraus += getSpeed();
        }
        if (direcaoLuzDireita == DIRECAO_DIREITA) {
            rightGraus -= getSpeed()+1;
        }

        // The limits are not symmetric: the left angle turns at 35 and -25, the right one at 25
        // and -35.
        if (leftGraus>=35) {
            direcaoLuzEsquerda = DIRECAO_DIREITA;
        }
        if (leftGraus<=-MAX) {
            direcaoLuzEsquerda = DIRECAO_ESQUERDA;
        }

        if (rightGraus>=MAX) {
            direcaoLuzDireita = DIRECAO_DIREITA;
        }

        if (rightGraus<=-35) {
            direcaoLuzDireita = DIRECAO_ESQUERDA;
        }

    }

    /**
     * The matrix rotates the bitmap by leftGraus about its top-left corner, then stretches it,
     * then moves it. The post calls apply in that order, so the rotation happens in the bitmap's
     * own pixels before the stretch.
     */
    @Override
    public void draw(Canvas canvas,short level, int currentSelectionBoxTimer) {

        // Stretches the bitmap to 1.5 times the frame on each axis: a 1000 px wide frame and a 500
        // px wide bitmap give an x scale of 3. Before the first updateEffect the frame size is 0,
        // so the bitmap is scaled to nothing.
        float scaleFactorX = (movieWidth * 1.5f / left_light.getWidth());
        float scaleFactorY = (movieHeight * 1.5f / left_light.getHeight());

        m.setTranslate(0, 0);
        m.setScale(0, 0);

        m.setRotate(leftGraus, 0, 0);
        m.postScale(scaleFactorX, scaleFactorY);
        // Pulls the stretched light 100 dp up and to the left, so its corner starts outside the
        // frame.
        m.postTranslate(-100 * umDp, - 100 * umDp);

        // If the flag is already set on entry, this frame's bitmap is skipped and the flag is
        // cleared. Otherwise the flag is set around the single drawBitmap call.
        if (wait.get()) {
            wait.set(false);
            System.out.println("LightEffect.draw LIBERANDO SEM DRAW (evitando crash)");
        } else  {
            wait.set(true);
                canvas.drawBitmap(left_light,m,paint);
            wait.set(false);
        }
    }

    /**
     * Static, so one flag is shared by every LightEffect instance.
     */
    private static AtomicBoolean wait = new AtomicBoolean(false);

    @Override
    public void destroy() {
        System.out.println("LightEffect.destroy() light");
        if (left_light != null && ! left_light.isRecycled() ) {
            left_light.recycle();
        }

        left_light = null;

        // state is null from here on, so the getters, the setters and updateEffect all throw if
        // called after destroy.
        state = null;
    }

    @Override
    public int getVelocity() {
        return state.speed;
    }

    @Override
    public int getDirection() {
        return state.direction;
    }

    @Override
    public int getIntensity() {
        return state.numberOfItems;
    }

    @Override
    public void setVelocity(int velocity) {
        state.speed = velocity;
        System.out.println("LightEffect.setVelocity() "+state.speed);
    }

    @Override
    public void setDirection(int direction) {
        state.direction = direction;
    }

    @Override
    public void setIntensity(int intensity) {
        state.numberOfItems = intensity;
    }

    @Override
    public void draw(Canvas canvas, View view, int x, int y, short level) {
    }

    @Override
    public IFState storeState() {
        return null;
    }

    /**
     * Replaces the whole state with what cloneState returns; the swing angles and directions are
     * kept.
     */
    @Override
    public void restoreState(IFState state) {
        System.out.println("RainEffect.restoreState()");
        this.state = (EffectState)state.cloneState();
    }

    @Override
    public void storePoint(float x, float y) {
        //NAO FAZ NADA
    }

    @Override
    public int getTipoEfeito() {
        return EffectFactory.LIGHT;
    }



    @Override
    public double intersects(float posicaoX, float posicaoY, short level) {
        return -1;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public int getTipo() {
        return TIPO_EFEITO;
    }

    @Override
    public boolean isExcluded() {
        return false;
    }

    @Override
    public void setExcluded(boolean value) {

    }

    @Override
    public short getCreationState() {
        return 0;
    }

    @Override
    public Parcelable getParceable() {
        return null;
    }

    @Override
    public CartoonUtil.ACTION getCurrentAction() {
        return CartoonUtil.ACTION.NONE;
    }

    @Override
    public void setCurrenctAction(CartoonUtil.ACTION action) {

    }

    @Override
    public boolean isVisibleNow(short state) {
        return true;
    }

    @Override
    public RectF getScreenPosition() {
        return null;
    }

    @Override
    public RectF getScreenPositionComFolga(int offset) {
        return null;
    }
}
