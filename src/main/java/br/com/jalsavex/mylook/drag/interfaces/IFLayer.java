package br.com.jalsavex.mylook.drag.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;

import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;

public interface IFLayer {
	short getCreationState();

	/**
	 * getTipo returns one of these codes, so they must stay distinct.
	 */
	public static final int TIPO_ROSTO = 1;
	public static final int TIPO_TEXT = 2;
	public static final int TIPO_BITMAP = 3;
	public static final int TIPO_MOLDURA = 4;
	public static final int TIPO_EFEITO = 5;
	public static final int TIPO_FREE_DRAW = 6;

	public abstract void draw(Canvas canvas, View view, int x, int y, short level);

	public abstract boolean isVisibleNow(short level);

	/**
	 * -1 lies outside the 0 to 1 proportion range and means no intersection.
	 */
	double INTERSECTS_FALSE = -1d;
	/**
	 * These thresholds are proportions of the image, where 1 means total intersection. The labels
	 * do not follow the numeric order: HIGH is .5 and VERY_LOW is .8.
	 */
	double INTERSECTS_HIGH = .5d;
	double INTERSECTS_VERY_HIGH = .4d;

	/** Proporção da interseção na borda mediana da metade, onde 1 é a imagem
	 * toda, isto é, interseção total.
	 */
	double INTERSECTS_MEDIUM_PLUS = .55d;
	double INTERSECTS_MEDIUM = .6d;
	double INTERSECTS_LOW = .7d;
	double INTERSECTS_VERY_LOW = .8d;

	/** Retorna um percentual da interseção da imagem com o toque. */
	double intersects(float x, float y, short level);

	/** Retorna a posicão DEPOIS de ser aplicada a escala (zoom) atual. */
	public abstract RectF getScreenPosition();

	/**
	 * Retorna a posicão na tela acrescida de uma folga.
	 * 
	 * @param folga
	 * @return
	 */
	public abstract RectF getScreenPositionComFolga(int folga);

	public abstract void destroy();

	public IFState getState();

	void restoreState(IFState state);

	IFState storeState();

	/** UP, MOVE, DOWM com coordenadas do topleft TELA REAL */
	public void storePoint(float x, float y);

	public boolean isSelected();

	public void setCurrenctAction(CartoonUtil.ACTION currentAction);

	public CartoonUtil.ACTION getCurrentAction();

	/** Retorne o que é necessário para salvar o seu estado e restaura-lo. */
	public Parcelable getParceable();

	public void setExcluded(boolean isExcluded);

	public boolean isExcluded();

	/** Retorna o tipo desta classe de objeto, inteiro. */
	int getTipo();
}
