/*
 * Animates a pool of leaf sprites that fall down the movie area while swaying sideways and
 * turning. updateEffect stores the movie size, builds the pool on its first call and moves every
 * leaf one step. draw nudges each leaf's rotation and paints it at its position, rotation and
 * scale. Leaves read the shared EffectState on each step, so speed and direction changes apply at
 * the next update, and setIntensity rebuilds the pool. destroy nulls the list, after which the
 * list-based methods return at once.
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

public class LeafEffect implements Effect {
	/**
	 * Pool of leaves; null after destroy.
	 */
	private List<LeafData> lista = new ArrayList<LeafData>();

	/**
	 * Leaves built so far; zero makes updateEffect build the pool.
	 */
	private int count;
	private int movieWidth;
	private int movieHeight;
	private int minimalSize;
	private int maximalSize;

	/**
	 * Speed, direction and count read by every leaf; restoreState replaces the object.
	 */
	private EffectState state;

	private Bitmap folha;

	/**
	 * Non-static so each leaf reads state and the movie size of its enclosing effect.
	 */
	class LeafData {
		int alpha; // 0 - 255
		float scale = 1.0f;
		double x;
		double y;
		Bitmap folha;
		double rad;
		double k;
		int rotation = 0;

		int larguraBitmap;
		int alturaBitmap;
		int halfLargura;
		int halfAltura;

		/**
		 * One tick: y grows by state.speed and x drops by cos(rad) plus state.direction. Example:
		 * with direction -6 and cos(rad)=1, x grows by 5, so the leaf drifts right. A leaf past
		 * the bottom restarts one height above the top, and the horizontal edges wrap to the
		 * opposite side.
		 */
		public void updateLeafPosition() {

			// k acts as degrees per tick: k=9 adds about 0.157 rad, so the sway repeats every 40
			// ticks.
			rad += k / 180 * Math.PI;

			this.x = x - (1 * Math.cos(rad) + state.direction);
			this.y = y + state.speed;

			if (y >= movieHeight) {
				this.y = -alturaBitmap;
			}

			if (x >= movieWidth) {
				this.x = 1;
			}

			if (x <= -larguraBitmap) {
				this.x = movieWidth - 1;
			}

		}

	}

	/**
	 * The pool is not built here, since leaf positions need the movie size that only updateEffect
	 * receives.
	 */
	public LeafEffect(Resources res, int minimalSize, int maximalSize) {

		/* Initialise our variables */
		count = 0;

		this.minimalSize = minimalSize;

		this.maximalSize = maximalSize;

		folha = BitmapFactory.decodeResource(res, R.drawable.folha);

		state = new EffectState();

		state.speed = 4;
		state.direction = DIRECTION_DOWN;
		state.numberOfItems = 30;

	}

	public void draw(Canvas canvas, short state, int currenSelectionBoxTimer) {

		Random r = new Random();

		LeafData data = null;

		if (lista == null) {
			return;
		}
		Iterator<LeafData> dataIterator = lista.iterator();

		while (dataIterator.hasNext()) {
			data = dataIterator.next();

			Paint paint = new Paint();

			Matrix matrix = new Matrix();
			// Random walk of -5 to +4 degrees, averaging -0.5. Rotation changes here, once per
			// drawn frame, not in updateLeafPosition.
			data.rotation = data.rotation + r.nextInt(10) - 5;
			matrix.postTranslate((int) data.x, (int) data.y);
			matrix.postRotate(data.rotation, (float) data.x + data.halfLargura,
					(float) data.y + data.halfAltura);

			// Scaling comes before translation, so only the leaf shrinks and its on-screen
			// position is kept.
			matrix.preScale(data.scale, data.scale);
			canvas.drawBitmap(data.folha, matrix, paint);

		}

	}

	/**
	 * Synchronized with setIntensity, so a rebuild of the pool cannot interleave with this loop.
	 */
	public synchronized void updateEffect(int movieWidth, int movieHeight) {

		this.movieWidth = movieWidth;
		this.movieHeight = movieHeight;

		if (count == 0) {
			createLeafs();
		}

		if (lista == null) {
			return;
		}

		Iterator<LeafData> dataIterator = lista.iterator();

		LeafData data = null;

		while (dataIterator.hasNext()) {
			data = dataIterator.next();
			data.updateLeafPosition();

		}

	}

	/**
	 * Refills the list with state.numberOfItems leaves and resets count. nextInt needs movieWidth
	 * and movieHeight to be positive. With zero items, count stays 0 and each update calls this
	 * again.
	 */
	private void createLeafs() {

		if (lista == null) {
			return;
		}

		lista.clear();

		count = 0;

		LeafData data = null;

		Random r = new Random();

		while (count < state.numberOfItems) {

			data = new LeafData();

			int randomInt = r.nextInt(50);

			data.folha = folha;

			// scale runs from 1.0 down to 0.51; randomInt 20 gives 0.8.
			data.scale = (float) (data.scale - (double) randomInt / 100);
			data.rotation = r.nextInt(360);
			data.x = r.nextInt(movieWidth);
			data.y = r.nextInt(movieHeight);
			// k lies in [-π, 9π).
			data.k = -Math.PI + Math.random() * 10 * Math.PI;
			// Gives 95 to 99 out of 255.
			data.alpha = 95 + r.nextInt(5);

			// This requires maximalSize > minimalSize, or nextInt throws IllegalArgumentException.
			data.larguraBitmap = this.minimalSize
					+ r.nextInt(maximalSize - minimalSize);

			data.alturaBitmap = this.minimalSize
					+ r.nextInt(maximalSize - minimalSize);

			data.halfLargura = data.larguraBitmap / 2;
			data.halfAltura = data.alturaBitmap / 2;

			lista.add(data);

			count++;

		}

	}

	/**
	 * All leaves share the bitmap decoded in the constructor, so recycling it frees it for the
	 * whole effect. The null list then makes draw and updateEffect return early.
	 */
	public void destroy() {

		LeafData data;

		if (lista != null) {
			Iterator<LeafData> i = lista.iterator();
			while (i.hasNext()) {
				data = i.next();
				data.folha.recycle();
				data.folha = null;

			}
			lista.clear();
		}

		folha = null;
		lista = null;

	}

	public int getVelocity() {
		return state.speed;
	}

	public int getDirection() {
		return state.direction;
	}

	public int getIntensity() {
		return state.numberOfItems;
	}

	public void setVelocity(int speed) {
		state.speed = speed;
	}

	public void setDirection(int direction) {
		state.direction = direction;
	}

	public synchronized void setIntensity(int number) {
		state.numberOfItems = number;
		// The pool is rebuilt at once when updateEffect has already set the movie size; before
		// that, updateEffect builds it.
		if (movieWidth > 0) {
			createLeafs();
		}
	}

	/**
	 * Forwards viewRotation into the timer slot; the view argument is not used.
	 */
	public void draw(Canvas canvas, View view, int currentSelectionBoxTimer,
			int viewRotation, short state) {
		draw(canvas, state, viewRotation);

	}

	public void storePoint(float x, float y) {

	}

	public CartoonUtil.ACTION getCurrentAction() {
		return CartoonUtil.ACTION.NONE;
	}

	public void setCurrenctAction(CartoonUtil.ACTION currentAction) {

	}

	public double intersects(float x, float y, short state) {
		return -1;
	}

	public int getTipo() {
		return TIPO_EFEITO;
	}

	public boolean isVisibleNow(short state) {
		return true;
	}

	/**
	 * Returns null; EffectManager.storeState clones getState() instead.
	 */
	public IFState storeState() {
		System.out.println("LeafEffect.storeState()");
		return null;
	}

	/**
	 * Takes a clone as the new shared state. The pool keeps its size even if numberOfItems
	 * differs.
	 */
	public void restoreState(IFState state) {

		this.state = (EffectState) state.cloneState();

	}
	
	public RectF getScreenPosition() {
		return null;
	}
	
	public void setExcluded(boolean excluded) {

	}

	public boolean isExcluded() {
		return false;
	}

	public int getTipoEfeito() {
		return EffectFactory.LEAF;
	}

	public boolean isSelected() {
		return false;
	}

	public Parcelable getParceable() {
		return null;
	}

	public RectF getScreenPositionComFolga(int i) {
		return null;
	}

	public short getCreationState() {
		return 0;
	}

	@Override
	public EffectState getState() {
		return state;
	}

	

}
