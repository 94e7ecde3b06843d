/*
 * Binds a punch-effect popup to a DrawView and a shared PunchParam. A seek bar drives
 * updatePunchParams, which writes three values into params: a UI radius, an algorithm radius
 * scaled from the view width, and an animation factor. It also rescales the preview image. The OK,
 * reset and cancel buttons each forward a finished touch to the DrawView's bitmap-effect calls.
 */
package br.com.jalsavex.mylook.drag.popupactions;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.filters.PunchParam;
import br.com.jalsavex.mylook.image.ScaleImageView;

public class PunchActions {
	public void configure(final View popup, final DrawView drawView, final PunchParam params){
		SeekBar seekBar = popup.findViewById(R.id.punchSize);
		final ScaleImageView imgPunch = popup.findViewById(R.id.imgPunchSize);
		
		System.out.println("PunchActions.configure() seekbar : " + seekBar + " imgPunch : " + imgPunch);
		
		// Applies the seek bar's starting progress once, so params and the preview already match
		// it before the user drags.
		updatePunchParams(drawView, params, imgPunch, seekBar, seekBar.getProgress());
		
		imgPunch.invalidate();
		
		SeekBar.OnSeekBarChangeListener eventPunch = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			@Override
			public void onProgressChanged(SeekBar bar, int progress,boolean fromUser) {
				updatePunchParams(drawView, params, imgPunch, bar, progress);
				
				bar.invalidate();
			}
		};
		
		seekBar.setOnSeekBarChangeListener(eventPunch);
		
		View btnOk =  popup.findViewById(R.id.btnOk);
		// Each button listener acts only on ACTION_UP and returns false, so the touch is not
		// consumed and the view's own handling still runs.
		btnOk.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					drawView.endBitmapEffect();
				}
				return false;
			}
		});
		
		View btnReset =  popup.findViewById(R.id.btnReset);
		btnReset.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP) {

					drawView.resetBitmapEffect();
					drawView.invalidate();
				}
				return false;
			}
		});
		
		View btnCancel =  popup.findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					drawView.cancelBitmapEffect();
					drawView.closePopup();
					drawView.unselectAll();
				}
				return false;
			}
		});
	}
	private void updatePunchParams(DrawView drawview, PunchParam params, ScaleImageView imgPunch, SeekBar seekBar, float progress){
		params.uiRadius = (int)progress;
		// The radius is half the measured width times (20 + progress) percent: width 1000 and
		// progress 30 give 1000 * 0.5 * 0.5 = 250.
		params.raioALgoritmo = (int)(drawview.getMeasuredWidth() * 0.5f * ((20f +progress )/100f));
		
		System.out.println("PunchActions.updatePunchParams() " + drawview.getMeasuredWidth() + " progress " + progress + " ficou : " + params.raioALgoritmo);
		
		
		// Clamps small results up to 50: width 200 at progress 0 gives 20, and a view not yet
		// measured gives 0.
		if (params.raioALgoritmo <= 50){
			System.out.println("PunchActions.updatePunchParams() EVITANDO TAMANHO MINIMO");
			params.raioALgoritmo = 50;
		}
		
		float max = seekBar.getMax();
		// Fraction of the seek bar range, e.g. 50 of 100 gives 0.5, used both for the preview
		// scale and for uiLuvaAnimFactor.
		float factor = progress/max;
		imgPunch.setScaleFactor(factor);
		
		System.out.println("PunchActions.updatePunchParams() uiRadius : " + params.uiRadius + " raioAlgoritmo : " + params.raioALgoritmo + " scaleFactor : " + params.uiLuvaAnimFactor);
		
		params.uiLuvaAnimFactor = factor;
	}
}
