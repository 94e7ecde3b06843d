/*
 * Draws an editable text layer by building a MagicTextView from its TextState and painting it onto
 * the caller's canvas at the state's position and rotation. Style and text setters write the
 * TextState and then raise the reCreate flag through destroyTextView, and draw rebuilds the view
 * from the state when that flag is set or when no view exists yet. draw also writes the measured
 * size back into the state, and scaleTo later reads it to turn a touch drag into a new text size
 * and scale. loadAndMeasure gives a size before any draw has happened.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.componentes.MagicTextView;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFTextView;
import br.com.jalsavex.mylook.drag.states.TextState;

public class TextCartoon extends AbstractCartoon implements IFDragView, IFTextView {

    private final Context context;

    /**
     * Rendered view, built only by recreateText, so it stays null until the first visible draw or
     * loadAndMeasure.
     */
    private MagicTextView textView;

    /**
     * Starts true so the first visible draw builds the view; destroyTextView sets it again after
     * each style or text change.
     */
    private boolean reCreate = true;

    private String value;

    /**
     * Optional font; when null, recreateText uses the platform default typefaces for bold and
     * italic.
     */
    private Typeface externalFont;

    /**
     * Wraps an existing state, such as a restored one; its creationState goes to the superclass
     * before the state field is replaced.
     */
    public TextCartoon(Context context, TextState estado) {
        super(TIPO_TEXT, context, estado.creationState);
        this.context = context;
        state = estado;
    }

    /**
     * Builds a new layer at creationState and stores the text in the state the superclass made, so
     * getTextState's cast must succeed for TIPO_TEXT.
     */
    public TextCartoon(Context context, String text, short creationState) {
        super(TIPO_TEXT, context, creationState);
        this.context = context;
        TextState superestado = getTextState();
        superestado.text = text;
    }

    /**
     * Casts the shared state field; throws ClassCastException if it holds another state type.
     */
    public TextState getTextState() {
        return (TextState) state;
    }



    @Override
    public void setExternalFont(Typeface externalFont) {
        this.externalFont = externalFont;
        destroyTextView();
    }

    /**
     * Grows the font by one unit per call; the view picks it up on the next rebuild.
     */
    @Override
    public void zoomIn() {
        getTextState().textSize += 1;
        destroyTextView();
    }

    /**
     * Shrinks by one unit with no lower bound here, unlike scaleTo, which refuses sizes under 10.
     */
    @Override
    public void zoomOut() {
        getTextState().textSize -= 1;
        destroyTextView();
    }

    @Override
    public int getTextColor() {
        return getTextState().textColor;
    }

    @Override
    public void setTextColor(int textColor) {
        getTextState().textColor = textColor;
        destroyTextView();
    }

    @Override
    public int getStrokeColor() {
        return getTextState().strokeColor;
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        getTextState().strokeColor = strokeColor;
        destroyTextView();
    }

    @Override
    public BitmapData getBitmapData() {
        return null;
    }

    /**
     * Visible only if not excluded and created strictly before the given state: a layer created at
     * 3 is drawn at 4 but not at 3.
     */
    @Override
    public boolean isVisibleNow(short creationState) {
        return !state.excluded && creationState > state.creationState;
    }

    /**
     * Returns the measured text size without drawing, building and laying out a view first if none
     * exists; an existing view keeps whatever size the last draw measured.
     */
    public Rect loadAndMeasure() {
        if(textView==null){
            final TextState textState = getTextState();

            System.out.println("TextCartoon.draw forçando recriação para evitar crash");
            recreateText(textState);
            textView.measure(100 * 10, 80 * 10);
            textView.layout(0, 0, 500 * 10, 400 * 10);
        }

        return new Rect(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    /**
     * Paints the text when visible, rotating the canvas about the text centre, then undoes the
     * translation and rotation so later layers draw unrotated; any exception is printed and
     * swallowed.
     */
    @Override
    public void draw(Canvas canvas, View view, int offSetX, int offSetY, short creationState) {

        try {


            final TextState textState = getTextState();

            if (isVisibleNow(creationState)) {
                if (reCreate) {
                    recreateText(textState);
                }

                // Second build attempt for when the view is still missing after the flag check.
                if(textView == null) {

                        System.out.println("TextCartoon.draw forçando recriação para evitar crash");
                    recreateText(textState);
                }

                if(textView == null || canvas == null) {
                    System.out.println("TextCartoon.draw evitando crash , textview == null ou canvas == null");
                    return;
                }

                // Lays out in an area five times the canvas size; only the measured size, not this
                // area, is stored as the text's current size.
                int width = canvas.getWidth() *5;
                int height = canvas.getHeight()*5;
                textView.measure(canvas.getWidth(), canvas.getHeight());
                textView.layout(0, 0, width, height);


                // This box feeds the rotation centre, the screen position and scaleTo's ratios.
                textState.larguraAtual = textView.getMeasuredWidth();
                textState.alturaAtual = textView.getMeasuredHeight();

                float posicaoXCentro = 0;
                float posicaoYCentro = 0;

                // With no rotation both centres stay 0, and the matrix and inverse rotation by 0
                // change nothing. Example: position (100, 50) and size 200x40 give the centre
                // (200, 70).
                if (textState.rotate != 0) {
                    posicaoXCentro = textState.positionx + (textState.larguraAtual / 2.0f);
                    posicaoYCentro = textState.positiony + (textState.alturaAtual / 2.0f);
                    canvas.rotate(textState.rotate, posicaoXCentro,
                                  posicaoYCentro);

                }

                RectF rectF = new RectF();
                rectF.left = textState.positionx;
                rectF.right = textState.positionx + textState.larguraAtual;
                rectF.top = textState.positiony;
                rectF.bottom = textState.positiony + textState.alturaAtual;

                textState.setScreenPosition(rectF);

                // The view draws at its own origin, so the canvas is shifted to the text position
                // and shifted back before the inverse rotation.
                canvas.translate(textState.positionx, textState.positiony);
                textView.draw(canvas);
                canvas.translate(-textState.positionx, -textState.positiony);

                RectF rectF2 = getRectF();
                // Same rotation as the canvas, passed with the draw offsets so the superclass's
                // screen position follows the rotated text.
                Matrix matrix = new Matrix();
                matrix.setRotate(textState.rotate, posicaoXCentro,
                                 posicaoYCentro);

                updateScreenPosition(matrix, offSetX, offSetY, rectF2);

                // Undoes the earlier rotation; it comes after the translate back so both rotations
                // use the same pivot.
                canvas.rotate(-textState.rotate, posicaoXCentro,
                              posicaoYCentro);

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh view from the state, dropping the old view's drawing cache first.
     */
    private void recreateText(TextState superestado) {
        if (textView != null) {
            textView.destroyDrawingCache();
            textView = null;
        }
        textView = new MagicTextView(context);
        textView.setText(superestado.text);


        // Set before the style step so an external font applies even when neither bold nor italic
        // is chosen.
        if(externalFont!=null) {
            textView.setTypeface(externalFont);
        }

        textView.setTextColor(superestado.textColor);
        textView.clearInnerShadows();
        textView.clearOuterShadows();

        // The stroke is three outer shadows in the stroke colour, each given the stroke width,
        // with offsets (0,0), (-1,-1) and (1,1); a width of 0 or less adds none.
        if (superestado.strokeWidth > 0) { //Configurar bordas/contorno se houver
            int borda = superestado.strokeWidth;
            int cor = superestado.strokeColor;

            textView.addOuterShadow(borda, 0, 0, cor);
            textView.addOuterShadow(borda, -1, -1, cor);
            textView.addOuterShadow(borda, +1, +1, cor);
        }

        textView.setTextSize(superestado.textSize);

        // With no external font and neither bold nor italic, no typeface is set and the view keeps
        // its default.
        if (externalFont == null) { //Fontes padrão do android

            if ((isBold()) && (isItalic())) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            } else if (isBold()) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (isItalic()) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            }
        } else { //Fonte externa
            if ((isBold()) && (isItalic())) {
                textView.setTypeface(externalFont, Typeface.BOLD_ITALIC);
            } else if (isBold()) {
                textView.setTypeface(externalFont, Typeface.BOLD);
            } else if (isItalic()) {
                textView.setTypeface(externalFont, Typeface.ITALIC);
            }
        }
    }

    /**
     * Turns a drag from the last touch point into a new size, with only the horizontal change
     * setting the text size. Example: width 200, a drag of 50 to the right, text size 20 and
     * scaleX 1 give width 250, size 25 and scaleX 1.25. A size below 10 or a non-positive scale
     * leaves the state and touch point unchanged.
     */
    @Override
    protected void scaleTo(float x, float y) {
        TextState textState = getTextState();
        float deltaX = x - textState.touchPointActionX;
        float deltaY = y - textState.touchPointActionY;
        float novaLargura = deltaX + textState.larguraAtual;
        float novaAltura = deltaY + textState.alturaAtual;
        float novoScaleX = textState.scaleX * novaLargura / textState.larguraAtual;
        float novoScaleY = (novaAltura) * textState.scaleY / (textState.alturaAtual);
        if (novoScaleX > 0 && novoScaleY > 0) {
            float novoTamanhoTexto = (textState.textSize * novaLargura) / textState.larguraAtual;
            if (novoTamanhoTexto < 10) {
                return;
            }
            textState.scaleX = novoScaleX;
            textState.scaleY = novoScaleY;

            // The touch point moves only on an accepted step, so a refused drag keeps measuring
            // from the old point.
            textState.touchPointActionX = x;
            textState.touchPointActionY = y;


            textState.textSize = novoTamanhoTexto;
            // Applied to the current view at once instead of waiting for a rebuild.
            textView.setTextSize(novoTamanhoTexto);
        }
    }

    @Override
    public void setMinMaxScale(float minScale, float maxScale) {

    }

    @Override
    public void setBold(boolean bold) {
        getTextState().bold = bold;
        destroyTextView();
    }

    /**
     * Only flags the view; the next visible draw replaces it.
     */
    private void destroyTextView() {
        reCreate = true;
    }



    @Override
    public double intersects(float x, float y, short creationState) {
        return super.intersects(x, y, creationState);
    }

    @Override
    public void setItalic(boolean italic) {
        getTextState().italic = italic;
        destroyTextView();
    }


    @Override
    public boolean isBold() {
        return getTextState().bold;
    }

    @Override
    public boolean isItalic() {
        return getTextState().italic;
    }

    @Override
    public Integer getStrokeWidth() {
        return getTextState().strokeWidth;

    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        // Flags a rebuild only when the width actually changes.
        if (getTextState().strokeWidth!=strokeWidth) {
            getTextState().strokeWidth = strokeWidth;

            destroyTextView();
        }

    }

    /**
     * Does not flag a rebuild; isVisibleNow simply stops the draw.
     */
    @Override
    public void setExcluded(boolean excluded) {
        getState().setExcluded(excluded);
    }


    @Override
    public void backupCreate() {

    }

    @Override
    public void backupDelete() {

    }

    @Override
    public void backupRestore(boolean andDelete) {

    }

    @Override
    public void restoreState(IFState iState) {
        final TextState textState = (TextState) iState;
        System.out.println("TextCartoon.restoreState() bold : "+textState.bold+" italic : "+textState.italic);

        super.restoreState(iState);


        // Raised after the superclass restores the state, so the next draw rebuilds with the
        // restored style.
        destroyTextView();
    }

    @Override
    public short getCreationState() {
        return state.creationState;
    }

    @Override
    public Bitmap getBitmap() {


        return null;
    }

    public String getText() {
        return getTextState().text;
    }

    /**
     * The new text shows on the next draw.
     */
    public void setText(String text) {
        getTextState().text = text;
        destroyTextView();
    }
}
