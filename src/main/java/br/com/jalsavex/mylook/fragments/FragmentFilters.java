/*
 * Builds the filters menu. Each button in menuFiltersContent has a tag that either names an EFFECT
 * or holds a colour string. A worker thread renders a filtered preview of the drawing view's face
 * thumbnail for every button, then posts each preview to the UI thread as the button's icon, along
 * with a click listener. A click shows the mainWait view and runs draw.tempEffect in an AsyncTask;
 * onPostExecute then calls finishEffectAfterException. That method retries the effect on the UI
 * thread when the efeitoAplicado flag shows the background run did not finish, then redraws and
 * hides the wait view. The waitCartoon indicator stays visible and the button row stays hidden
 * until the first preview has been posted.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jalsavex.mylook.ActivityEdition;
import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.util.activity.ActivityHelper;
import br.com.jalsavex.util.filters.EFFECT;
import br.com.jalsavex.util.filters.NativeFilter;

public class FragmentFilters extends Fragment {

    private IFDrawView draw = null;
    /**
     * Shared by every button and by both the background step and the post-execute step. It is
     * cleared on each click and set only after tempEffect returns without throwing.
     */
    private boolean efeitoAplicado;

    /**
     * If the activity is gone, draw stays null, and onCreateView then skips loading the panel.
     */
    private void init() {
        ActivityEdition activity = (ActivityEdition) getActivity();

        if (activity != null) {
            draw = activity.getDrawView();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_menu_filters, container, false);
        try {
            init();

            // loadPanel is skipped here because its worker calls draw.getRostoThumb for every
            // button.
            if (draw == null) {
                System.out.println("FragmentFilters.onActivityCreated evitando crash");
                return view;
            }

            loadPanel(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Needs draw to be non-null. It shows the per-panel wait indicator and hides the buttons, then
     * does all bitmap work on a new thread.
     */
    public void loadPanel(View view) {
        final Activity ac = getActivity();

        if (ac != null) {
            System.out.println("FragmentCartoonMenu.loadPanel() carregando cartoons");

            final View waitBar = view.findViewById(R.id.waitCartoon);

            if (waitBar != null) {
                waitBar.setVisibility(View.VISIBLE);
            }

            final ViewGroup content = view.findViewById(R.id.menuFiltersContent);

            if (content != null) {
                content.setVisibility(View.GONE);
            }

            // The worker reads the child count, the children and their tags directly. It only
            // changes views inside runOnUiThread.
            new Thread() {
                public void run() {
                    if (content != null) {
                        try {
                            for (int i = 0; i < content.getChildCount(); i++) {
                                final TextView txtView = (TextView) content.getChildAt(i);

                                // getCurrentEffect yields null for a tag that names no effect. The
                                // tag is then parsed as a colour: for example, "#FF0000" becomes
                                // opaque red and the effect becomes COLOR_VINTAGE. A tag that is
                                // not a valid colour makes parseColor throw, and the catch below
                                // ends the loop, so the remaining buttons get no preview.
                                EFFECT efeito = EFFECT.getCurrentEffect(txtView.getTag().toString());
                                Integer color = null;

                                if (efeito == null) {
                                    color = Color.parseColor(txtView.getTag().toString());
                                    efeito = EFFECT.COLOR_VINTAGE;
                                }
                                // COLOR_VINTAGE is shared: each button keeps its own colour and sets it before each use.
                                final Integer finalColor = efeito == EFFECT.COLOR_VINTAGE ? color : efeito.getEffectColor();
                                efeito.setEffectColor(finalColor);


                                Bitmap bmp;

                                // Every effect except RESET gets a new 50 by 70 dp thumbnail, with
                                // width first. RESET works on the drawing view's thumbnail
                                // unscaled.
                                if (efeito != EFFECT.RESET) {
                                    int alt = (int) ActivityHelper.getDp(getResources(), 70.0F);
                                    int lar = (int) ActivityHelper.getDp(getResources(), 50.0F);
                                    bmp = Bitmap.createScaledBitmap(draw.getRostoThumb(), lar, alt, false);
                                } else {
                                    bmp = draw.getRostoThumb();
                                }

                                final Bitmap thumb = bmp;

                                System.out.println("FragmentFilters.loadPanel().new Thread() {...}.run() filtro : " + txtView.getTag());
                                // thumb is shown unchanged afterwards, so the preview depends on
                                // apply writing its result into this same bitmap.
                                NativeFilter.apply(thumb, efeito, getResources());

                                // Copied into a final local so that the listener and the runnable
                                // below each keep this button's effect.
                                final EFFECT finalEfeito = efeito;
                                // Set on the UI thread below: a click listener makes the view clickable, a view change.
                                final View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        applyFilter();
                                    }

                                    private void applyFilter() {
                                        if (ac != null) {
                                            final View waitView = ac.findViewById(R.id.mainWait);

                                            if (waitView != null) {
                                                System.out.println("FragmentFilters.onClick MOSTRANDO WAIT");
                                                waitView.setVisibility(View.VISIBLE);

                                                // Cleared before the task starts, so a flag left
                                                // over from an earlier click cannot stop the retry
                                                // in finishEffectAfterException.
                                                efeitoAplicado = false;
                                                finalEfeito.setEffectColor(finalColor);
                                                try {
                                                    new AsyncTask<Void, Void, Void>() {
                                                        @Override
                                                        protected Void doInBackground(Void... voids) {
                                                            try {
                                                                // Runs off the UI thread. OutOfMemoryError is caught
                                                                // along with exceptions, so a failed render still
                                                                // reaches onPostExecute with the flag left false.
                                                                draw.tempEffect(finalEfeito);

                                                                efeitoAplicado = true;
                                                            } catch (Exception | OutOfMemoryError e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }

                                                        protected void onPostExecute(Void result) {
                                                            try {
                                                                // Falls back to the UI thread when the background run failed.
                                                                finishEffectAfterException(waitView, finalEfeito);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            super.onPostExecute(result);
                                                        }
                                                    }.execute();
                                                } catch (OutOfMemoryError ome) {
                                                    ome.printStackTrace();
                                                    finishEffectAfterException(waitView, finalEfeito);
                                                } catch (AndroidRuntimeException e) {
                                                    e.printStackTrace();
                                                    finishEffectAfterException(waitView, finalEfeito);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    finishEffectAfterException(waitView, finalEfeito);
                                                }
                                            }
                                        }
                                    }
                                };

                                if (ac != null) {
                                    ac.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The fragment may have been detached while the worker
                                            // was rendering. In that case the icon, listener and
                                            // visibility changes are skipped.
                                            if (FragmentFilters.this.getActivity() != null) {
                                                BitmapDrawable preview = new BitmapDrawable(getResources(), thumb);
                                                txtView.setCompoundDrawablesWithIntrinsicBounds(null, preview, null, null);
                                                txtView.setOnClickListener(clickListener);

                                                // Every posted runnable hides the indicator and
                                                // shows the row. The panel therefore appears as soon
                                                // as the first preview is ready, and later buttons
                                                // fill in as their runnables run.
                                                View wait = view.findViewById(R.id.waitCartoon);

                                                if (wait != null) {
                                                    wait.setVisibility(View.GONE);
                                                }

                                                content.setVisibility(View.VISIBLE);
                                            } else {
                                                System.out.println("FragmentFilters.loadPanel().new Thread() {...}.evitando crash v1.1");
                                            }
                                        }
                                    });
                                } else {
                                    System.out.println("FragmentFilters.loadPanel().new Thread() {...}.run() evitando crash");
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("FragmentFilters.run evitando crash novo");
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("FragmentFilters.loadPanel().new Thread() {...}.run() evitando crash content");
                    }
                }
            }.start();
        }
    }

    /**
     * Called on the UI thread after a click. When efeitoAplicado is still false, the effect is run
     * again here, and any failure of that retry is only printed. The drawing view is redrawn
     * whether or not either attempt succeeded, and the given wait view is hidden.
     */
    private void finishEffectAfterException(View view, EFFECT finalEfeito) {
        try {
            if (!efeitoAplicado) {
                draw.tempEffect(finalEfeito);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        draw.invalidate();

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


}
