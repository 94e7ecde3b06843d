/*
 * Animates snowflakes as white, partly see-through ovals that fall and sway sideways. updateEffect
 * stores the frame size, builds the flake list while count is 0, and steps every flake; draw
 * paints each flake as an oval centered on its position with its own alpha. setIntensity rebuilds
 * the list at once, using the default 550 by 400 frame until updateEffect has stored a real one.
 * Flake sizes come from the constructor's minimum and maximum, which must differ by at least one.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;

import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.states.EffectState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SnowFlakeEffect implements Effect {

    private int minimalSnow;
    private int maximalSnow;
    /**
     * These defaults let createSnow run before the first updateEffect, since nextInt needs a
     * positive bound.
     */
    private int movieWidth = 550;
    private int movieHeight = 400;
    /**
     * While this is 0, the next updateEffect builds the list; createSnow leaves it equal to
     * numberOfItems.
     */
    private int count = 0;
    private List<SnowFlakeData> lista = new ArrayList<SnowFlakeData>();

    private Paint paint = null;

    private EffectState state = null;

    public SnowFlakeEffect(int minimalSnow, int maximalSnow) {
        this.minimalSnow = minimalSnow;
        this.maximalSnow = maximalSnow;

        state = new EffectState();
        state.speed = 4;
        state.direction = DIRECTION_DOWN;

        state.numberOfItems = 100;


        paint = new Paint();

    }

    @Override
    public EffectState getState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas,short level, int currentSelectionBoxTimer) {

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        if (lista == null) {
            return;
        }

        Iterator<SnowFlakeData> it = lista.iterator();

        while(it.hasNext()) {
            SnowFlakeData sd = it.next();


            paint.setAlpha(sd.alpha);

            // Integer halves trim odd sizes: a flake 5 pixels high gets a half of 2, so its oval
            // is 4 pixels high.
            int halfHeight = sd.altura / 2;
            int halfWidth = sd.largura / 2;

            // The bounds are cut to whole pixels before the oval is built.
            canvas.drawOval(new RectF(
                    (int)sd._x - halfWidth,
                    (int)sd._y - halfHeight,
                    (int)sd._x + halfWidth,
                    (int)sd._y + halfHeight), paint);

        }

    }

    @Override
    public synchronized void updateEffect(int width, int height) {

        this.movieWidth = width;
        this.movieHeight = height;

        // If numberOfItems is 0, count stays 0 and the empty list is rebuilt on every update.
        if (count == 0) {
            createSnow();
        }

        if (lista==null) {
            return;
        }

        Iterator<SnowFlakeData> it = lista.iterator();

        while (it.hasNext()) {
            SnowFlakeData sd = it.next();

            sd.updateSnowPosition();

        }
    }

    /**
     * Recreates the list if destroy set it to null, so setIntensity after destroy refills it.
     */
    private void createSnow() {
        if (lista == null) {
            lista = new ArrayList<SnowFlakeData>();
        }

        lista.clear();
        count=0;

        Random random = null;

        while (count < this.state.numberOfItems) {
            random = new Random();


            SnowFlakeData sd = new SnowFlakeData();

            sd._x = random.nextInt(movieWidth);
            sd._y = random.nextInt(movieHeight);

            // angleSpeed falls in [-π, 0) and is read as degrees per step by updateSnowPosition.
            sd.angleSpeed = Math.PI * Math.random() -  Math.PI;

            // Alpha ranges from 50 to 99 out of 255, so every flake is partly see-through.
            sd.alpha = 50 + random.nextInt(50);

            // Width and height are picked separately, each from minimalSnow to maximalSnow - 1:
            // with 2 and 6, each side is 2 to 5. Equal or reversed bounds make nextInt throw.
            sd.largura = minimalSnow + random.nextInt(maximalSnow - minimalSnow);
            sd.altura = minimalSnow + random.nextInt(maximalSnow - minimalSnow);

            lista.add(sd);

            count++;
        }

    }

    @Override
    public void destroy() {

        if (lista != null) {
            lista.clear();
        }

        lista = null;
        // paint is null from here on, so draw must not run after destroy.
        paint = null;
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
        this.state.speed = velocity;
    }

    @Override
    public void setDirection(int direction) {

        state.direction = direction;
    }

    @Override
    public synchronized void setIntensity(int intensity) {
        // Synchronized like updateEffect, so this rebuild cannot clear the list while
        // updateEffect is walking it.
        state.numberOfItems = intensity;
        this.createSnow();
    }

    @Override
    public void draw(Canvas canvas, View view, int x, int y, short level) {
      this.draw(canvas, level, y);
    }

    @Override
    public IFState storeState() {
        System.out.println("SnowFlakeEffect.storeState()");
        return null;
    }

    @Override
    public void restoreState(IFState state) {
        System.out.println("SnowFlakeEffect.restoreState()");
        this.state = (EffectState)state.cloneState();
    }

    @Override
    public void storePoint(float x, float y) {
        //NAO FAZ NADA
    }

    @Override
    public int getTipoEfeito() {
        return EffectFactory.SNOW;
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

    /**
     * One flake's position, size, alpha and sway phase. updateSnowPosition reads the outer
     * effect's state and frame size.
     */
    class SnowFlakeData {
        /**
         * Sway phase in radians. It starts at 0 and is advanced by angleSpeed on every step.
         */
        public double rad;
        public double angleSpeed;

        public double _x = 0;
        public double _y = 0;
        public int largura;
        public int altura;
        public int alpha;


        public void updateSnowPosition() {
            // Converts angleSpeed from degrees to radians: -1.5 adds about -0.026 per step, giving
            // one full sway every 240 updates.
            this.rad+=(angleSpeed / 180) * Math.PI;
            // The cosine sways x by up to one pixel each way around a steady drift of
            // state.direction pixels per step.
            this._x-=(Math.cos(this.rad)+state.direction);
            this._y+=state.speed;

            // Wrap rules: past the bottom a flake restarts at y -5, past the right edge at x 1,
            // and at or left of 0 at movieWidth - 1.
            if (this._y >= movieHeight) {
                this._y = -5;
            }

            if (this._x >= movieWidth) {
                this._x = 1;
            }

            if (this._x <= 0) {
                this._x = movieWidth - 1;
            }



        }
    }
}
