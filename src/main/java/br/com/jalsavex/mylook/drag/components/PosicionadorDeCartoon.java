/*
 * Places and scales a cartoon layer relative to a detected face, or otherwise relative to the face
 * image's screen box. posicionarComRosto picks a placement by cartoon type. Each face placement
 * measures its offsets and target width in eye distances from the face midpoint, in bitmap pixels,
 * then maps them to the screen with the face layer's scale and its on-screen left and top.
 * Afterwards a cartoon pushed near or past a view edge is recentred. A static left-eye flag shared
 * between calls puts the first eye on the left and later eyes on the right, flipped.
 */
package br.com.jalsavex.mylook.drag.components;

import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import br.com.jalsavex.mylook.drag.Cartoon;
import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.TIPO_CARTOON;
import br.com.jalsavex.util.activity.ActivityHelper;

public class PosicionadorDeCartoon {

    /**
     * Shared by all calls and views; set by the first eye placement and cleared only when
     * posicionarComRosto sees a single layer.
     */
    private static boolean hasLeftEye;

    /**
     * Does nothing unless a face was detected; the edge check below runs after every type,
     * including OUTROS.
     */
    public static void posicionarComRosto(IFDrawView viewComFaces, Face faces, Cartoon cartoon, TIPO_CARTOON tipo) {
        if (faces.hasFace()) {
            System.out.println("PosicionadorDeCartoon.posicionarComRosto() quantidade de camadas : "+viewComFaces.getAllLayers().size());
            // With only one layer the flag is cleared, so the next eye placed is treated as the
            // left one.
            if(viewComFaces.getAllLayers().size() == 1){
                System.out.println("PosicionadorDeCartoon.posicionarComRosto() ZERANDO OLHO ESQUERDO");
                hasLeftEye = false;
            }

            if (tipo == TIPO_CARTOON.OLHO) {
                posicionarOlhos(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.OCULOS) {
                posicionarOculos(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.BIGODE) {
                posicionarBigode(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.NARIZ) {
                posicionarNariz(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.BOCA) {
                posicionarBoca(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.PERUCA) {
                posicionarPeruca(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.CHAPEU) {
                posicionarChapeu(faces, cartoon);
            } else if (tipo == TIPO_CARTOON.OUTROS) {
                centralizar(viewComFaces, faces, cartoon, tipo);
            }

            // The margin is 30 dp converted by ActivityHelper.getDp.
            float dp = ActivityHelper.getDp(viewComFaces.getResources(), 30);

            // Recentres when the left edge lies beyond width minus two margins, the top beyond
            // height minus two margins, or the right or bottom edge sits less than one margin into
            // the view. Example: view width 1000, margin 60 and x 900 give 960 > 940, so the
            // cartoon is recentred.
            boolean passaDaDireita= cartoon.getPosition().x + dp > viewComFaces.getMeasuredWidth()-dp;
            boolean passaDeBaixo= cartoon.getPosition().y + dp > viewComFaces.getMeasuredHeight()-dp;
            int width = (int) (cartoon.getBitmap().getWidth() * cartoon.getXScale());
            int height = (int) (cartoon.getBitmap().getHeight() * cartoon.getYScale());
            boolean passaDaEsquerda= cartoon.getPosition().x + width - dp < 0;
            boolean passaDeCima= cartoon.getPosition().y + height - dp < 0;

            System.out.println("PosicionadorDeCartoon.posicionarComRosto() dp "+dp+" x: "+cartoon.getPosition().x+" ; y "+cartoon.getPosition().y+"  ; tamanho total : "+viewComFaces.getMeasuredWidth()+" x "+viewComFaces.getMeasuredHeight());
            System.out.println("PosicionadorDeCartoon.posicionarComRosto() check1 : "+passaDaDireita+" ; check2 : "+passaDeBaixo+" check3 : "+passaDaEsquerda+ " check4 : "+passaDeCima);

            if(passaDaDireita || passaDeBaixo || passaDaEsquerda || passaDeCima){

                // Centres by the scaled bitmap size worked out above.
                cartoon.setPosition(viewComFaces.getMeasuredWidth()/2-(width/2), viewComFaces.getMeasuredHeight()/2-(height/2));
            }
        }
    }

    /**
     * Nose: one eye distance wide, left edge half an eye distance left of the midpoint, top 0.2
     * above it.
     */
    private static void posicionarNariz(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 0.5f;
        float y = point.y - eyesDistance * 0.2f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscaladoCartoon = (eyesDistance / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarNariz() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarNariz() tamanho ideal : "+eyesDistance+" . escala = "+novaEscaladoCartoon);

        // Offsets are in face bitmap pixels, so they are multiplied by the face layer's scale
        // before its screen origin is added; the cartoon scale is multiplied the same way.
        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Mouth: same width and left edge as the nose, top 0.8 eye distances below the midpoint.
     */
    private static void posicionarBoca(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 0.5f;
        float y = point.y + eyesDistance * 0.8f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscaladoCartoon = (eyesDistance / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarOculos() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOculos() tamanho ideal : "+eyesDistance+" . escala = "+novaEscaladoCartoon);



        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Moustache: 0.95 eye distances wide, starting 0.6 left of and 0.65 below the midpoint.
     */
    private static void posicionarBigode(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 0.6f;
        float y = point.y + eyesDistance * 0.65f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscala = (eyesDistance * 0.95f);
        float novaEscaladoCartoon = (novaEscala / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarOculos() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOculos() tamanho ideal : "+novaEscala+" . escala = "+novaEscaladoCartoon);


        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Glasses: two eye distances wide, starting 0.85 left of and 0.2 above the midpoint. Example:
     * midpoint (300, 200), eye distance 100, a 400 wide bitmap, face scale 0.5 and screen left 10
     * give bitmap x 215, scale 0.5, screen x 117.5 and an applied scale of 0.25.
     */
    private static void posicionarOculos(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 0.85f;
        float y = point.y - eyesDistance * 0.2f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscala = (eyesDistance * 2f);
        float novaEscaladoCartoon = (novaEscala / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarOculos() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOculos() tamanho ideal : "+novaEscala+" . escala = "+novaEscaladoCartoon);


        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Wig: 2.3 eye distances wide, starting one eye distance left of and 1.9 above the midpoint.
     */
    private static void posicionarPeruca(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 1f;
        float y = point.y - eyesDistance * 1.9f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscala = (eyesDistance * 2.3f);
        float novaEscaladoCartoon = (novaEscala / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarOculos() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOculos() tamanho ideal : "+novaEscala+" . escala = "+novaEscaladoCartoon);


        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Hat: same origin as the wig but 2.45 eye distances wide.
     */
    private static void posicionarChapeu(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 1f;
        float y = point.y - eyesDistance * 1.9f;

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscala = (eyesDistance * 2.45f);
        float novaEscaladoCartoon = (novaEscala / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarChapeu() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarChapeu() tamanho ideal : "+novaEscala+" . escala = "+novaEscaladoCartoon);


        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Eye: 0.4 eye distances wide. The first call puts it 0.7 left of the midpoint; while the flag
     * stays set, later calls put it 0.07 right of the midpoint and flip the cartoon.
     */
    private static void posicionarOlhos(Face faces, Cartoon cartoon) {
        FaceDetector.Face face = faces.getFace();
        PointF point = new PointF();
        face.getMidPoint(point);

        float eyesDistance = face.eyesDistance();

        RectF facePositionOnScreen = faces.getScreenPosition();

        float x = point.x - eyesDistance * 0.7f;
        float y = point.y - eyesDistance * 0.15f;

        if(hasLeftEye) { //se ja tem um olho esquerdo, o proximo sera sempre o direito..

            y = point.y - eyesDistance * 0.15f;
            x = point.x + eyesDistance * 0.07f;
            cartoon.flip();

        } else {
            hasLeftEye = true; //se nao tiver, esta sendo colocado agora
        }

        float larguraAtualDoCartoon = cartoon.getBitmap().getWidth();
        float novaEscala = (eyesDistance * 0.4f);
        float novaEscaladoCartoon = (novaEscala / larguraAtualDoCartoon);

        System.out.println("PosicionadorDeCartoon.posicionarOlhos() largura atual do cartoon : "+larguraAtualDoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOlhos() tamanho ideal : "+novaEscala+" . escala = "+novaEscaladoCartoon);
        System.out.println("PosicionadorDeCartoon.posicionarOlhos() "+x+" ; position.left : "+facePositionOnScreen.left+" ; "+faces.getXScale()+" = xpos "+((facePositionOnScreen.left + x)*faces.getXScale()));

        // Alinha eyesDistance com relacao ao tamanho da tela.
        cartoon.setPosition(x * faces.getXScale() + facePositionOnScreen.left, y * faces.getYScale() + facePositionOnScreen.top);
        cartoon.scale(novaEscaladoCartoon * faces.getXScale(), novaEscaladoCartoon * faces.getYScale());
    }

    /**
     * Without a face, centralizar sizes and places the cartoon against the face image's screen
     * box.
     */
    public static void posicionarSemRosto(IFDrawView viewComFaces, Face faces, Cartoon cartoon, TIPO_CARTOON tipo) {
        centralizar(viewComFaces, faces, cartoon, tipo);
    }

    /**
     * Scales the cartoon to 30% of the face image's screen box, or of the whole view when that
     * would run past it, and centres it in the chosen box; a tattoo is instead sized at 15% of the
     * face box and placed at the view centre.
     */
    private static void centralizar(IFDrawView viewComFaces, Face faces, Cartoon cartoon, TIPO_CARTOON tipo) {
        RectF facePositionOnScreen = faces.getScreenPosition();
        float width = facePositionOnScreen.right - facePositionOnScreen.left;
        float height = facePositionOnScreen.bottom - facePositionOnScreen.top;
        float larguraView = viewComFaces.getMeasuredWidth();
        float alturaView = viewComFaces.getMeasuredHeight();

        float larguraCartoonOriginal = cartoon.getBitmap().getWidth();
        float alturaCartoonOriginal = cartoon.getBitmap().getHeight();

        Calculo calculo = new Calculo(larguraCartoonOriginal, alturaCartoonOriginal);
        calculo.setReferencia(width, height, 0.30f, 0.30f);

        float origemX = facePositionOnScreen.left;
        float origemY = facePositionOnScreen.top;
        // Fallback test: the scaled size plus the face position and half the box exceeds the view
        // width or height; the reference then becomes the view and the origin moves to 0,0.
        if ((calculo.getNewW() + (faces.getPosition().x + width / 2) > larguraView) ||
                (calculo.getNewH() + (faces.getPosition().y + height / 2) > alturaView)) {

            calculo.setReferencia(larguraView, alturaView, 0.30f, 0.30f);
            origemX = 0;
            origemY = 0;
        }


        switch (tipo) {
            case TATUAGEM:
                // Replaces the reference chosen above, so a tattoo always uses 15% of the face
                // box, and both axes take scaleX.
                calculo.setReferencia(width, height, 0.15f, 0.15f);
                cartoon.scale(calculo.getScaleX(), calculo.getScaleX());
                // Places the top-left corner at the view centre; the final placement below skips
                // this type.
                cartoon.setPosition(viewComFaces.getMeasuredWidth() / 2, viewComFaces.getMeasuredHeight() / 2);

                break;
            case OUTROS:
                // The smaller scale keeps the aspect ratio and fits both axes inside the target.
                float escala = Math.min(calculo.getScaleX(), calculo.getScaleY());
                cartoon.scale(escala, escala);

                break;
            default:

                escala = Math.min(calculo.getScaleX(), calculo.getScaleY());
                cartoon.scale(escala, escala);

                break;
        }

        if (tipo != null && !TIPO_CARTOON.TATUAGEM.equals(tipo)) {
            // The centre offsets come from the same reference as the scale and are added to the
            // face box origin, or to 0,0 after the fallback.
            cartoon.setPosition(origemX + calculo.getCentroX(), origemY + calculo.getCentroY());
        }


    }

    /**
     * Works out the scales that make a cartoon fill a share of a reference box; each setReferencia
     * call overwrites every result, so only the last reference counts.
     */
    private static class Calculo {

        float larguraCartoon, alturaCartoon;
        float referenciaLargura, referenciaAltura;
        float objetivoW, objetivoH;
        float newW, newH;
        float scaleX, scaleY;

        public Calculo(float larguraAtualDoCartoon, float alturaAtualDoCartoon) {
            this.larguraCartoon = larguraAtualDoCartoon;
            this.alturaCartoon = alturaAtualDoCartoon;
        }

        /**
         * Example: reference 300x400 at 30% gives a target of 90x120, so a 60x40 cartoon gets
         * scaleX 1.5 and scaleY 3; a 30 wide cartoon would get scaleX 3, which caps both scales at
         * 2.
         */
        public void setReferencia(float largura, float altura, float percentualWidth, float percentualHeight) {
            this.referenciaLargura = largura;
            this.referenciaAltura = altura;

            objetivoW = (largura * percentualWidth);
            objetivoH = (altura * percentualHeight);

            this.scaleX = objetivoW / larguraCartoon;
            this.scaleY = objetivoH / alturaCartoon;
            // The cap tests scaleX alone and sets both scales to 2.
            if (scaleX > 2.0f) {
                scaleX = 2.0f;
                scaleY = 2.0f;
            }
            // Size after scaling, read by centralizar's fallback test.
            newW = scaleX * larguraCartoon;
            newH = scaleY * alturaCartoon;
        }

        public float getNewW() {
            return this.newW;
        }

        public float getNewH() {
            return this.newH;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public float getScaleY() {
            return this.scaleY;
        }

        /**
         * Gives the left offset that centres the cartoon, scaled by the smaller scale as it is
         * applied, in the reference width. Example: reference 400, a 60 px cartoon and scales 2
         * and 3 give 140.
         */
        public float getCentroX() {
            return (referenciaLargura / 2.0f) - (Math.min(scaleX, scaleY) * larguraCartoon / 2.0f);
        }

        /**
         * Vertical counterpart of getCentroX, using the same smaller scale.
         */
        public float getCentroY() {
            return (referenciaAltura / 2.0f) - (Math.min(scaleX, scaleY) * alturaCartoon / 2.0f);
        }
    }
}
