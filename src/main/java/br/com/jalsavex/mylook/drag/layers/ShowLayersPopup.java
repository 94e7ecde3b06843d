/*
 * Fills a popup's root LinearLayout with one row per layer taken from a DrawView, and does all of
 * this work inside the constructor. Each row is inflated from layer_item, tagged with its layer
 * object, and given a label and thumbnail chosen by the layer's type code. An empty layer list
 * instead reveals the linearNoLayers placeholder that already sits inside the popup content.
 */
package br.com.jalsavex.mylook.drag.layers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.CustomImageView;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

import java.util.List;

public class ShowLayersPopup {
	
	public ShowLayersPopup(Context c, DrawView draw, PopupWindow popup){
		addLayers(c,draw,popup);
		
	}
	
	private void addLayers(Context c, DrawView draw, PopupWindow popup){
		List<IFLayer> camadas = draw.getAllLayers();
		
		// The popup's content view must be a LinearLayout, or the cast throws; rows are appended
		// after whatever the layout already holds.
		LinearLayout rootLayout = (LinearLayout) popup.getContentView();
		Log.d("MyLook", "quantidade de camadas : "+camadas.size());
		if(camadas.size() > 0){
			for (IFLayer layer : camadas) {
				View newLayer = generateLayer(c,layer);
				rootLayout.addView(newLayer);
			}
		}else{
			// The placeholder must exist within the content view; if the id is absent,
			// findViewById returns null and setVisibility throws.
			View noLayers = rootLayout.findViewById(R.id.linearNoLayers);
			noLayers.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One row per layer type: effect, text, frame, cartoon, picture or hand drawing. Any other type
	 * leaves the inflated row text and image unset.
	 */
	private View generateLayer(Context c, IFLayer layer){
		View item = LinearLayout.inflate(c,R.layout.layer_item, null);
		// The tag keeps a reference from the row back to its layer object for any code that reads
		// the row later.
		item.setTag(layer);
		
		TextView txt = item.findViewById(R.id.txtLayer);
		CustomImageView img = item.findViewById(R.id.imgThumb);
		
		if(layer.getTipo() == IFLayer.TIPO_EFEITO){
			txt.setText(c.getString(R.string.main_menu_layer_effect));
			img.setImageResource(R.drawable.gray_effects);			
			
		}else if(layer.getTipo() == IFLayer.TIPO_TEXT){
			txt.setText(c.getString(R.string.main_menu_layer_text));
			img.setImageResource(R.drawable.gray_bold);			
			
		}else if(layer.getTipo() == IFLayer.TIPO_MOLDURA){
			txt.setText(c.getString(R.string.main_menu_layer_frame));
			img.setImageResource(R.drawable.gray_icon_moldura);	
			
		}else if(layer.getTipo() == IFLayer.TIPO_BITMAP){
			// Bitmap and face layers must implement IFDragView and free-draw layers IFHandDrawView,
			// or the cast throws.
			IFDragView d = (IFDragView)layer;
			txt.setText(c.getString(R.string.main_menu_layer_cartoon));
			img.setImageBitmap(d.getBitmap());	
			
		}else if(layer.getTipo() == IFLayer.TIPO_ROSTO){
			IFDragView d = (IFDragView)layer;
			txt.setText(c.getString(R.string.main_menu_layer_picture));
			img.setImageBitmap(d.getBitmap());
			
		}else if(layer.getTipo() == IFLayer.TIPO_FREE_DRAW){
			IFHandDrawView d = (IFHandDrawView)layer;
			txt.setText(c.getString(R.string.main_menu_draw));
			// The free-draw thumbnail is drawn by the custom image view from the layer itself
			// rather than from a bitmap.
			img.setCustomLayer(d);
		}	
		
		return item;
	}
	
}
