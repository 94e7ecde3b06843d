/*
 * Runs the photo editing screen: it loads the base image into a drawing view on a background
 * thread, then lets the user open one tool at a time. Each tool is shown as a pair of title and
 * menu fragments on the fragment back stack, and is closed either by committing or by rolling back
 * the draw view's pending action. Text and bitmap layers, the frame and the effect are written to
 * the instance-state bundle and re-added once the base image has loaded again. The activity also
 * handles images picked from outside the app and crop results, drives back-key navigation and the
 * save popup, and enables or disables the zoom and pan buttons when the draw view calls back.
 */
package br.com.jalsavex.mylook;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.jalsavex.mylook.ads.AdsUtil;
import br.com.jalsavex.mylook.ads.InterstitialReference;
import br.com.jalsavex.mylook.ads.Persistence;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.crop.BitmapWithInfo;
import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.IFUndo;
import br.com.jalsavex.mylook.drag.IFZoomControl;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.PhotoView;
import br.com.jalsavex.mylook.drag.TIPO_CARTOON;
import br.com.jalsavex.mylook.drag.TextCartoon;
import br.com.jalsavex.mylook.drag.effects.EffectManager;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.interfaces.IFMoldura;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.TextState;
import br.com.jalsavex.mylook.fragments.FragmentCartoonEdit;
import br.com.jalsavex.mylook.fragments.FragmentCartoonMenu;
import br.com.jalsavex.mylook.fragments.FragmentDrawing;
import br.com.jalsavex.mylook.fragments.FragmentEffectsMenu;
import br.com.jalsavex.mylook.fragments.FragmentFilters;
import br.com.jalsavex.mylook.fragments.FragmentFramesMenu;
import br.com.jalsavex.mylook.fragments.FragmentMenuInferior;
import br.com.jalsavex.mylook.fragments.FragmentPunch;
import br.com.jalsavex.mylook.fragments.FragmentSkin;
import br.com.jalsavex.mylook.fragments.FragmentSpray;
import br.com.jalsavex.mylook.fragments.FragmentTattooMenu;
import br.com.jalsavex.mylook.fragments.FragmentText;
import br.com.jalsavex.mylook.fragments.FragmentTituloApenasVoltar;
import br.com.jalsavex.mylook.fragments.FragmentTituloApplyCancel;
import br.com.jalsavex.mylook.fragments.FragmentTituloPrincipal;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.popup.PopupSaveOptions;
import br.com.jalsavex.util.activity.ActivityHelper;
import br.com.jalsavex.util.permission.PermissionRequest;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the draw view's zoom controller, receiving the move and zoom update callbacks below,
 * and as its undo controller, whose callbacks here only log.
 */
@SuppressWarnings("deprecation")
public class ActivityEdition extends AppCompatActivity implements IFZoomControl,IFUndo {

	/**
	 * Assigned in onCreate. Most handlers use this field directly, so they must not run before
	 * onCreate has set it.
	 */
	private IFDrawView draw = null;

	public final static int CROP_IMAGE = 23;
	/**
	 * Request code passed by evtMenuAddImage and checked in loadExternalImage; the in-app gallery
	 * fallback uses the same code.
	 */
	private final static int ADD_IMAGE = 21;

	/**
	 * Stays null when Persistence reports the ad purchase, because the interstitial is only
	 * configured otherwise; confirmReturn passes it to AdsUtil either way.
	 */
	private InterstitialReference adReference = null;

	/**
	 * When true, a back press with an empty back stack finishes the activity at once instead of
	 * asking for confirmation.
	 */
	private boolean imageSaved = false;

	/**
	 * Set when storage permission is granted for request code 1 and consumed in onResume, which
	 * then opens the save popup.
	 */
	private boolean showSaveFragment = false;

	public boolean isImageSaved() {
		return imageSaved;
	}

	public void setImageSaved(boolean imageSaved) {
		this.imageSaved = imageSaved;
	}

	/**
	 * Finds the view and registers this activity as its zoom and undo controller the first time it
	 * is needed, the same way onCreate does. onSaveInstanceState and reloadState go through this
	 * getter rather than the field.
	 */
	public IFDrawView getDrawView() {
		if(draw==null){
			draw = findViewById(R.id.look);

			//registrando esta atividade como zoom controller
			draw.setZoomControl(this);
			draw.setUndoController(this);
			System.out.println("ActivityEdition.getDrawView evitando crash");
		}
		return draw;
	}

	/**
	 * Undoes the pending tool action, repaints, and synchronously pops the top back-stack entry.
	 * That entry holds both title and menu, so the previous pair comes back in one step.
	 * Exceptions are printed and swallowed, and the view argument is not used, so returnEvent
	 * passes null.
	 */
	public void evtRollbackAction(View v){
		System.out.println("ActivityEdition.evtRollbackAction() tamanho da pilha : "+getSupportFragmentManager().getBackStackEntryCount());

		try {
			//desfazer
			draw.rollbackAction();
			draw.invalidate();
			//remover último fragmento
			getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the pending action, then clears the whole back stack so the screen returns to the base
	 * pair installed in onCreate.
	 */
	public void evtCommitAction(View v){
		try {
			//comitar
			draw.commitAction();
			draw.invalidate();
			FragmentManager supportFragmentManager = getSupportFragmentManager();

			// popBackStack is asynchronous, so the entry count does not drop while this loop runs.
			// For example, with 2 stacked tool screens the loop queues 2 pops, and both run later.
			for ( int i=0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
				supportFragmentManager.popBackStack(); // this will pop all your fragments from fragment stack
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Pops the top tool screen without calling commitAction or rollbackAction on the draw view.
     */
    public void popBackStack(View v){
        getSupportFragmentManager().popBackStack();
    }

	/**
	 * Has no animation and no back-stack entry, so nothing can pop it. onCreate uses it for the
	 * base screen.
	 */
	public void createFragmentNoStack(Fragment fragment,Fragment menu){
		FragmentTransaction transaction = getTransaction(fragment, menu,false);
		transaction.commit();
		System.out.println("ActivityEdition.createFragmentNoStack() tamanho da pilha : "+getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * The title and menu replacements form a single back-stack entry, so one pop undoes both.
	 */
	public void createFragment(Fragment fragment,Fragment menu){
		FragmentTransaction transaction = getTransaction(fragment, menu,true);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Builds a transaction that replaces the title container and the menu container together. The
	 * slide animations are added only when the caller asks for them.
	 */
	private FragmentTransaction getTransaction(Fragment fragment,
			Fragment menu,boolean animation) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The animations apply to the replacements made after them, so both slide.
		if(animation){
			transaction.setCustomAnimations(
					R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit,
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}
		transaction.replace(R.id.fragmentTitulo,fragment);
		transaction.replace(R.id.fragmentMenu, menu);
		return transaction;
	}

	/**
	 * Evento disparado ao clicar no botao de remover cartoon
	 * @param v
	 */
	public void evtDeleteCartoon(final View v){
		System.out.println("ActivityEdition.evtDeleteCartoon");
		// Confirmation dialog. Cancelling it or pressing the negative button leaves the layer in
		// place.
		AlertDialog dialog = new Builder(this).create();
		dialog.setMessage(getResources().getString(R.string.dialog_confirm_delete_text));
		dialog.setCancelable(true);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("ActivityEdition.evtDeleteCartoon() REMOVER CARTOON ");
				// Deletes the selected layer, then runs the same rollback as the cancel path with
				// the original button view: rollbackAction on the draw view plus a pop of the
				// current tool screen.
				ActivityEdition.this.draw.deleteSelectedLayer();
				evtRollbackAction(v);
			}
		});


		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("ActivityEdition.evtDeleteCartoon() CANCEL");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void evtMenuAddImage(View v){
		System.out.println("ActivityEdition.evtMenuAddImage()");
		
		// Every tool entry point starts with this guard: while the base image is not ready it
		// shows a "wait" toast and does nothing else.
		if(checkBitmapLoaded()){
			return;
		}
		
		try {
			// Opens the system image picker. If starting it throws, for example
			// ActivityNotFoundException when no app handles ACTION_PICK, the in-app gallery opens
			// with the same request code and a text to show when it has no items.
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					ADD_IMAGE);
		}catch (Exception e){
            startActivityForResult(new Intent(this, ActivityGallery.class).putExtra(ActivityGallery.EXTRA_EMPTY_GALLERY, getString(R.string.gallery_no_itens)), ADD_IMAGE);
            e.printStackTrace();
        }

	}

	/**
	 * Ativar fragemento de texto para inserir texto dentro da edição
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuText(View v){
		System.out.println("ActivityEdition.evtMenuText()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentText text = FragmentText.newInstance(false);
		createFragment(fragEdicaoTitulo,text);
	}

	/**
	 * Ativar fragemento filtros para inserir efeitos dentro da edição
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuFilters(View v){
		System.out.println("ActivityEdition.evtMenuFilters()");
		if(checkBitmapLoaded()){
			return;
		}
		
		// Of the tool entry points, only filters tells the draw view which menu action is active
		// before its fragments are shown.
		draw.setMenuAction(MENU_ACTION.FILTERS);

		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentFilters filter = new FragmentFilters();
		createFragment(fragEdicaoTitulo,filter);

	}

	/**
	 * Verifica se o bitmap ja esta carregado
	 * 
	 * @return true caso nao esteja carregado
	 */
	private boolean checkBitmapLoaded() {
		if(draw!=null && (draw.getRosto()==null||draw.getRosto().getBitmap()==null)){
			Toast.makeText(getApplicationContext(), getString(R.string.wait), Toast.LENGTH_LONG).show();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Ativar fragemento de efeitos
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuEffects(View v){
		System.out.println("ActivityEdition.evtMenuEffects()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentEffectsMenu effects = new FragmentEffectsMenu();
		createFragment(fragEdicaoTitulo,effects);
	}

	/**
	 * Ativar fragemento de socos
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuPunch(View v){
		System.out.println("ActivityEdition.evtMenuPunch()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentPunch punch = new FragmentPunch();
		createFragment(fragEdicaoTitulo,punch);
	}

	/**
	 * Ativar fragemento de desenhos em cima da imagem
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuDrawing(View v){
		System.out.println("ActivityEdition.evtMenuDrawing()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentDrawing drawing = new FragmentDrawing();
		createFragment(fragEdicaoTitulo,drawing);
	}

	/**
	 * Ativar fragemento de molduras em cima da imagem
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuFrames(View v){
		System.out.println("ActivityEdition.evtMenuFrames()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentFramesMenu frames = new FragmentFramesMenu();
		createFragment(fragEdicaoTitulo,frames);
	}

	/**
	 * Ativar fragemento principal de cartoon
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuCartoon(View v){
		System.out.println("ActivityEdition.evtMenuCartoon()");
		
		if(checkBitmapLoaded()){
			return;
		}
		
		FragmentTituloApenasVoltar fragEdicaoTitulo = new FragmentTituloApenasVoltar();
		FragmentCartoonMenu menu = new FragmentCartoonMenu();
		createFragment(fragEdicaoTitulo,menu);
	}

	/**
	 * Ativar fragemento de ajuste de pele
	 * @param v Botao que recebeu o clique
	 */
	public void evtMenuSkin(View v){
		System.out.println("ActivityEdition.evtMenuSkin");
		if(checkBitmapLoaded()){
			return;
		}
		FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
		FragmentSkin frag = new FragmentSkin();
		createFragment(fragEdicaoTitulo,frag);
	}

    /**
     * Ativar fragemento de spray de cores
     * @param v Botao que recebeu o clique
     */
	public void evtMenuSpray(View v){
	    System.out.println("ActivityEdition.evtMenuSpray()");

        if(checkBitmapLoaded()){
            return;
        }

        FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
        FragmentSpray spray = new FragmentSpray();
        createFragment(fragEdicaoTitulo,spray);
    }
	
	/**
	 * Forwards the click to the edit fragment when the menu container currently holds a
	 * FragmentCartoonEdit; otherwise the click is ignored.
	 */
	public void evtCartoonEdit(View v){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
		if(fragment!=null && fragment instanceof FragmentCartoonEdit){
			FragmentCartoonEdit edit = (FragmentCartoonEdit)fragment;
			if(edit!=null){
				edit.selectCurrentEdition(v,draw);
			}
		}
	}

    /**
     * Tattoos para edicao
     *
     * @param v view do botao
     */
    public void evtMenuTattoo(View v) {
        System.out.println("ActivityEdition.evtMenuTattoo");
        if(checkBitmapLoaded()){
            return;
        }
        FragmentTituloApplyCancel fragEdicaoTitulo = new FragmentTituloApplyCancel();
        FragmentTattooMenu frag = new FragmentTattooMenu();
        createFragment(fragEdicaoTitulo,frag);
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityHelper.fullScreenVertical(this);

		setContentView(R.layout.new_activity_edition);

		//initialize AppBrain Ad network
		try {
			// If initializing the ad network fails, the error is printed and the screen keeps
			// loading.
			AppBrain.init(this);
		}catch (Exception e){
			e.printStackTrace();
		}

		final View look = findViewById(R.id.look);
		// The look view in the layout must be a PhotoView, or this cast throws a
		// ClassCastException.
		draw = (PhotoView) look;

		//registrando esta atividade como zoom controller
		draw.setZoomControl(this);
		draw.setUndoController(this);

		//limpamos os fragmentos
		clearFragments();

		FragmentTituloPrincipal fragEdicaoTitulo = new FragmentTituloPrincipal();
		FragmentMenuInferior fragMenuInferior = FragmentMenuInferior.newInstance(true);
		createFragmentNoStack(fragEdicaoTitulo, fragMenuInferior);

		// Posting to the view defers the load until the view has gone through the UI queue, so its
		// measured width and height can size the base image.
		look.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.mainWait).setVisibility(View.VISIBLE);

				// Decodes the base image off the UI thread. Every view change after that goes back
				// through runOnUiThread.
				Thread thread = new Thread(){
					@Override
					public void run() {
						Intent intent = getIntent();
						Bundle extras = intent.getExtras();

						//obter as dimensoes do rosto
						int w = draw.getMeasuredWidth();
						int h = draw.getMeasuredHeight();

						BitmapData rosto = null;
						// Picks the source from the start intent's extras, which must not be null:
						// a "filePath" string is used first, then a "file" flag with an "id" long,
						// and otherwise the "uri" parcelable.
						if(extras.containsKey("filePath")){
							System.out.println("ActivityEdition.onCreate(...).new Runnable() {...}.run() por file (camera)");
							//carregar a imagem
							String path= extras.getString("filePath");
							rosto = new BitmapData(new File(path));
						}else if(extras.getBoolean("file")){
							System.out.println("ActivityEdition.onCreate(...).new Runnable() {...}.run() file id (gallery)");
							long id = extras.getLong("id");
							rosto = new BitmapData(Long.valueOf(id));
						}else{
							Uri uri = extras.getParcelable("uri");
							System.out.println("ActivityEdition.onCreate(...).new Runnable() {...}.run() carregar por uri (stream) "+uri);

							rosto = new BitmapData(uri);
						}

						//carregar a imagem
						rosto.setSize(w,h);
						try {
							// If setRosto throws, the error dialog is shown and the thread ends.
							// In that case the progress view is not hidden and saved state is not
							// reloaded.
							draw.setRosto(rosto);

							//atualizar para poder ocultar o progress
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									findViewById(R.id.mainWait).setVisibility(View.GONE);
									draw.invalidate();

									// Saved layers are re-added only after the base image is set
									// and the view re-measured, so they go on top of the loaded
									// image. savedInstanceState is final so this nested runnable
									// can read it.
									draw.post(new Runnable() {

										@Override
										public void run() {
											draw.forceMeasure();

											if(savedInstanceState!=null){
												reloadState(savedInstanceState);
											}

											draw.invalidate();
										}
									});
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showErrorMessage();
								}
							});
							System.out.println("ActivityEdition.onCreate(...).new Runnable() {...}.run() FINALIZANDO ACTIVTY");
							return;
						}
					}
				};

				thread.start();
			}
		});

		//pedir para fechar popup de salvo
		dismissSavePopup();

		// When no ad purchase is recorded, the interstitial and the banner are set up; otherwise
		// the banner view is hidden.
		if(!Persistence.isAdPurchase(this)){
			adReference = AdsUtil.configureADMOBIntersticial(this, getString(R.string.interstitial_ads_edit));
			AdsUtil.loadBanner((AdView)(findViewById(R.id.bannerView)));
		}else{
			View bannerView = findViewById(R.id.bannerView);
			bannerView.setVisibility(View.GONE);
		}

		configureZoomControls();
	}

	private void clearFragments() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("ActivityEdition.onSaveInstanceState");
		List<IFLayer> list = getDrawView().getAllLayers();

		//obter a moldura
		IFMoldura moldura = getDrawView().getCurrentMoldure();
		if(moldura!=null){
			outState.putParcelable("moldura",moldura.getParceable());
			System.out.println("ActivityEdition.onSaveInstanceState COM MOLDURA : "+moldura.getParceable().toString());
		}else{
			System.out.println("ActivityEdition.onSaveInstanceState NAO TINHA MOLDURA");
		}

		//obter o efeito
		EffectManager effect = getDrawView().getEffectManager();
		System.out.println("ActivityEdition.onSaveInstanceState effect : "+effect);
		if(effect!=null){
			outState.putParcelable("effect",effect);
		}

		List<Parcelable> states = new ArrayList<Parcelable>();
		for(IFLayer layer : list){

			// Only text and bitmap cartoon layers are saved. Other layer types are
			// lost on recreation. reloadState() rebuilds only these same two types.
			if(layer.getTipo() == IFLayer.TIPO_TEXT || layer.getTipo() == IFLayer.TIPO_BITMAP){
				System.out.println("ActivityEdition.onSaveInstanceState tipo : "+layer.getTipo()+" ; "+layer.getParceable());
				states.add(layer.getParceable());
			}else{
				System.out.println("ActivityEdition.onSaveInstanceState tipo : "+layer.getTipo()+" ; sem implementacao para salvar ESTADO");
			}
		}


		// The layer states are stored in the order getAllLayers returned them, after filtering,
		// and reloadState re-adds them in that order.
		Parcelable[] arrayStates = states.toArray(new Parcelable[states.size()]);
		outState.putParcelableArray("editionList", arrayStates);
		System.out.println("ActivityEdition.onSaveInstanceState PERSISTIR : "+states.size());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void reloadState(Bundle savedInstanceState) {
		System.out.println("ActivityEdition.reloadState");

		//obter molduras e aplicar
		Item moldura = savedInstanceState.getParcelable("moldura");
		if(moldura != null){
			//setar os resources
			moldura.resources = getResources();

			getDrawView().setFrame(moldura);
			System.out.println("ActivityEdition.reloadState moldura : "+moldura);
		}

		EffectManager em = savedInstanceState.getParcelable("effect");
		System.out.println("ActivityEdition.reloadState effect : "+em);
		if(em!=null){
			getDrawView().setEffect(em.getEffectType(),this,em.getEffectName());
		}

		//obter molduras e aplicar
		if(moldura != null){
			//setar os resources
			moldura.resources = getResources();

			getDrawView().setFrame(moldura);
			System.out.println("ActivityEdition.reloadState moldura : "+moldura);
		}

		Parcelable[] states = savedInstanceState.getParcelableArray("editionList");


		if(states!=null){
			// Gives each restored cartoon state its position in restore order. For example, with
			// states [text, bitmap, text] the values are 0, 1 and 2. A parcelable that is not an
			// AbstractCartoonState does not advance the counter.
			short creationState = 0;
			for(int i = 0;i<states.length;i++){
				Parcelable parcelable = states[i];
				if(parcelable instanceof AbstractCartoonState){
					AbstractCartoonState state = (AbstractCartoonState) parcelable;
					state.creationState = creationState;
					creationState++;
					//cartoon
					if(state.tipo==IFLayer.TIPO_TEXT){
						// Text states are always stored as TextState by the layers that produce
						// them, so this cast depends on that pairing.
						TextState textState = (TextState) state;
						TextCartoon cartoon = new TextCartoon(getBaseContext(),textState);
						System.out.println("ActivityEdition.reloadState "+state.positionx + " , "+state.positiony);
						getDrawView().addSavedLayer(cartoon);
						System.out.println("ActivityEdition.reloadState ADICIONANDO TEXT "+textState.text);
					}else if(state.tipo==IFLayer.TIPO_BITMAP){
						System.out.println("ActivityEdition.reloadState ADICIONANDO BITMAP ");
						System.out.println("ActivityEdition.reloadState ESTADO RECUPERADO : "+state);

						Cartoon cartoon;
						try {
							// If building the bitmap cartoon throws any Throwable, that one layer
							// is left out and the rest keep loading.
							cartoon = new Cartoon(getBaseContext(), state);
							getDrawView().addSavedLayer(cartoon);
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}

				}else{
					System.out.println("ActivityEdition.reloadState outro state : "+parcelable);
				}
			}
		}

	}

	/**
	 * Wires the four pan buttons and the three zoom buttons to their handlers. The pan and the
	 * zoom-in/zoom-out handlers act only when the button's tag is "true".
	 */
	public void configureZoomControls(){
		//os de translacao
		View moveUp = findViewById(R.id.moveUp);
		moveUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evtMoveUp(v);
			}
		});

		View moveLeft = findViewById(R.id.moveLeft);
		moveLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtMoveLeft(v);
			}
		});

		View moveRight = findViewById(R.id.moveRight);
		moveRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtMoveRight(v);

			}
		});

		View moveDown = findViewById(R.id.moveDown);
		moveDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtMoveDown(v);
			}
		});

		//zoom
		View zoomFit = findViewById(R.id.imgZoomFit);
		zoomFit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtZoomFit(v);
			}
		});

		//os de zoom
		View zoomMore = findViewById(R.id.zoomMore);
		zoomMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtZoomMore(v);
			}
		});

		//os de zoom
		View zoomLess = findViewById(R.id.zoomLess);
		zoomLess.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evtZoomLess(v);
			}
		});
	}

	/**
	 * Picks a Holo dialog theme on Honeycomb and newer, and a light no-title theme before that.
	 * The dialog cannot be cancelled, and its only button returns RESULT_CANCELED and finishes the
	 * activity.
	 */
	private void showErrorMessage() {
		ContextThemeWrapper ctw = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			ctw = new ContextThemeWrapper(this,android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog dialog = new Builder(ctw).create();
		dialog.setMessage(getString(R.string.new_error_load));

		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.new_ok_skip),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("ActivityEdition.showErrorMessage().new OnClickListener() {...}.onClick() saindo");

				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		System.out.println("ActivityEdition.onRequestPermissionsResult requestCode : "+requestCode+" ; grantResults : "+grantResults);

		switch (requestCode) {
			case 1: {
				//se a permissao foi concedida, abrir o popup de salvar ao retomar
				if(grantResults!=null && grantResults.length>=1){
					System.out.println("ActivityEdition.onRequestPermissionsResult "+grantResults.length);
					if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
						showSaveFragment = true;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(showSaveFragment){
			// The flag is cleared before the call so the popup opens only once per grant.
			showSaveFragment = false;
			evtSaveAndShare(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("ActivityEdition.onActivityResult() "+requestCode+" ; resultCode : "+resultCode);
		//caso seja resposta de crop signficia que nao é load external
		if(data != null && data.hasExtra("cropDone")){
			if(resultCode == RESULT_OK){
				System.out.println("ActivityEdition.onActivityResult FINALIZOU CROP");

				Bundle extras = data.getExtras();
				BitmapWithInfo bitmapInfo = (BitmapWithInfo) extras.getSerializable("data");
				//agora precisamos configurar o uri no objeto serializavel.
				//pois apenas ele foi preservado
				bitmapInfo.bmpData.setUri(data.getData());
				System.out.println("ActivityEdition.onActivityResult "+bitmapInfo);

				try {
					CameraUtil dimenUtil = new CameraUtil();

					//realizar o crop da versao full-size com o crop da preview
					Bitmap bitmap = dimenUtil.cropLoad(bitmapInfo, getBaseContext());

					//agora carregar essa imagem no layer atual
					IFLayer drawItem = getDrawView().getCurrentItem();
					// The cropped bitmap is used only when the current layer is a Cartoon;
					// otherwise it is dropped.
					if(drawItem instanceof Cartoon){
						((Cartoon) drawItem).setCropBitmap(bitmap);
						getDrawView().invalidate();
					}else{
						System.out.println("ActivityEdition.onActivityResult DESCARTANDO CROP");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				System.out.println("ActivityEdition.onActivityResult crop foi cancelado");
			}
		}else{
			loadExternalImage(requestCode, resultCode, data);
		}
	}

	/**
	 * Acts only on ADD_IMAGE results with RESULT_OK and non-null data. A data URI from the picker
	 * takes priority over an "id" extra, and with neither the method returns without adding
	 * anything.
	 */
	private void loadExternalImage(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_IMAGE && resultCode == RESULT_OK && data != null) {

			try {
				BitmapData bitmapData = null;
				if(data.getData()!=null){
					bitmapData = new BitmapData(data.getData());
				}else if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("id")){
					long imageId = data.getExtras().getLong("id");
					bitmapData = new BitmapData(Long.valueOf(imageId));
				}

				if(bitmapData==null){
					return;
				}


				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				System.out.println("ActivityEdition.loadExternalImage CARREGAR IMAGEM EXTERNA "+metrics.widthPixels+" x "+metrics.heightPixels);

				// Width is the full screen width and height is 70% of the screen height. For
				// example, a 1080 x 1920 display gives 1080 x 1344 (1920 * 0.7 = 1344).
				bitmapData.setSize(metrics.widthPixels,(int)(metrics.heightPixels*0.7d));

				draw.addBitmap(bitmapData,TIPO_CARTOON.IMAGEM_EXTERNA);
				draw.setMenuAction(MENU_ACTION.CARTOON);
				System.out.println("ActivityEdition.onActivityResult() imagem carregada com sucesso");

				//agora mostrar o fragemento de edição e esperar resposta
				draw.post(new Runnable() {
					@Override
					public void run() {

						System.out.println("ActivityEdition.onActivityResult(...). criando fragmento de edicao");
						try{
							createFragment(new FragmentTituloApplyCancel(),new FragmentCartoonEdit());
						}catch (IllegalStateException e){
							e.printStackTrace();
						}
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.new_error_load), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void evtRateButton(View view){
		evtRateUs(view);
	}

	/**
	 * The dialog cannot be cancelled. Discard hands off to AdsUtil to show the interstitial and
	 * close, and Cancel does nothing.
	 */
	private void confirmReturn() {
		Builder builder = new Builder(this);

		builder.setMessage(getString(R.string.dialog_return_main));

		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				AdsUtil.showInterstitialAndClose(ActivityEdition.this,adReference);


			}
		});


		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nada

			}
		});

		builder.show();

	}

	public void evtExit(View v){
		confirmReturn();
	}

	public void evtReturn(View v){
		returnEvent();
	}

	/**
	 * Opens the popup only when the permission check returns true. The popup is added over the
	 * root view and is not placed on the back stack, so dismissSavePopup removes it rather than
	 * the back key's pop.
	 */
	public void evtSaveAndShare(View v){
		//verificar permissao
		if ( PermissionRequest.verifyStoragePermissions(this)) {
			PopupSaveOptions popupOptions = new PopupSaveOptions();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.add(R.id.rootView, popupOptions).commit();
		}
	}

	/**
	 * Returns true only when a save popup was found and its removal committed. The popup's thread
	 * is stopped before removal. If the transaction throws IllegalStateException, the method
	 * returns false and the popup stays.
	 */
	public boolean dismissSavePopup(){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.rootView);
		System.out.println("ActivityEdition.dismissSavePopup popup : "+f);
		if(f!=null && f instanceof PopupSaveOptions){
			System.out.println("ActivityEdition.returnEvent saindo do fragment, salvou ? "+imageSaved);
            try{

                //parar a thread do popup antes de remove-lo
                ((PopupSaveOptions)f).stopThread();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.remove(f).commit();
                return true;
            }catch (IllegalStateException e){
                //capturar este erro
            }

		}

        return false;
	}


	/**
	 * Handles back in priority order. First it closes the save popup. Next it unselects in the
	 * cartoon menu if its detail is visible, then closes an open section in the cartoon edit menu.
	 * With no stacked screens it closes a draw-view popup, or else finishes when saved or asks for
	 * confirmation. Otherwise it rolls back the top tool screen.
	 */
	private void returnEvent() {
		// The menu fragment is read before the popup is dismissed; it is used only when no popup
		// was removed.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
        if(dismissSavePopup()){
            //apenas fechar o popup, permanecer na tela
            System.out.println("ActivityEdition.returnEvent dismissSavePopup! ");
            return;
        }
		System.out.println("ActivityEdition.returnEvent() current : "+current);
		//automaticamente deve desselecionar o cartoon
		if(current instanceof FragmentCartoonMenu){
			final FragmentCartoonMenu menu =
					(FragmentCartoonMenu) getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
			if(menu.isCartoonDetailVisible()){
				menu.unselectAll();
				return;
			}
		}

		if(current instanceof FragmentCartoonEdit){
			final FragmentCartoonEdit menu =
					(FragmentCartoonEdit) getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
			System.out.println("ActivityEdition.returnEvent() isSectionOpened"+menu.isSectionOpened());
			if(menu.isSectionOpened()){
				menu.closeSection();
				return;
			}
		}

		//se nao tinha back stack..pedir confirmação
		if(getSupportFragmentManager().getBackStackEntryCount()==0){

            if(!draw.closeCurrentPopup()){
                if (imageSaved) {
                    System.out.println("ActivityEdition.returnEvent() ja tinha salvo");
                    finish();
                } else {
                    confirmReturn();
                }
            }
		}else{
			System.out.println("ActivityEdition.returnEvent() desfazendo pelo voltar");
			evtRollbackAction(null);
		}
	}
	/**
	 * Opens the store app's page for this package. If no activity handles the market scheme, the
	 * store's web page opens in a browser instead.
	 */
	public void evtRateUs(View v) {

		//abrir o market para avaliacao
		Uri uri = Uri.parse("market://details?id="+getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		try{
			startActivity(intent);
		}catch (ActivityNotFoundException ignore){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			returnEvent();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try{
			System.out.println("EditionActivity.onDestroy()");
			if(draw!=null){
				draw.clearAll();
				((PhotoView) draw).destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}



		super.onDestroy();
	}

	/**
	 * The tag is written by updateImageIcon, so a disabled button ignores clicks. Zoom-fit has no
	 * such check and always acts.
	 */
	public void evtZoomMore(View view){
		System.out.println("ActivityEdition.evtZoomMore |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasZoomMore();
		}
	}

	public void evtZoomLess(View view){
		System.out.println("ActivityEdition.evtZoomLess |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasZoomLess();
		}
	}

	public void evtZoomFit(View view){
		System.out.println("ActivityEdition.evtZoomFit");
		draw.canvasZoomFit();
	}

	public void evtMoveUp(View view){
		System.out.println("ActivityEdition.evtMoveUp |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasMoveUp();
			draw.invalidate();
		}
	}

	public void evtMoveLeft(View view){
		System.out.println("ActivityEdition.evtMoveLeft |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasMoveLeft();
			draw.invalidate();
		}
	}

	public void evtMoveRight(View view){
		System.out.println("ActivityEdition.evtMoveRight |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasMoveRight();
			draw.invalidate();
		}

	}

	public void evtMoveDown(View view){
		System.out.println("ActivityEdition.evtMoveDown |"+view.getTag()+"|");
		if(view.getTag()!=null &&
				view.getTag().toString().equalsIgnoreCase("true")){
			draw.canvasMoveDown();
			draw.invalidate();
		}
	}
	/**
	 * These callbacks come from the draw view. Each one swaps the button icon and sets the tag
	 * that the matching click handler checks.
	 */
	@Override
	public void moveUpUpdate(boolean mover) {
		//ativar
		updateImageIcon(R.id.moveUp,
				(mover?R.drawable.ic_keyboard_arrow_up_grey600_24dp:R.drawable.disabled_up),mover);

	}

	@Override
	public void moveDownUpdate(boolean mover) {
		updateImageIcon(R.id.moveDown,
				(mover?R.drawable.ic_keyboard_arrow_down_grey600_24dp:R.drawable.disabled_down),mover);
	}

	@Override
	public void moveLeftUpdate(boolean mover) {
		updateImageIcon(R.id.moveLeft,
				(mover?R.drawable.ic_keyboard_arrow_left_grey600_24dp:R.drawable.disabled_left),mover);

	}

	@Override
	public void moveRightUpdate(boolean mover) {
		updateImageIcon(R.id.moveRight,
				(mover?R.drawable.ic_keyboard_arrow_right_grey600_24dp:R.drawable.disabled_right),mover);

	}

	@Override
	public void zoomMore(boolean isEnabled) {
		updateImageIcon(R.id.zoomMore,
				(isEnabled?R.drawable.zoom_more:R.drawable.disabled_more),isEnabled);

	}

	@Override
	public void zoomLess(boolean isEnabled) {

		updateImageIcon(R.id.zoomLess,
				(isEnabled?R.drawable.zoom_less:R.drawable.disabled_less),isEnabled);
	}

	@Override
	public void translatePanelVisible(boolean visible) {
		View panel = findViewById(R.id.translatePanel);
		if(panel!=null){

			if(visible){
				if(panel.getVisibility()!=View.VISIBLE){
					panel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					panel.setVisibility(View.VISIBLE);
				}
			}else{
				if(panel.getVisibility()!=View.GONE){
					panel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
					panel.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * The view with this id must be an ImageView. The tag is stored as the string "true" or
	 * "false", which the handlers compare with equalsIgnoreCase.
	 */
	private void updateImageIcon(int viewId, int resourceId,
			boolean enabled) {
		View view = findViewById(viewId);
		if(view!=null){
			ImageView viewImg = (ImageView) view;
			if(viewImg!=null){

				viewImg.setImageResource(resourceId);
				if(enabled){
					viewImg.setTag("true");
				}else{
					viewImg.setTag("false");
				}
			}
		}
	}

    /**
     * These undo and redo callbacks only log; they change nothing on screen.
     */
    @Override
    public void showUndo(int history) {
        System.out.println("ActivityEdition.showUndo "+history);
    }

    @Override
    public void hideUndo() {
        System.out.println("ActivityEdition.hideUndo");

    }

    @Override
    public void showRedo(int history) {
        System.out.println("ActivityEdition.showRedo "+history);
    }

    @Override
    public void hideRedo() {
        System.out.println("ActivityEdition.hideRedo");
    }

}
