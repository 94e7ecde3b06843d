/*
 * Animates falling raindrops as a list of positions, each drawn with one of three drop bitmaps
 * chosen by the direction. updateEffect stores the frame size, builds the list when count is still
 * 0, and moves every drop; draw then paints each drop at its position. setIntensity rebuilds the
 * list at a new size once a frame width is known. setVelocity and getVelocity scale the speed by
 * four. updateEffect and setIntensity are synchronized on the instance, so a rebuild and a move
 * pass do not overlap. destroy frees the bitmaps and the list.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.states.EffectState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RainEffect implements Effect {

    private int minimalRain;
    private int maximalRain;
    private int movieWidth;
    private int movieHeight;
    /**
     * Number of drops built by the last createDrops; while it is 0, the next updateEffect builds
     * the list. destroy leaves it unchanged.
     */
    private int count = 0;
    private List<RainData> lista = new ArrayList<RainData>();
    private Bitmap gota_left = null;
    private Bitmap gota_right = null;
    private Bitmap gota_center = null;
    private EffectState state= null;

    public RainEffect(Resources r,int minimalRain, int maximalRain) {
        this.minimalRain = minimalRain;
        this.maximalRain = maximalRain;

        gota_left = BitmapFactory.decodeResource(r, R.drawable.gota_left);
        gota_right = BitmapFactory.decodeResource(r, R.drawable.gota_right);
        gota_center = BitmapFactory.decodeResource(r, R.drawable.gota_centro);

        // With the default speed of 14, a drop moves 14 to 18 pixels down per update.
        state = new EffectState();
        state.speed = 14;
        state.direction = DIRECTION_DOWN;
        state.numberOfItems = 30;

    }

    @Override
    public EffectState getState() {
        return state;
    }

    /**
     * Rebuilds the drop list at random positions. movieWidth and movieHeight must be positive
     * first, because Random.nextInt throws on 0 or less; before the first update, when both are
     * still 0, setIntensity leaves the build to updateEffect.
     */
    private void createDrops() {
        if (lista == null) {
            return;
        }

        lista.clear();
        // Reset so the loop below counts the new drops from zero and ends with count equal to
        // numberOfItems.
        count=0;

        Random random = new Random();

        while (count < this.state.numberOfItems) {
            RainData rd = new RainData();


            random.nextInt(50);

            // Drops start anywhere in the frame, x in 0..movieWidth-1 and y in 0..movieHeight-1,
            // so the rain is already spread out on the first frame.
            rd.x = random.nextInt(movieWidth);
            rd.y = random.nextInt(movieHeight);

            lista.add(rd);

            count++;
        }

    }

    @Override
    public synchronized void updateEffect(int width, int height) {

        this.movieWidth = width;
        this.movieHeight = height;

        // Builds only while count is 0. After that, a new frame size or a numberOfItems set
        // through restoreState leaves the list as it is until setIntensity rebuilds it. If
        // numberOfItems is 0, count stays 0 and the empty list is rebuilt on every update.
        if (count == 0) {
            createDrops();
        }

        if (lista==null) {
            return;
        }

        Iterator<RainData> it = lista.iterator();

        while (it.hasNext()) {
            RainData rd = it.next();

            rd.updatePosition();
        }
    }

    /**
     * Each drop's bitmap is placed with its top-left corner at the drop's position. A direction
     * other than the three handled constants draws nothing.
     */
    @Override
    public void draw(Canvas canvas,short level, int currentSelectionBoxTimer) {
        if (lista == null) {
            return;
        }

        Iterator<RainData> it = lista.iterator();

        while(it.hasNext()) {
            RainData rd = it.next();

            // A new Paint and Matrix are made for each drop; the matrix holds only the
            // translation.
            Paint p = new Paint();

            Matrix matrix = new Matrix();

            matrix.postTranslate(rd.x, rd.y);

            if (state.direction == DIRECTION_RIGHT) {
                canvas.drawBitmap(gota_right, matrix, p);
            } else if (state.direction == DIRECTION_LEFT) {
                canvas.drawBitmap(gota_left, matrix, p);
            } else  if (state.direction == DIRECTION_DOWN) {
                canvas.drawBitmap(gota_center, matrix, p);
            }

        }
    }

    @Override
    public void destroy() {

        if (lista != null) {
            Iterator<RainData> it = lista.iterator();

            while(it.hasNext()) {
                RainData rd = it.next();

                rd.random = null;
            }
            lista.clear();
        }

        lista = null;

        // RainData.updatePosition reads gota_left's size, so updateEffect must not run after
        // destroy.
        gota_left.recycle();
        gota_left = null;
        gota_right.recycle();
        gota_right = null;
        gota_center.recycle();
        gota_center = null;

    }

    @Override
    public int getVelocity() {
        // The stored speed is four times the velocity that setVelocity takes.
        return state.speed / 4;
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
        // Speed is stored at four times its input; getVelocity divides it back.
        this.state.speed = velocity * 4;
    }

    @Override
    public void setDirection(int direction) {

        state.direction = direction;
    }

    @Override
    public synchronized void setIntensity(int intensity) {
        state.numberOfItems = intensity;
        if (movieWidth > 0) {
            this.createDrops();
        }
    }

    /**
     * Delegates to the main draw. view and x are unused, and y is passed as the selection-box
     * timer, which that draw ignores.
     */
    @Override
    public void draw(Canvas canvas, View view, int x, int y, short level) {
        this.draw(canvas, level, y);
    }

    @Override
    public IFState storeState() {
        return null;
    }

    /**
     * The restored speed is used as stored, so getVelocity still divides it by four. The drop list
     * is not rebuilt here.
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
        return EffectFactory.RAIN;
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
     * Position of one drop, moved by updatePosition using the outer effect's state, frame size and
     * drop bitmap.
     */
    class RainData {
        public Random random = new Random();
        public int x = 0;
        public int y = 0;

        public void updatePosition() {
            // Each drop falls by the speed plus a random 0 to 4 pixels, so drops drift apart
            // instead of moving in lockstep.
            this.y+=state.speed + random.nextInt(5);
            // The direction value itself is the horizontal step: x decreases by state.direction on
            // every update.
            this.x-=state.direction;

            // A drop past the bottom restarts one drop height above the top, fully hidden, so it
            // slides back into view.
            if (this.y >= movieHeight) {
                this.y = -gota_left.getHeight();
            }

            // Horizontal wrap: past the right edge a drop goes to x 1, and once fully past the
            // left edge (x at or below minus the drop width) it goes to movieWidth - 1.
            // gota_left's size is used for every direction.
            if (this.x >= movieWidth) {
                this.x = 1;
            }

            if (this.x <= - gota_left.getWidth()) {
                this.x = movieWidth - 1;
            }
        }

    }

}
