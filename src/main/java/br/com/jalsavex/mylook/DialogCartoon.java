/*
 * Shows a popup of cartoon categories that the user can expand to pick an image, which is then
 * added to the drawing view. The constructor shows the popup. The content layout then measures
 * itself and calls callback(width), which records the width and builds one header per category in
 * loadGroups. Clicking a header collapses the previously open group and starts a LoadCartoon task.
 * That task builds rows of thumbnails off the UI thread with addCartoons, wrapping rows by the
 * measured width, and attaches them when done. Only one group is open at a time, tracked by
 * grupoAtual.
 */
package br.com.jalsavex.mylook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalsavex.mylook.analytics.AnalyticsUtil;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.dialog.Callback;
import br.com.jalsavex.mylook.dialog.CustomLinearLayout;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.image.OverImageView;
import br.com.jalsavex.mylook.plugins.PluginLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogCartoon implements Callback {

	private final PopupWindow popup;

	private final Context context;

	private final View parentView;

	/**
	 * Measured width of the dialog content in pixels, set in callback. addCartoons wraps rows
	 * against it, so while it is 0 each thumbnail ends up alone on its row.
	 */
	private int larguraDialog = 0;

	/**
	 * Spacing, thumbnail width and first-item left offset, in pixels for this screen. They are set
	 * in the constructor only after context is assigned, because dpToPixel reads it.
	 */
	private final int ESPACAMENTO_LATERAL;

	private final int LARGURA_IMAGEM;

	private final int AFASTAMENTO_PRIMEIRO_ITEM;

	/**
	 * Group whose load was last started. evtExpandItem collapses it before opening another, and
	 * updateExternalImages reloads it.
	 */
	private Grupo grupoAtual = null;

	private DrawView drawView;

	private static final String tag = "MyLook";

	/**
	 * Groups keyed by prefix. The same prefix is each header's view tag, which is how a header
	 * click finds its group.
	 */
	private Map<String, Grupo> grupos = new HashMap<String, DialogCartoon.Grupo>();

	public DialogCartoon(View _parentView, Context _context,
			PopupWindow _popup, DrawView _drawView) {
		parentView = _parentView;
		context = _context;
		popup = _popup;
		drawView = _drawView;

		ESPACAMENTO_LATERAL = dpToPixel(5);
		LARGURA_IMAGEM = dpToPixel(50);
		AFASTAMENTO_PRIMEIRO_ITEM = dpToPixel(15);

		CustomLinearLayout cartoonLayout = (CustomLinearLayout) popup
				.getContentView().findViewById(R.id.cartoonDialogLayout);
		// The layout calls callback(width) after measuring, which loads the groups and moves the
		// popup down.
		cartoonLayout.setMeasureCallBack(this);

		View btnInstallExtra = popup.getContentView().findViewById(
				R.id.imgButtonExtraPackage);

		btnInstallExtra.setTag(context
				.getString(R.string.app_link_extrapackage_skip));

		TextView txtExtraPackage = (TextView) popup.getContentView()
				.findViewById(R.id.txtExtraPackage);

		String message = context.getString(R.string.install_extra_package)
				+ " - " + context.getString(R.string.txt_free);

		txtExtraPackage.setText(message);

		// verifica se pacote de imagens extras está instalado
		Resources resources = PluginLoader.getExternalAsset(context);
		// A non-null result means the extra image package is present, so the row offering to
		// install it is hidden.
		if (resources != null) {
			popup.getContentView().findViewById(R.id.layoutExtraPackage)
					.setVisibility(View.GONE);
		}

		// The popup is shown first so its content gets measured; callback then gives it a
		// vertical offset.
		popup.showAtLocation(parentView, Gravity.TOP, 0, 0);
		// On a popup that is already showing, the new focusable flag takes effect at the next
		// update call, which callback makes.
		popup.setFocusable(true);
	}

	/**
	 * Scales by densityDpi/160 and truncates. For example, 50dp at 480 dpi gives 150px, and 5dp at
	 * 213 dpi gives 6.65, which becomes 6.
	 */
	public int dpToPixel(float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Inverse of dpToPixel without truncation: 150px at 480 dpi gives 50.0.
	 */
	public Float convertPixelsToDp(float px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Collapses a group: it resets the header icon, hides the add button, drops the thumbnail
	 * rows, cancels a running load with interruption and releases the built rows. A cancelled task
	 * does not reach onPostExecute, so expandido stays false.
	 */
	private void recolherGrupo(Grupo g) {

		g.expandido = false;

		ImageView imgTitulo = (ImageView) g.rootLayout
				.findViewById(R.id.imgTitle);
		imgTitulo.setImageResource(R.drawable.add_cartoon);

		g.rootLayout.findViewById(R.id.imgAddExternal).setVisibility(
				View.GONE);

		g.items.removeAllViews();

		if (g.task != null) {
			g.task.cancel(true);
			g.task = null;
		}

		if (g.layouts != null) {
			g.layouts.clear();
			g.layouts = null;
		}

	}

	/**
	 * Header click handler; the view tag is the group's prefix. A closed group becomes the current
	 * one and is loaded. A click on an open group only collapses it, and grupoAtual keeps pointing
	 * to it.
	 */
	private void evtExpandItem(View v) {

		Log.d(tag, "evtExpandItem expandir : " + v.getTag());

		// se ja tem uma thread executando, ignora o click
		if (grupoAtual != null && grupoAtual.task != null
				&& grupoAtual.task.getStatus() != Status.FINISHED) {
			return;
		}

		Grupo g = grupos.get(v.getTag());
		if (!g.expandido) {

			if (grupoAtual != null) {
				recolherGrupo(grupoAtual);
			}

			grupoAtual = g;

			// Only the external-folder group shows the add button.
			if (grupoAtual.prefix.equals(EXTERNAL)) {
				View imgMais = grupoAtual.rootLayout
						.findViewById(R.id.imgAddExternal);

				imgMais.setVisibility(View.VISIBLE);
			}
			LoadCartoon task = new LoadCartoon();
			// The task is stored before it starts, so the busy check above and recolherGrupo can
			// see it.
			g.task = task;

			ImageView imgTitulo = (ImageView) g.rootLayout
					.findViewById(R.id.imgTitle);
			imgTitulo.setImageResource(R.drawable.add_cartoon_pressed);

			task.execute(g);

		} else {
			recolherGrupo(g);
		}

	}

	/**
	 * Inflates a collapsed header for one group. The tag and the prefix both hold the key used in
	 * grupos, and items is the container that later receives the thumbnail rows.
	 */
	private Grupo generateEmptyLayout(String prefix, Spannable label) {
		Grupo g = new Grupo();

		ViewGroup rootLayout = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.label_title_template, null);
		rootLayout.setTag(prefix);

		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				evtExpandItem(v);
			}
		});

		TextView txtTitulo = rootLayout.findViewById(R.id.txtTitulo);
		txtTitulo.setText(label);

		g.rootLayout = rootLayout;
		g.prefix = prefix;

		g.items = rootLayout.findViewById(R.id.layoutBitmaps);

		return g;
	}

	/**
	 * Builds the thumbnail rows for a group and returns them unattached; it runs inside
	 * LoadCartoon.doInBackground. The external group reads only the external folder. Other groups
	 * combine built-in items with those from the extra package, and containExtraPackage is true
	 * when that package added any.
	 */
	private List<ViewGroup> addCartoons(Grupo g) {
		List<ViewGroup> layouts = new ArrayList<ViewGroup>();

		boolean primeiro = true;
		List<Item> drawableList = new ArrayList<Item>();
		boolean containExtraPackage = false;
		if (g.prefix.equals(EXTERNAL)) {
			String path = new CameraUtil().getExternalFolder();
			List<Item> extraPackage = CartoonFactory.getExternalFolderDrawableList(
					path, context);
			drawableList.addAll(extraPackage);
		} else {
			List<Item> internal = CartoonFactory.getDrawableList(g.prefix,
					context);
			drawableList.addAll(internal);

			List<Item> extraPackage = CartoonFactory.getExternalDrawableList(
					g.prefix, context);
			drawableList.addAll(extraPackage);

			if (extraPackage.size() > 0) {
				containExtraPackage = true;
			}
			Log.d("Log", "DialogCartoon.addCartoons() quantidade de items antes : "
					+ drawableList.size() + " vai adicionar mais "
					+ extraPackage.size());
		}
		Log.d("Log", "DialogCartoon.addCartoons() quantidade de items depois: "
				+ drawableList.size());

		int larguraAtual = AFASTAMENTO_PRIMEIRO_ITEM;
		int indice = 0;
		// Each thumbnail takes its 50dp width plus a 5dp right margin, matching the margins set in
		// generateImageView.
		int incremento = ESPACAMENTO_LATERAL + LARGURA_IMAGEM;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.linear_layout_template, null);

		for (final Item item : drawableList) {

			View imgView;
			try {
				imgView = generateImageView(item, primeiro,
						containExtraPackage);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			primeiro = false;

			indice++;
			// Example: at 160 dpi incremento is 55 and a row starts at 15. With a 300px dialog the
			// row reaches 290 after five images, and 290 + 55 exceeds 300, so the row closes with
			// five.
			larguraAtual += incremento;
			linearLayout.addView(imgView);

			// quebra a linha quando a proxima imagem nao cabe na largura do dialogo
			if (larguraAtual + incremento > larguraDialog) {
				layouts.add(linearLayout);
				linearLayout = (LinearLayout) inflater.inflate(
						R.layout.linear_layout_template, null);
				larguraAtual = AFASTAMENTO_PRIMEIRO_ITEM;
				// primeiro marks that the next image starts a row, so that image gets the left
				// offset.
				primeiro = true;
			}
		}

		// The partial last row is kept only if it holds an image. After a wrap, or when no image
		// loaded, primeiro is true and nothing more is added.
		if (!primeiro && linearLayout != null) {
			layouts.add(linearLayout);
		}

		return layouts;
	}

	private void addToUI(ViewGroup layout, List<ViewGroup> content) {
		for (ViewGroup linearLayout : content) {
			layout.addView(linearLayout);
		}
	}

	/**
	 * Inflates one thumbnail and loads the item scaled within 200dp by 200dp, shown in a 50dp
	 * square. The thumbnail is marked with fullVersion as read at this moment, so setFullVersion
	 * must be called before a group loads to affect it. Only the first thumbnail of a row gets the
	 * left offset. Load errors propagate to addCartoons.
	 */
	private View generateImageView(final Item item, boolean primeiro,
			final boolean containExtraPackage) throws IOException {
		View imgViewRoot = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cartoon_thumb_template, null);

		OverImageView imgView = (OverImageView) imgViewRoot;

		CameraUtil cameraUtil = new CameraUtil();
		Bitmap bmp = cameraUtil.loadScaledItem(context, item,
				dpToPixel(200), dpToPixel(200));

		imgView.setImageBitmap(bmp);
		imgView.setComprado(fullVersion);

		imgView.setItem(item);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dpToPixel(50), dpToPixel(50));
		if (primeiro) {
			layoutParams.setMargins(AFASTAMENTO_PRIMEIRO_ITEM, 0,
					dpToPixel(5), 0);
		} else {
			layoutParams.setMargins(0, 0, dpToPixel(5), 0);
		}

		imgView.setLayoutParams(layoutParams);

		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					CameraUtil cameraUtil = new CameraUtil();
					// The full-size item is loaded on click on the UI thread. If loading or
					// addBitmap throws, dismiss is skipped, the popup stays open and the load error
					// is shown.
					Bitmap bmp = cameraUtil.loadItem(context, item);
					drawView.addBitmap(bmp);

					popup.dismiss();

					// The analytics label is the item type and file path joined by an underscore.
					AnalyticsUtil.registerEvent(context, "ui_action",
							"adicionar_cartoon", item.getType() + "_" + item.filePath,
							null);
					System.out
							.println("DialogCartoon.generateImageView(...).new OnClickListener() registrando cartoon "
									+ item.filePath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.new_error_load, Toast.LENGTH_LONG).show();
				}
			}
		});

		return imgViewRoot;
	}

	/**
	 * Prefix of the group that lists images from the external folder, also used as its key in
	 * grupos.
	 */
	private static final String EXTERNAL = "external";

	/**
	 * Passed to each thumbnail as it is built; it is false until setFullVersion is called.
	 */
	private boolean fullVersion;

	/**
	 * Loads one group's thumbnails. doInBackground first posts progress so the UI thread shows the
	 * spinner, then builds the rows with addCartoons. onPostExecute then attaches the rows and
	 * marks the group expanded.
	 */
	private class LoadCartoon extends AsyncTask<Grupo, Grupo, Grupo> {

		@Override
		protected void onPostExecute(Grupo g) {
			g.rootLayout.findViewById(R.id.progressBar1).setVisibility(
					View.GONE);
			g.rootLayout.findViewById(R.id.txtLoading).setVisibility(View.GONE);

			addToUI(g.items, g.layouts);

			g.rootLayout.findViewById(R.id.layoutBitmaps).setVisibility(
					View.VISIBLE);

			// Set only when the load finishes. A cancelled task skips onPostExecute, so its group
			// stays collapsed.
			g.expandido = true;
			super.onPostExecute(g);
		}

		@Override
		protected void onProgressUpdate(Grupo... values) {
			Grupo g = values[0];
			g.rootLayout.findViewById(R.id.layoutBitmaps).setVisibility(
					View.GONE);
			g.rootLayout.findViewById(R.id.progressBar1).setVisibility(
					View.VISIBLE);
			g.rootLayout.findViewById(R.id.txtLoading).setVisibility(
					View.VISIBLE);
		}

		@Override
		protected Grupo doInBackground(Grupo... params) {
			Grupo g = params[0];

			publishProgress(g);

			g.layouts = addCartoons(g);

			return g;
		}
	}

	/**
	 * State of one category: its header view, the container for thumbnail rows, its key, the
	 * running load, whether it is open, and the rows built but not yet attached.
	 */
	private class Grupo {
		ViewGroup rootLayout;
		ViewGroup items;
		String prefix;
		public LoadCartoon task;
		boolean expandido = false;
		List<ViewGroup> layouts = null;
	}

	/**
	 * Recarrega as imagens do grupo atual
	 */
	public void updateExternalImages() {
		// recolherGrupo clears the task and the expanded flag. evtExpandItem therefore passes its
		// busy check and takes the expand branch, reading the folder again.
		recolherGrupo(grupoAtual);
		evtExpandItem(grupoAtual.rootLayout);

		Toast.makeText(context,
				context.getString(R.string.external_image_added),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Cria as linhas com os titulos dos cartoons
	 */
	private void loadGroups() {
		// Adds eleven headers in fixed order. generateEmptyLayout stores each key as the header
		// tag, and it is also the key in grupos.
		LinearLayout conteudo = (LinearLayout) popup.getContentView()
				.findViewById(R.id.conteudo);
		Grupo g;

		g = generateEmptyLayout("woman_wigs",
				new SpannableString(context
						.getString(R.string.dialog_titulo_peruca_mulher)));
		grupos.put("woman_wigs", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("man_wigs",
				new SpannableString(context
						.getString(R.string.dialog_titulo_peruca_homem)));
		grupos.put("man_wigs", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("hat",
				new SpannableString(context
						.getString(R.string.dialog_titulo_chapeu)));
		grupos.put("hat", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("accessories",
				new SpannableString(context
						.getString(R.string.dialog_titulo_accessories)));
		grupos.put("accessories", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("oculos",
				new SpannableString(context
						.getString(R.string.dialog_titulo_oculos)));
		grupos.put("oculos", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("olho",
				new SpannableString(context
						.getString(R.string.dialog_titulo_olho)));
		grupos.put("olho", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("bigode",
				new SpannableString(context
						.getString(R.string.dialog_titulo_bigode)));
		grupos.put("bigode", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("ball",
				new SpannableString(context
						.getString(R.string.dialog_titulo_nariz)));
		grupos.put("ball", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("boca",
				new SpannableString(context
						.getString(R.string.dialog_titulo_boca)));
		grupos.put("boca", g);
		conteudo.addView(g.rootLayout);

		g = generateEmptyLayout("misc",
				new SpannableString(context
						.getString(R.string.dialog_titulo_misc)));
		grupos.put("misc", g);
		conteudo.addView(g.rootLayout);

		String start = context.getString(R.string.external)
				+ "\n";
		String externalPath = new CameraUtil().getExternalFolder();
		Spannable span = new SpannableString(start + externalPath);
		// The label is the external title on one line and the folder path below it at 70% size.
		// The span runs from the end of start to the end of the text.
		span.setSpan(new RelativeSizeSpan(0.7f), start.length(), start.length()
				+ externalPath.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		g = generateEmptyLayout(EXTERNAL, span);
		grupos.put(EXTERNAL, g);
		conteudo.addView(g.rootLayout);
	}

	@Override
	public void callback(int width) {

		// Must be set before any group loads, since addCartoons wraps rows against it.
		larguraDialog = width;

		Log.d("Log", "largura do dialogo : " + larguraDialog);

		loadGroups();

		// The constructor already shows the popup, so it is moved 30dp down rather than shown again.
		popup.update(0, dpToPixel(30), -1, -1);
	}
	
	/**
	 * Affects only thumbnails built after this call.
	 */
	public void setFullVersion(boolean fullVersion) {
		this.fullVersion = fullVersion;
	}

}
