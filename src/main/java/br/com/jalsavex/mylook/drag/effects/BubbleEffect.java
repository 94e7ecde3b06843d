/*
 * Animates a pool of bubble sprites that drift sideways across the movie area while bobbing up and
 * down. updateEffect stores the movie size, builds the pool the first time it runs and then moves
 * every bubble one step. draw paints each bubble at its current position, rotation and scale.
 * Every bubble reads the shared EffectState on each step, so speed and direction changes apply at
 * the next update, while a new count rebuilds the pool through setIntensity.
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

public class BubbleEffect implements Effect {
	/**
	 * Pool of bubbles; it holds numberOfItems entries once built and is set to null by destroy.
	 */
	private List<BubbleData> lista = new ArrayList<BubbleData>();

	/**
	 * Number of bubbles built so far; zero makes updateEffect build the pool.
	 */
	private int count;
	private int movieWidth;
	private int movieHeight;
	private int minimalSize;
	private int maximalSize;

	/**
	 * Tuning values read by every bubble on each step; restoreState swaps in a new object.
	 */
	private EffectState state;
	/**
	 * Decoded once in the constructor and handed to every bubble.
	 */
	private Bitmap bolha;

	/**
	 * Non-static so each bubble can read state and the movie size of the enclosing effect.
	 */
	class BubbleData {
		int alpha; // 0 - 255
		float scale = 1.0f;
		double x;
		double y;
		Bitmap bolha;
		double rad;
		double k;
		int rotation = 0;

		int larguraBitmap;
		int alturaBitmap;
		int halfLargura;
		int halfAltura;

		/**
		 * One tick: x grows by state.speed, so speed 4 moves a bubble from x=100 to 104, and y
		 * moves by cos(rad) plus state.direction, at most one pixel up or down when direction is
		 * 0. Leaving the right edge puts a bubble back at x=1, passing left of its own width puts
		 * it at movieWidth - 1, and passing the bottom puts it one height above the top.
		 */
		public void updateBubblePosition() {

			// k acts as degrees per tick: k=18 adds 18/180·π ≈ 0.314 rad, so the bob repeats every
			// 20 ticks.
			rad += k / 180 * Math.PI;

			this.x = x + state.speed;
			this.y = y + (1 * Math.cos(rad) + state.direction);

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

	public BubbleEffect(Resources res, int minimalSize, int maximalSize) {


		count = 0;


		this.minimalSize = minimalSize;

		this.maximalSize = maximalSize;
		

		bolha = BitmapFactory.decodeResource(res, R.drawable.bolha);
		
		
		state = new EffectState();
		
		state.speed = 4;
		state.direction = DIRECTION_DOWN;
		state.numberOfItems = 30;
		
		
		

	}

	/**
	 * Builds one matrix per bubble: move to (x, y), then rotate about the point half the bubble's
	 * chosen width and height in from that corner. The state and timer arguments are not used.
	 */
	public void draw(Canvas canvas, short state, int currenSelectionBoxTimer) {

		Random r = new Random();

		BubbleData data = null;

		if (lista == null) {
			return;
		}
		Iterator<BubbleData> dataIterator = lista.iterator();

		while (dataIterator.hasNext()) {
			data = dataIterator.next();

			Paint paint = new Paint();

			Matrix matrix = new Matrix();
			matrix.postTranslate((int) data.x, (int) data.y);
			matrix.postRotate(data.rotation, (float) data.x + data.halfLargura,
					(float) data.y + data.halfAltura);

			// preScale scales the bitmap about its own corner before the move, so the position is
			// kept; a bubble at x=100 with scale 0.6 is drawn at 100, 0.6 times as big.
			matrix.preScale(data.scale, data.scale);
			canvas.drawBitmap(data.bolha, matrix, paint);

		}

	}

	/**
	 * Synchronized with setIntensity, so a rebuild of the pool cannot run while this loop walks
	 * the list.
	 */
	public synchronized void updateEffect(int movieWidth, int movieHeight) {

		this.movieWidth = movieWidth;
		this.movieHeight = movieHeight;

		// Built here rather than in the constructor because the starting positions are drawn from
		// the movie size.
		if (count == 0) {
			createBubbles();
		}

		if (lista == null) {
			return;
		}

		Iterator<BubbleData> dataIterator = lista.iterator();

		BubbleData data = null;

		while (dataIterator.hasNext()) {
			data = dataIterator.next();
			data.updateBubblePosition();

		}

	}

	/**
	 * Refills the list with state.numberOfItems new bubbles and resets count to match. movieWidth
	 * and movieHeight must be positive, because nextInt rejects a bound of zero. With zero items
	 * the list stays empty and count stays 0, so each updateEffect calls this again.
	 */
	private void createBubbles() {

		if (lista == null) {
			return;
		}

		lista.clear();

		count = 0;

		BubbleData data = null;

		Random r = new Random();

		while (count < state.numberOfItems) {

			data = new BubbleData();

			int randomInt = r.nextInt(50);

			data.bolha = bolha;

			// randomInt is 0 to 49, so scale runs from 1.0 down to 0.51; randomInt 30 gives 0.7.
			data.scale = (float) (data.scale - (double) randomInt / 100);
			data.rotation = r.nextInt(360);
			data.x = r.nextInt(movieWidth);
			data.y = r.nextInt(movieHeight);
			// k falls in [-π, 9π), about -3.14 to 28.27.
			data.k = -Math.PI + Math.random() * 10 * Math.PI;
			// Gives 75 to 99 out of 255.
			data.alpha = 75 + r.nextInt(25);

			// This requires maximalSize > minimalSize, otherwise nextInt throws; on a 1x display
			// 3dp and 10dp give sizes 3 to 9.
			data.larguraBitmap = this.minimalSize
					+ r.nextInt(maximalSize - minimalSize);

			data.alturaBitmap = this.minimalSize
					+ r.nextInt(maximalSize - minimalSize);

			// Integer halves, so a width of 9 gives 4.
			data.halfLargura = data.larguraBitmap / 2;
			data.halfAltura = data.alturaBitmap / 2;

			lista.add(data);

			count++;

		}

	}

	/**
	 * Every bubble holds the same bitmap decoded in the constructor, so recycling it through any
	 * of them frees it for the whole effect.
	 */
	public void destroy() {

		BubbleData data;

		if (lista != null) {
			Iterator<BubbleData> i = lista.iterator();
			while (i.hasNext()) {
				data = i.next();
				data.bolha.recycle();
				data.bolha = null;
			}
			lista.clear();
		}

		bolha = null;
		// A null list makes draw, update and createBubbles return early after destroy.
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
		this.state.speed = speed;
	}

	public void setDirection(int direction) {
		this.state.direction = direction;
	}

	public synchronized void setIntensity(int number) {
		this.state.numberOfItems = number;
		// Changing the count rebuilds the whole pool at once when updateEffect has already set the
		// movie size; before that, updateEffect builds it.
		if (movieWidth > 0) {
			createBubbles();
		}
	}

	/**
	 * Forwards to the three-argument draw with viewRotation in the timer slot; the view argument
	 * is not used.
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
	 * Replaces the shared state with a clone. The next update reads its speed and direction, but
	 * the pool keeps its current size even if numberOfItems differs.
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
		return EffectFactory.BUBBLE;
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
