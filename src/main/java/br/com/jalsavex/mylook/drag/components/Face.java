/*
 * Holds an image layer and runs the platform face detector once on its bitmap at construction,
 * looking for at most one face. hasFace and getFace read that single result, and both report no
 * face when the bitmap was null.
 */
package br.com.jalsavex.mylook.drag.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import br.com.jalsavex.mylook.componentes.BitmapData;
import br.com.jalsavex.mylook.drag.Cartoon;

import java.io.IOException;

/**
 * Imagem na qual o rosto e detectado
 */
public class Face extends Cartoon {

    private FaceDetector.Face[] myFace;

    private FaceDetector myFaceDetect;

    private final int MAXIMO_FACES = 1;


    public Face(Context context, BitmapData imagem, short creationState) throws IOException {
        super(context, imagem, creationState);

        this.state.tipo = TIPO_ROSTO;

        init();

    }

    /**
     * The detector is sized from the bitmap; findFaces fills the array in place and leaves slot 0
     * null if nothing is found.
     */
    private void init() {
        Bitmap bitmap = getBitmap();
        if(bitmap!=null) {

            myFaceDetect = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAXIMO_FACES);
            myFace = new FaceDetector.Face[MAXIMO_FACES];
            myFaceDetect.findFaces(bitmap, myFace);
        }
    }

    public boolean hasFace(){
        return myFace!=null && myFace[0]!=null;
    }

    public FaceDetector.Face getFace(){
        return myFace!=null?myFace[0]:null;
    }

    @Override
    public int getTipo(){
        return TIPO_ROSTO;
    }

}
