/*
 * Shows the edit menu for the current layer of the ActivityEdition draw view. onCreateView wires
 * the section buttons to the activity and hides delete, eraser and crop according to edit mode and
 * layer type. selectCurrentEdition resets all icons, clears the shared bottom panel and fills it
 * for the chosen tag: scale buttons, a hue, lightness or saturation seekbar, a flip toggle, the
 * eraser or a crop screen. Scale buttons share the operation field: a press replaces it with a new
 * ButtonHoldOperation, and a release or cancel stops it through destroyOperation.
 */
package br.com.jalsavex.mylook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.crop.CropActivity;
import br.com.jalsavex.mylook.drag.AbstractCartoon;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHueSaturation;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.io.Serializable;

public class FragmentCartoonEdit extends Fragment {

	/**
	 * Holds the hold operation of the scale button now pressed, or null when none is running.
	 */
	private ButtonHoldOperation operation = null;

	/**
	 * Reads the flag stored by newInstance; a fragment created without arguments counts as not
	 * editing.
	 */
	public boolean isEdit() {
		if (this.getArguments() != null) {
			return this.getArguments().getBoolean("edit", false);
		} else {
			return false;
		}
	}

	/**
	 * Keeps the flag in the arguments bundle, which Android restores when it recreates the
	 * fragment.
	 */
	public static FragmentCartoonEdit newInstance(boolean edit) {
		FragmentCartoonEdit f = new FragmentCartoonEdit();
		Bundle b = new Bundle();
		b.putBoolean("edit", edit);
		f.setArguments(b);
		return f;
	}

	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_menu_cartoon_edit,
				container, false);

		// The host must be an ActivityEdition or this cast throws. With no host, the inflated view
		// is returned unwired.
		final ActivityEdition activity = (ActivityEdition) getActivity();
		if (activity != null) {

			ViewGroup menuCartoonsSections = rootView.findViewById(R.id.menuCartoonsSections);
			for (int i = 0; i < menuCartoonsSections.getChildCount(); i++) {
				View c = menuCartoonsSections.getChildAt(i);
				// Delete goes to its own handler; each other child of the section bar goes to
				// evtCartoonEdit.
				if (c.getId() == R.id.btnDelete) {
					c.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.evtDeleteCartoon(v);
						}
					});
				} else {

					c.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.evtCartoonEdit(v);

						}
					});
				}
			}

			IFDrawView drawView = activity.getDrawView();
			// With no current item nothing below runs, so the buttons keep the visibility set in
			// the layout.
			if (drawView != null && drawView.getCurrentItem() != null) {
				try{
					// Delete is hidden while creating, and while editing when the current item
					// equals getRosto.
					if (!isEdit()) {

						if (activity != null) {
							System.out.println("FragmentCartoonEdit.onActivityCreated não existe opção de excluir quando está criando");
							rootView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
						}

					} else {

						if (drawView.getCurrentItem() != null
								&& drawView.getCurrentItem().equals(drawView.getRosto())
								&& activity != null) {
							System.out.println("FragmentCartoonEdit.onActivityCreated ocultar botao de deletar, rosto não pode excluir");
							rootView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
						}

					}

					// The eraser stays visible only for TIPO_BITMAP layers.
					if(drawView.getCurrentItem().getTipo() != IFLayer.TIPO_BITMAP){

						System.out.println("FragmentCartoonEdit.onActivityCreated ocultando eraser");
						rootView.findViewById(R.id.btnEraser).setVisibility(View.GONE);

					}


					// Crop is shown for TIPO_ROSTO layers and for AbstractCartoon items whose
					// state has isImagemExterna set. It is hidden for everything else.
					if(drawView.getCurrentItem().getTipo() == IFLayer.TIPO_ROSTO){
						rootView.findViewById(R.id.btnCrop).setVisibility(View.VISIBLE);
					}else if(drawView.getCurrentItem() instanceof AbstractCartoon){
						AbstractCartoon c = (AbstractCartoon) drawView.getCurrentItem();
						AbstractCartoonState state = (AbstractCartoonState) c.getState();
						if(state.isImagemExterna){
							rootView.findViewById(R.id.btnCrop).setVisibility(View.VISIBLE);
						}else{
							rootView.findViewById(R.id.btnCrop).setVisibility(View.GONE);
						}
					}else{
						rootView.findViewById(R.id.btnCrop).setVisibility(View.GONE);
					}
					// Set last, so an exception in any step above skips it.
					drawView.setMenuAction(MENU_ACTION.CARTOON);
				}catch (Exception e) {
					System.out.println("FragmentCartoonEdit.onActivityCreated segurando crash");
					e.printStackTrace();
				}
			}else{
				System.out.println("FragmentCartoonEdit.onActivityCreated evitando crash novo");
			}
		}
		return rootView;
	}

	/**
	 * Limpar visual da opçao atual
	 */
	private void unselectAll(IFDrawView draw) {

		draw.stopEraser();

		// Looks the bar up through the activity, so the fragment must be attached when this runs.
		ViewGroup group = getActivity().findViewById(R.id.menuCartoonsSections);
		for (int i = 0; i < group.getChildCount(); i++) {

			TextView text = (TextView) group.getChildAt(i);
			if(text != null && text.getTag() != null){

				String tag = text.getTag().toString();

				if (tag.equals("escala")) {
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.v2_ajustes),
							null, null);
				} else if (tag.equals("inverter")) {
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.v2_inverter),
							null, null);
				} else if (tag.equals("cor")) {
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.v2_cor),
							null, null);
				} else if (tag.equals("brilho")) {
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.v2_brilho),
							null, null);
				} else if (tag.equals("saturacao")) {
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.v2_saturacao),
							null, null);
				}else if(tag.equals("eraser")){
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
							.getDrawable(
									R.drawable.v2_borracha),
									null, null);
				}else if(tag.equals("crop")){
					text
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
							.getDrawable(
									R.drawable.v2_crop),
									null, null);
				}
			}else{
				System.out.println("FragmentCartoonEdit.unselectAll evitou crash");
			}
		}
	}

	/**
	 * Seleciona uma opçao e mostra seus eventos
	 */
	public void selectCurrentEdition(final View view, final IFDrawView draw) {
		// The clicked view must be a TextView with a tag; the tag picks the section.
		String tag = view.getTag().toString();
		final TextView text = (TextView) view;
		final LinearLayout layoutBottom = getActivity().findViewById(R.id.dynamicLayout);
		layoutBottom.setVisibility(View.VISIBLE);

		System.out.println("FragmentCartoonEdit.selectCurrentEdition() " + tag);
		final int hSeekBar = (int) ActivityHelper.getDp(getResources(), 60);
		final int hAjustes = (int) ActivityHelper.getDp(getResources(), 80);

		// Resetting icons and clearing the panel first leaves at most one section shown and
		// selected.
		unselectAll(draw);
		layoutBottom.removeAllViews();

		IFLayer currentItem = draw.getCurrentItem();
		if(currentItem != null){

			// Both casts run for every tag, so an item that is not an IFHueSaturation, or a state
			// that is not an AbstractCartoonState, throws here. This method does not catch it.
			final AbstractCartoonState state = (AbstractCartoonState) currentItem.getState();
			final IFHueSaturation cartoon = (IFHueSaturation) currentItem;
			if (tag.equals("escala")) {

				text
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources()
						.getDrawable(
								R.drawable.v2_ajustes_selected),
								null, null);

				View viewScroll = getLayoutInflater().inflate(
						R.layout.new_menu_cartoon_edit_scale_position, null);
				configureScaleActions(viewScroll,draw);
				layoutBottom.addView(viewScroll, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, hAjustes));

			} else if (tag.equals("inverter")) {

				// A one-shot toggle: the panel is hidden and no selected icon is set, so a second
				// tap flips back.
				layoutBottom.setVisibility(View.GONE);
				state.flip = !state.flip;
				draw.invalidate();

			} else if (tag.equals("cor")) {


				SeekBar seekBar = configurarSeekbar(cartoon,layoutBottom, text,
						R.drawable.v2_cor_selected, hSeekBar);
				// Hue runs from 0 to 360, and the current value is cut to an int for the starting
				// position.
				seekBar.setMax(360);
				seekBar.setProgress((int) cartoon.getHue());

				// The listener is set after setProgress, so the starting value does not write back
				// to the layer; each later move sets the hue and redraws.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						cartoon.setHue(progress);
						draw.invalidate();
					}public void onStartTrackingTouch(SeekBar seekBar) {
					}
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});

			} else if (tag.equals("brilho")) {

				SeekBar seekBar = configurarSeekbar(cartoon,layoutBottom, text,
						R.drawable.v2_brilho_selected, hSeekBar);
				// Lightness uses a range from 0 to 400, and saturation below uses 0 to 200.
				seekBar.setMax(400);
				seekBar.setProgress((int) cartoon.getLightness());
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						cartoon.setLightness(progress);
						draw.invalidate();
					}public void onStartTrackingTouch(SeekBar seekBar) {
					}
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});

			} else if (tag.equals("saturacao")) {

				SeekBar seekBar = configurarSeekbar(cartoon,layoutBottom, text,
						R.drawable.v2_saturacao_selected, hSeekBar);
				seekBar.setMax(200);
				seekBar.setProgress((int) cartoon.getSaturation());
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						cartoon.setSaturation(progress);
						draw.invalidate();
					}public void onStartTrackingTouch(SeekBar seekBar) {
					}
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});
			}else if(tag.equals("eraser")){
				// The eraser stays on until the next selection, when unselectAll stops it.
				layoutBottom.setVisibility(View.GONE);
				text
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources()
						.getDrawable(
								R.drawable.v2_borracha_selected),
								null, null);

				draw.startEraser();
			}else if(tag.equals("crop")){
				layoutBottom.setVisibility(View.GONE);

				System.out.println("FragmentCartoonEdit.selectCurrentEdition iniciar crop activity");
				// The item must be an IFDragView whose BitmapData is Serializable. That data goes
				// as an extra and its uri as the intent data. The result comes back with request
				// code CROP_IMAGE.
				IFDragView dragView = (IFDragView) draw.getCurrentItem();
				Intent crop = new Intent(getActivity(),CropActivity.class);
				crop.putExtra("BitmapData", (Serializable) dragView.getBitmapData());
				crop.setData(dragView.getBitmapData().getUri());
				startActivityForResult(crop, ActivityEdition.CROP_IMAGE);
			}
		}else{
			System.out.println("FragmentCartoonEdit.selectCurrentEdition evitando crash");
		}
	}

	/**
	 * Cria um seekbar
	 */
	private SeekBar configurarSeekbar(IFHueSaturation layerState,ViewGroup layoutBottom, TextView text, int id,
			int hSeekBar) {
		// Shows the selected icon and adds an empty seekbar panel of the given height; the caller
		// sets its range, start value and listener.
		text.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(id), null, null);

		View viewScroll = getLayoutInflater().inflate(
				R.layout.new_menu_apenas_scroll, null);
		SeekBar seekBar = viewScroll.findViewById(R.id.scroll);
		layoutBottom.addView(viewScroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, hSeekBar));

		return seekBar;
	}

	/**
	 * Colocar os eventos corretos no botoes de acao
	 */
	private void configureScaleActions(View viewScroll,final IFDrawView draw) {

		// Each button's tag is the event id handed to ButtonHoldOperation, so it must match one of
		// its constants to have any effect.
		ViewGroup group = viewScroll.findViewById(R.id.menuCartoonsScaleAction);
		for(int i = 0;i < group.getChildCount();i++){

			View v = group.getChildAt(i);
			v.setOnTouchListener(new View.OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						IFDragView view = (IFDragView) draw.getCurrentItem();
						String evtId = v.getTag().toString();
						// A new press stops any earlier operation before replacing it; only the
						// one held in this field is stopped on release.
						destroyOperation();
						operation = new ButtonHoldOperation(getActivity(),draw,evtId);
						// One step is applied and drawn right on press; repeats start only after
						// the timer's first delay.
						operation.executeEvent(view, evtId);
						draw.invalidate();

						operation.execute(view);
					}else if(event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL){
						destroyOperation();
					}
					// Returning false leaves the touch to the view's own handling as well.
					return false;
				}});
		}
	}

	/**
	 * Does nothing when no operation is held. Clearing the field makes repeated calls, such as a
	 * cancel after an up, harmless.
	 */
	public void destroyOperation() {
		if(operation != null){
			System.out.println("FragmentCartoonEdit.destroyOperation() destruindo");
			operation.cancel(true);
			operation = null;
		}
	}

	/**
	 * The panel counts as open only while visible; flip, eraser and crop hide it when chosen.
	 */
	public boolean isSectionOpened() {
		View layoutBottom = getActivity().findViewById(R.id.dynamicLayout);
		return layoutBottom.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only hides the panel. The eraser and any held operation are left as they are.
	 */
	public void closeSection() {
		View layoutBottom = getActivity().findViewById(R.id.dynamicLayout);
		layoutBottom.setVisibility(View.GONE);
	}
}
