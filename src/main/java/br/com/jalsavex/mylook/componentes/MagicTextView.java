package br.com.jalsavex.mylook.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView que desenha sombras externas por baixo do texto. Varias sombras juntas fazem o
 * contorno do texto (TextCartoon usa tres, com raio igual a largura da borda).
 */
public class MagicTextView extends TextView {

	private List<Shadow> outerShadows = new ArrayList<Shadow>();

	public MagicTextView(Context context) {
		super(context);
	}

	/**
	 * Shadows accumulate in call order, and onDraw draws the whole text once per shadow.
	 */
	public void addOuterShadow(float r, float dx, float dy, int color) {
		outerShadows.add(new Shadow(r, dx, dy, color));
		// Informs the TextView of the shadow so its clip leaves room for it; the paint itself is
		// set again on every pass of onDraw.
		setShadowLayer(r, dx, dy, color);
	}

	public void clearOuterShadows() {
		outerShadows.clear();
		// Also resets the view's own shadow layer, so its clip no longer reserves room for a
		// shadow.
		setShadowLayer(0, 0, 0, 0);
	}

	/**
	 * Esta versao nao desenha sombras internas; nao ha nada a limpar.
	 */
	public void clearInnerShadows() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each outer shadow is one pass of the text with that shadow layer; the plain text is drawn
		// last, on top. The paint is changed directly so that no invalidate is triggered.
		for (Shadow shadow : outerShadows) {
			getPaint().setShadowLayer(shadow.r, shadow.dx, shadow.dy, shadow.color);
			super.onDraw(canvas);
		}
		getPaint().clearShadowLayer();
		super.onDraw(canvas);
	}

	private static class Shadow {
		float r;
		float dx;
		float dy;
		int color;

		Shadow(float r, float dx, float dy, int color) {
			this.r = r;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}
}
