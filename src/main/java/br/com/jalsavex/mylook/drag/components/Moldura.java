/*
 * Keeps one frame image as a layer that covers the whole view. It loads the Item's bitmap scaled
 * to the display, stretches it to the view size in updateEffect and draws it, tinted only when
 * hue, saturation or lightness leave their neutral values. All editable values live in a
 * FrameState: storeState hands out a clone and restoreState takes one back, reloading the bitmap
 * only when the file path differs. Drawing and hit tests depend on the level passed in, compared
 * with the creation and exclusion levels, so the same frame can be shown or hidden per undo level.
 * The state's changed flag tells draw when to rebuild the cached colour filter.
 */
package br.com.jalsavex.mylook.drag.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;

import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.HueUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.interfaces.IFHueSaturation;
import br.com.jalsavex.mylook.drag.interfaces.IFMoldura;
import br.com.jalsavex.mylook.drag.states.FrameState;
import br.com.jalsavex.mylook.image.Item;

import java.io.IOException;

/**
 * Moldura: camada do tamanho da view, desenhada por cima da foto e dos cartoons. Fica visivel
 * enquanto creationState < nivel < excludedState.
 */
public class Moldura implements IFMoldura, IFHueSaturation {

	private final Context context;
	private FrameState state;
	private Item item;
	private Bitmap bitmap;
	private Paint paint;
	private CartoonUtil.ACTION currentAction = CartoonUtil.ACTION.NONE;

	public Moldura(Context context, Item item, short creationState) {
		this.context = context;
		this.state = new FrameState(System.currentTimeMillis());
		this.state.setOwner(this);
		this.state.creationState = creationState;
		// The level argument is only logged; the creation level was already set on the line
		// before.
		updateItem(item, creationState);
	}

	/**
	 * Troca a imagem da moldura, mantendo os niveis de criacao e exclusao.
	 */
	@Override
	public void updateItem(Item item, Short level) {
		System.out.println("Moldura.updateItem " + item + " nivel : " + level);
		this.item = item;
		state.filePath = item.filePath;
		state.type = item.getType();
		state.res = item.resources;
		loadBitmap();
	}

	private void loadBitmap() {
		// The old bitmap is recycled before loading, so a replaced frame frees its memory; if the
		// load then fails, bitmap stays null and draw and intersects do nothing.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		try {
			// Scaled to the display size, not the view size; updateEffect later stretches it to
			// the view.
			Bitmap loaded = new CameraUtil().loadScaledItem(context, item, metrics.widthPixels, metrics.heightPixels);
			// mutable, because the filters write into getBitmap()
			bitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
			state.width = bitmap.getWidth();
			state.height = bitmap.getHeight();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set even when loading failed, so the next tinted draw rebuilds its paint.
		state.changed = true;
	}

	/**
	 * Estica a moldura para cobrir a view inteira.
	 */
	@Override
	public void updateEffect(int width, int height) {
		// The guard avoids dividing by zero; e.g. a 540 x 960 bitmap in a 1080 x 1920 view gives
		// scaleX = scaleY = 2.
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			state.scaleX = (float) width / bitmap.getWidth();
			state.scaleY = (float) height / bitmap.getHeight();
		}
	}

	@Override
	public void draw(Canvas canvas, short level) {
		if (!isVisibleNow(level) || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		Matrix m = new Matrix();
		m.postScale(state.scaleX, state.scaleY);

		// Hue 180, saturation 100 and lightness 100 are neutral, as in Cartoon.
		if (state.hue != FrameState.DEFAULT_HUE || state.saturation != FrameState.DEFAULT_SATURATION
				|| state.lightness != FrameState.DEFAULT_LIGHTNESS) {
			// The paint is reused across draws until a setter, a load or a restore marks the state
			// changed.
			if (paint == null || state.changed) {
				ColorMatrix hueMatrix = new ColorMatrix();
				// Saturation 100 gives 1, the unchanged image, and 50 halves it; the lightness
				// matrix scales each colour channel by l and adds l as offset, leaving alpha as
				// is.
				hueMatrix.setSaturation(state.saturation / 100);
				float l = state.lightness / 100;
				ColorMatrix lightnessMatrix = new ColorMatrix(new float[] {
						l, 0, 0, 0, l,
						0, l, 0, 0, l,
						0, 0, l, 0, l,
						0, 0, 0, 1, 0 });
				hueMatrix.postConcat(lightnessMatrix);
				// Hue is shifted relative to 180, so a hue of 180 adds no rotation.
				HueUtil.adjustHue(hueMatrix, state.hue - 180);
				paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(hueMatrix));
				state.changed = false;
			}
			canvas.drawBitmap(bitmap, m, paint);
		} else {
			canvas.drawBitmap(bitmap, m, null);
		}
	}

	@Override
	public void draw(Canvas canvas, View view, int x, int y, short level) {
		draw(canvas, level);
	}

	@Override
	public boolean isVisibleNow(short level) {
		// Both bounds are strict: a frame created at level 3 and excluded at 7 is drawn only at
		// levels 4 to 6.
		return level > state.creationState && level < state.excludedState;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void destroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void setExcluded(boolean excluded, short level) {
		// Short.MAX_VALUE marks "not excluded", which is what isExcluded tests.
		state.excludedState = excluded ? level : Short.MAX_VALUE;
	}

	@Override
	public void setExcluded(boolean isExcluded) {
		// without a level the frame is hidden at every level
		state.excludedState = isExcluded ? state.creationState : Short.MAX_VALUE;
	}

	@Override
	public boolean isExcluded() {
		return state.excludedState != Short.MAX_VALUE;
	}

	@Override
	public double intersects(float x, float y, short level) {
		if (bitmap == null || !isVisibleNow(level)) {
			return INTERSECTS_FALSE;
		}
		// Only a point that CartoonUtil reports as COLOR on the frame selects it; other points
		// fall through.
		if (CartoonUtil.intersects(bitmap, state, x, y) == CartoonUtil.INTERCEPTION.COLOR) {
			setCurrenctAction(CartoonUtil.ACTION.SELECT);
			// lower priority than the cartoons, which answer .55 or .6
			return INTERSECTS_VERY_LOW;
		}
		return INTERSECTS_FALSE;
	}

	@Override
	public RectF getScreenPosition() {
		// Anchored at the view origin, with the bitmap size times the stretch factors.
		return new RectF(0, 0, state.width * state.scaleX, state.height * state.scaleY);
	}

	@Override
	public RectF getScreenPositionComFolga(int folga) {
		RectF r = getScreenPosition();
		return new RectF(r.left - folga, r.top - folga, r.right + folga, r.bottom + folga);
	}

	@Override
	public short getCreationState() {
		return state.creationState;
	}

	@Override
	public IFState getState() {
		return state;
	}

	@Override
	public IFState storeState() {
		// The copy is tied back to this frame so a later restore can find its owner.
		IFState copy = state.cloneState();
		copy.setOwner(this);
		return copy;
	}

	@Override
	public void restoreState(IFState iState) {
		FrameState restored = (FrameState) iState;
		// Compares paths before the state is replaced; with the same path the current bitmap is
		// kept.
		boolean trocou = !restored.filePath.equals(state.filePath);
		// Cloned again so later edits to this frame do not change the stored snapshot.
		state = (FrameState) restored.cloneState();
		state.setOwner(this);
		if (trocou) {
			// Rebuilds the Item from the restored state, so getParceable returns the restored
			// image.
			Item i = new Item();
			i.filePath = state.filePath;
			i.setType(state.type);
			i.resources = state.res;
			item = i;
			loadBitmap();
		}
	}

	@Override
	public void storePoint(float x, float y) {
	}

	@Override
	public boolean isSelected() {
		return state.selected;
	}

	@Override
	public void setCurrenctAction(CartoonUtil.ACTION currentAction) {
		this.currentAction = currentAction;
	}

	@Override
	public CartoonUtil.ACTION getCurrentAction() {
		return currentAction;
	}

	/**
	 * O Item atual: e o que a activity guarda para recriar a moldura.
	 */
	@Override
	public Parcelable getParceable() {
		return item;
	}

	@Override
	public int getTipo() {
		return TIPO_MOLDURA;
	}

	@Override
	public float getHue() {
		return state.hue;
	}

	@Override
	public void setHue(float value) {
		// Each setter marks the state changed so the next draw rebuilds the colour filter.
		state.changed = true;
		state.hue = value;
	}

	@Override
	public float getLightness() {
		return state.lightness;
	}

	@Override
	public void setLightness(float value) {
		state.changed = true;
		state.lightness = value;
	}

	@Override
	public float getSaturation() {
		return state.saturation;
	}

	@Override
	public void setSaturation(float value) {
		state.changed = true;
		state.saturation = value;
	}
}
