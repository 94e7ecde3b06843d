/*
 * Extends the layer contract with the operations of a draggable bitmap layer. These cover locking,
 * position, bitmap access and X/Y scale, left and right rotation, scale limits, and hue/saturation
 * settings. They also cover a backup cycle of create, restore and delete, and single-step moves,
 * zooms, width and height changes and a flip. Only signatures are declared here, so step sizes and
 * the behaviour of each call belong to implementations.
 */
package br.com.jalsavex.mylook.drag.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

import br.com.jalsavex.mylook.componentes.BitmapData;

public interface IFDragView extends IFLayer {
	public boolean isLocked();
	
	public void setPosition(float _positionx, float _positiony);

	public PointF getPosition();

	public Bitmap getBitmap();
	public BitmapData getBitmapData();

	public Float getXScale();

	public Float getYScale();

	public void rotateDireita();

	public void rotateEsquerda();
	
	//scale 
	public void setMinMaxScale(float minScaleFactor, float maxScaleFactor);

	//Hue Staturation
	IFHueSaturation getHueSaturation();
	
	/**Permite undo deste objeto
	 */
	void backupCreate();
	/**Desfaz alterações
	 */
	void backupRestore(boolean andDelete);
	/**Exclui o objeto de Backup
	 */
	void backupDelete();
	
	//historicos
	public void moveRight();
	public void moveLeft();
	public void moveUp();
	public void moveDown();	
	public void zoomIn();
	public void zoomOut();
	public void upWidth();
	public void downWidth();
	public void upHeight();
	public void downHeight();
	public void flip();
	//----------------------------------
	
	public void setLocked(boolean isLocked);
}
