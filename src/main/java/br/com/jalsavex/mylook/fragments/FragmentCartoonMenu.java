/*
 * Shows a row of cartoon section buttons and, for the chosen section, a horizontal strip of
 * thumbnails that can be placed on the shared drawing view. A section tap goes through loadPanel:
 * it marks the button as selected, loads and scales that section's items on a worker thread, and
 * fills the strip back on the UI thread. A thumbnail tap adds its bitmap to the drawing view and
 * asks the hosting ActivityEdition to swap in the cartoon edit fragments. The selected tag in
 * cartoonAtual is saved with the instance state and reloaded when the view is recreated.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.CartoonFactory;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.controls.RightAlignedHorizontalScrollView;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.MENU_ACTION;
import br.com.jalsavex.mylook.drag.TIPO_CARTOON;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.image.OverImageView;
import br.com.jalsavex.mylook.plugins.PluginLoader;
import br.com.jalsavex.util.activity.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentCartoonMenu extends Fragment {

	/**
	 * Drawing view of the hosting ActivityEdition, fetched in onCreateView; thumbnail clicks add
	 * bitmaps to it and change its menu action.
	 */
	private IFDrawView draw;

	/**
	 * Static, so it is shared by every instance for the life of the process: only the first menu
	 * created without a restored section plays the scroll animation.
	 */
	private static boolean mostrarAnimacao = true;

	/**
	 * Tag of the selected section, or null when none is selected. The UI-thread step of loadPanel
	 * compares against it so that it can drop results for a section that is no longer selected.
	 */
	private String cartoonAtual = null;

	/**
	 * Gives every section child except the extra-package button a click handler that passes the
	 * child's tag, as the section prefix, to loadPanel.
	 */
	private void setOnClickListener(final View root) {
		ViewGroup menuCartoonsSections = root.findViewById(R.id.menuCartoonsSections);
		for (int x = 0; x < menuCartoonsSections.getChildCount(); x++) {
			View c = menuCartoonsSections.getChildAt(x);

			if (c.getId() == R.id.btnExtraPackage) {
				continue; //  ignora item de pacote extra
			}

			c.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String tag = v.getTag().toString();
					loadPanel(tag, root);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Restores the section that was open before the fragment was recreated, so that it can be
		// reloaded below without the intro animation.
		if (savedInstanceState != null) {
			cartoonAtual = savedInstanceState.getString("lastSelectedTag");
		}

		System.out.println("FragmentCartoonMenu.onCreateView() " + cartoonAtual);

		final View root = inflater.inflate(R.layout.new_menu_cartoon, container, false);
		// If there is no activity, the inflated layout is returned with no listeners and no
		// content loaded.
		ActivityEdition activity = (ActivityEdition) getActivity();
		if (activity != null) {
			draw = activity.getDrawView();
			try {
				setOnClickListener(root);
				draw.setMenuAction(MENU_ACTION.SELECTING_CARTOON);
				System.out.println("FragmentCartoonMenu.onCreateView() lastSelectedTag : " + cartoonAtual);
				// When an external asset package is already present, the extra-package button is
				// hidden; otherwise it is set up to open the store.
				if (PluginLoader.getExternalAsset(getContext()) != null) {
					root.findViewById(R.id.btnExtraPackage).setVisibility(View.GONE);
				} else {
					configurarPacoteExtra(root);
				}
				if (cartoonAtual != null) {
					loadPanel(cartoonAtual, root);
				} else {
					final RightAlignedHorizontalScrollView horizontalScroll = root.findViewById(R.id.scrollMenuCartoon);
					//  anima a rolagem dos cartoons
					horizontalScroll.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs 300 ms after the view is created. On the first run the flag is
							// cleared and the menu plays the animated scroll; later menus are only
							// reset to the start.
							if (mostrarAnimacao) {
								mostrarAnimacao = false;
								horizontalScroll.toLeft(1500);
							} else {
								horizontalScroll.scrollTo(0, 0);
							}
						}
					}, 300);
				}

			} catch (Exception e) {
				// Any setup failure is only printed, and the partly configured layout is still
				// returned.
				e.printStackTrace();
			}
		}

		return root;
	}

	/**
	 * Labels the extra-package button with two joined string resources and makes it open the store
	 * entry for the package id string.
	 */
	private void configurarPacoteExtra(View root) {
		TextView btnExtra = root.findViewById(R.id.btnExtraPackage);
		btnExtra.setText(getString(R.string.new_extra_package) + " (" + getString(R.string.new_free) + ")");

		btnExtra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("FragmentCartoonMenu.configurarPacoteExtra().onClick() abrindo pacote extra");
				ActivityHelper.openMarket(getActivity(), getString(R.string.new_extra_package_id_skip));
			}
		});
	}

	/**
	 * A null tag is stored when no section is selected, and onCreateView reads it back as null.
	 */
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("FragmentCartoonMenu.onSaveInstanceState() salvando : " + cartoonAtual);
		super.onSaveInstanceState(outState);
		outState.putString("lastSelectedTag", cartoonAtual);
	}

	/**
	 * Records the selection, then gives each tagged section button its "selected" or plain top
	 * icon. For example, with "hat" the hat button gets the selected hat icon and all other known
	 * tags get their plain icons. Passing "" matches no tag and resets every button. Every child
	 * is cast to TextView, so the section container may hold only TextViews, the extra-package
	 * button included.
	 */
	private void setCurrentCartoon(ViewGroup menuCartoonsSections, String currentSelected) {
		cartoonAtual = currentSelected;
		for (int x = 0; x < menuCartoonsSections.getChildCount(); x++) {
			TextView c = (TextView) menuCartoonsSections.getChildAt(x);
			if (c.getTag() != null) {
				String tag = c.getTag().toString();
				if (tag.equals("woman_wigs")) {
					if (currentSelected.equals("woman_wigs")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_perucas_f_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_perucas_f), null, null);
					}
				} else if (tag.equals("man_wigs")) {
					if (currentSelected.equals("man_wigs")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_perucas_m_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_perucas_m), null, null);
					}
				} else if (tag.equals("hat")) {
					if (currentSelected.equals("hat")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_chapeu_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_chapeu), null, null);
					}
				} else if (tag.equals("accessories")) {
					if (currentSelected.equals("accessories")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_acessorios_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_acessorios), null, null);
					}
				} else if (tag.equals("oculos")) {
					if (currentSelected.equals("oculos")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_oculos_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_oculos), null, null);
					}
				} else if (tag.equals("bigode")) {
					if (currentSelected.equals("bigode")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_bigodes_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_bigodes), null, null);
					}
				} else if (tag.equals("ball")) {
					if (currentSelected.equals("ball")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_nariz_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_nariz), null, null);
					}
				} else if (tag.equals("boca")) {
					if (currentSelected.equals("boca")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_boca_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_boca), null, null);
					}
				} else if (tag.equals("misc")) {
					if (currentSelected.equals("misc")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_miscelanea_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_miscelanea), null, null);
					}
				} else if (tag.equals("olho")) {
					if (currentSelected.equals("olho")) {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_olho_selected), null, null);
					} else {
						c.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.v2_cartoon_menu_olho), null, null);
					}
				}
			}

		}
	}

	/**
	 * Maps a section tag to the cartoon type that is passed to the drawing view. Both wig tags map
	 * to PERUCA, while "accessories", "misc" and any unknown tag map to OUTROS.
	 */
	private TIPO_CARTOON retornaTipoPre(String prefixo) {
		if (prefixo.equals("woman_wigs")) {
			return TIPO_CARTOON.PERUCA;
		} else if (prefixo.equals("man_wigs")) {
			return TIPO_CARTOON.PERUCA;
		} else if (prefixo.equals("hat")) {
			return TIPO_CARTOON.CHAPEU;
		} else if (prefixo.equals("accessories")) {
			return TIPO_CARTOON.OUTROS;
		} else if (prefixo.equals("oculos")) {
			return TIPO_CARTOON.OCULOS;
		} else if (prefixo.equals("bigode")) {
			return TIPO_CARTOON.BIGODE;
		} else if (prefixo.equals("ball")) {
			return TIPO_CARTOON.NARIZ;
		} else if (prefixo.equals("boca")) {
			return TIPO_CARTOON.BOCA;
		} else if (prefixo.equals("misc")) {
			return TIPO_CARTOON.OUTROS;
		} else if (prefixo.equals("olho")) {
			return TIPO_CARTOON.OLHO;
		}

		return TIPO_CARTOON.OUTROS;
	}

	/**
	 * Shows the wait indicator, hides the strip and marks the section before any loading starts.
	 * The items are then loaded on a new thread, and the views are built on the UI thread.
	 */
	public void loadPanel(final String prefix, final View root) {
		try {
			final TIPO_CARTOON tipo = retornaTipoPre(prefix);
			final Context context = getContext();

			// A null context means the fragment is detached, so nothing is touched.
			if (context == null) {
				return;
			}

			System.out.println("FragmentCartoonMenu.loadPanel() carregando cartoons");
			final ViewGroup content = root.findViewById(R.id.menu_cartoon_content);
			ViewGroup menuCartoonsSections = root.findViewById(R.id.menuCartoonsSections);
			final HorizontalScrollView horizontalScrollView = root.findViewById(R.id.menu_cartoon_scroll);
			root.findViewById(R.id.waitCartoon).setVisibility(View.VISIBLE);
			horizontalScrollView.setVisibility(View.GONE);

			// Sets cartoonAtual before the thread starts, so the UI-thread check below matches
			// this prefix unless another section or unselectAll replaces it first.
			setCurrentCartoon(menuCartoonsSections, prefix);

			new Thread() {
				public void run() {
					final List<Item> itens = loadItems(prefix);

					try {
						CameraUtil cu = new CameraUtil();

						for (Item item : itens) {
							// Each thumbnail is scaled to fit 100 dp square; at 320 dpi that is
							// 200×200 px. An exception stops scaling of the remaining items, and
							// they keep whatever loadedBmp they already had.
							item.loadedBmp = cu.loadScaledItem(context, item, dpToPixel(100), dpToPixel(100));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The fragment can be detached while the thread runs; both checks avoid
					// touching a dead activity. A load whose section is no longer the
					// selected one is dropped, so it cannot replace a later section's.
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (getActivity() != null && prefix.equals(cartoonAtual)) {
										// Replaces the previous thumbnails with one view per item,
										// in loadItems order, and scrolls the strip back to its
										// start.
										content.removeAllViews();
										for (Item item : itens) {
											View v = generateImageView(item, tipo, context);
											content.addView(v);
										}
										horizontalScrollView.scrollTo(0, 0);

										// The wait view is looked up again because the root may no
										// longer hold it by this time; a missing view is only
										// logged.
										View wait = root.findViewById(R.id.waitCartoon);
										if (wait != null) {
											wait.setVisibility(View.GONE);
										} else {
											System.out.println("FragmentCartoonMenu.loadPanel(...).new Thread() {...}.run(). escapando de um crash v2");
										}
										horizontalScrollView.setVisibility(View.VISIBLE);
									}
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						System.out.println("FragmentCartoonMenu.loadPanel(...).new Thread() {...}.run() evitando crash");
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts dp to pixels as dp × densityDpi / 160, truncated toward zero; 10 dp at 480 dpi
	 * gives 30 px. Needs an attached fragment, because it reads getContext().
	 */
	public int dpToPixel(float dp) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float fpixels = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return (int) fpixels;
	}

	/**
	 * Inverse of dpToPixel without truncation: 30 px at 480 dpi gives 10.0 dp.
	 */
	public Float convertPixelsToDp(float px) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float pixelsPerDp = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		return px / pixelsPerDp;
	}

	/**
	 * Builds one thumbnail from the cartoon_thumb_template layout, whose root must be an
	 * OverImageView. Each thumbnail is 65 dp wide and as tall as the strip, and shows the bitmap
	 * prepared on the worker thread.
	 */
	private View generateImageView(final Item item,
	                               final TIPO_CARTOON tipo,
	                               final Context context) {

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.cartoon_thumb_template, null);

		int thumbWidth = (int) ActivityHelper.getDp(getResources(), 65);
		v.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		OverImageView iv = (OverImageView) v;
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageBitmap(item.loadedBmp);
		iv.setItem(item);
		iv.setPadding(dpToPixel(10), dpToPixel(5), 0, dpToPixel(10));
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapData bitmapData = null;

				try {
					// The bitmap source depends on where the item lives. Folder files get an
					// explicit 50 dp square size in pixels. An item of any other type leaves
					// bitmapData null, and that null is passed to addBitmap.
					if (item.getType() == Item.ItemType.INTERNAL) {
						bitmapData = new BitmapData(item.filePath, BitmapData.FILETYPE.ASSET);
					} else if (item.getType() == Item.ItemType.EXTERNAL_PACKAGE) {
						bitmapData = new BitmapData(item.filePath, BitmapData.FILETYPE.EXTRA_ASSET);
					} else if (item.getType() == Item.ItemType.EXTERNAL_FOLDER) {
						bitmapData = new BitmapData(new File(item.filePath));
						bitmapData.setSize(dpToPixel(50), dpToPixel(50));
					}

					System.out.println("FragmentCartoonMenu.generateImageView(...).new OnClickListener() {...}.onClick() hora de carregar o bitmap");

					// The bitmap is added first, then the view is switched to cartoon mode, then
					// the title and edit fragments replace this menu; a failure at any step is
					// only printed.
					draw.addBitmap(bitmapData, tipo);
					draw.setMenuAction(MENU_ACTION.CARTOON);

					ActivityEdition edition = (ActivityEdition) getActivity();
					edition.createFragment(new FragmentTituloApplyCancel(), new FragmentCartoonEdit());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return v;
	}

	/**
	 * Returns the built-in items for the prefix followed by the external ones, and this order is
	 * the thumbnail order. Runs on the loader thread.
	 */
	private List<Item> loadItems(String prefix) {
		final Context context = getContext();
		List<Item> result = new ArrayList<>();
		/**
		 *  Cartoons default do MyLook
		 */
		List<Item> cartoons = CartoonFactory.getDrawableList(prefix, context);
		result.addAll(cartoons);

		cartoons = CartoonFactory.getExternalDrawableList(prefix, context);
		result.addAll(cartoons);

		return result;
	}

	/**
	 * Looks the strip up through the activity, so it needs the fragment to be attached and the
	 * strip to be present.
	 */
	public boolean isCartoonDetailVisible() {
		return getActivity().findViewById(R.id.menu_cartoon_scroll).getVisibility() == View.VISIBLE;
	}

	/**
	 * Resets every section icon to plain, then clears the selection to null (setCurrentCartoon
	 * left it as ""). A load still in flight then fails the tag check and is dropped. The
	 * thumbnail strip is hidden.
	 */
	public void unselectAll() {
		Activity activity = getActivity();
		if (activity != null) {
			ViewGroup menuCartoonsSections = activity.findViewById(R.id.menuCartoonsSections);
			setCurrentCartoon(menuCartoonsSections, "");
			cartoonAtual = null;
			getActivity().findViewById(R.id.menu_cartoon_scroll).setVisibility(View.GONE);
		}
	}

}
