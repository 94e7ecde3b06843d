/*
 * Screen that loads the image named by the intent's data and lets the user choose a square,
 * portrait or landscape crop frame. Once the crop view has been measured, a background task loads
 * a bitmap sized to that view and hands it to the view. When storage permission is missing, the
 * screen asks for it, and a grant reruns the load. Done packs the view's current crop into a
 * BitmapWithInfo and returns it as the activity result.
 */
package br.com.jalsavex.mylook.crop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.componentes.BitmapData;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CropActivity extends AppCompatActivity {

    /**
     * Both permission requests use this code, and onRequestPermissionsResult acts only on it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 43;

    private BitmapWithInfo bitmapInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CropActivity.onCreate");

        setContentView(R.layout.activity_crop);

        findViewById(R.id.txtSquare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtSquare(v);
            }
        });

        findViewById(R.id.txtPortrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtPortrait(v);
            }
        });

        findViewById(R.id.txtLandscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtLandScape(v);
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("CropActivity.onClick btnDone");
                evtDone(v);
            }
        });

        waitLoad();
    }

    private void waitLoad() {
        View container = findViewById(R.id.image);
        // Posting delays loadImage until the view has been through layout; before that the
        // measured sizes used as the load size would be 0.
        container.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadImage();
                } catch (Exception e) {
                    ActivityCompat.requestPermissions(CropActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("CropActivity.onRequestPermissionsResult " + requestCode );

        // A grant reruns loadImage. A denial only logs, leaving the wait indicator showing.
        if (requestCode == REQUEST_EXTERNAL_STORAGE &&  grantResults != null) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("CropActivity.onRequestPermissionsResult permissão recebida");

                loadImage();

            } else {
                System.out.println("CropActivity.onRequestPermissionsResult permissão negada");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadImage() {

        CropView crop = findViewById(R.id.image);

        Uri uri = this.getIntent().getData();

        int selectedImageWidth = crop.getMeasuredWidth();
        int selectedImageHeight = crop.getMeasuredHeight();


        // Each call starts a new task, so a grant after a refused load runs a second task.
        new CropTask(this, selectedImageWidth, selectedImageHeight).execute();


    }

    /**
     * Each mode handler sets the crop frame and marks its own button with colorPrimaryDark, while
     * the other two go back to colorPrimary.
     */
    public void evtLandScape(View v) {
        System.out.println("CropActivity.evtLandScape");
        CropView view = findViewById(R.id.image);
        view.setMode(CropView.CROP_STYLE.LANDSCAPE);

        setColor(R.id.txtSquare, R.color.colorPrimary);
        setColor(R.id.txtPortrait, R.color.colorPrimary);
        setColor(R.id.txtLandscape, R.color.colorPrimaryDark);
    }

    private void setColor(int id, int color) {
        findViewById(id).setBackgroundColor(ContextCompat.getColor(this, color));
    }

    public void evtSquare(View v) {
        System.out.println("CropActivity.evtSquare");
        CropView view = findViewById(R.id.image);
        view.setMode(CropView.CROP_STYLE.SQUARE);

        setColor(R.id.txtSquare, R.color.colorPrimaryDark);
        setColor(R.id.txtPortrait, R.color.colorPrimary);
        setColor(R.id.txtLandscape, R.color.colorPrimary);


    }

    public void evtPortrait(View v) {
        System.out.println("CropActivity.evtPortrait");
        CropView view = findViewById(R.id.image);
        view.setMode(CropView.CROP_STYLE.PORTRAIT);

        setColor(R.id.txtSquare, R.color.colorPrimary);
        setColor(R.id.txtPortrait, R.color.colorPrimaryDark);
        setColor(R.id.txtLandscape, R.color.colorPrimary);

    }

    public void evtDone(View v) {
        System.out.println("CropActivity.evtDone");

        CropView crop = findViewById(R.id.image);

        final BitmapWithInfo i = crop.getCurrentBitmapInfo();
        // BitmapData is read again from the extras here. Without extras, getExtras() returns null
        // and this line throws.
        final BitmapData bmpData = (BitmapData) this.getIntent().getExtras().getSerializable("BitmapData");
        bmpData.setUri(this.getIntent().getData());
        i.bmpData = bmpData;

        Intent res = new Intent();
        res.putExtra("cropDone", true);
        // The crop info travels as a Serializable extra. Its bitmap is transient, so the caller
        // receives the crop numbers and BitmapData, and the URI also goes in the result's data.
        res.putExtra("data", i);
        res.setData(getIntent().getData());
        setResult(RESULT_OK, res);

        finish();
    }

    /**
     * Static task that holds the activity only through a WeakReference, so a pending load does not
     * keep a closed activity alive. Each step checks that reference and isFinishing before using
     * the activity.
     */
    private static class CropTask extends AsyncTask<Void, Void, BitmapWithInfo> {

        private WeakReference<Activity> activityReference;

        // Set when the image could not be read for want of the storage permission.
        private boolean refused;

        private int w;
        private int h;


        CropTask(Activity context, int w, int h) {
            activityReference = new WeakReference<>(context);

            this.w = w;
            this.h = h;
        }

        @Override
        protected BitmapWithInfo doInBackground(Void ... params) {

            Activity context = activityReference.get();
            if (context == null || context.isFinishing()) {
                return null;
            }

            System.out.println("CropActivity.doInBackground executando efeito");

            Bundle bundle = context.getIntent().getExtras();
            // A null result, from missing extras or missing BitmapData, makes onPostExecute do
            // nothing, so the wait indicator stays up.
            if (bundle == null) {
                return null;
            }

            BitmapData bmpData = (BitmapData) bundle.getSerializable("BitmapData");
            if (bmpData == null) {
                return null;
            }

            System.out.println("CropActivity.doInBackground " + bmpData);

            bmpData.setUri(context.getIntent().getData());

            BitmapWithInfo bitmapWithInfo = new BitmapWithInfo();
            bitmapWithInfo.bmpData = bmpData;

            try {
                // On an IO failure the bitmap stays null; onPostExecute then shows the error
                // instead of the image.
                bitmapWithInfo.bitmap = bitmapWithInfo.bmpData.loadBitmap(context.getBaseContext(), w, h);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                // The flag is set and the partly filled result is still returned, so onPostExecute
                // can request the permission.
                refused = true;
            }

            return bitmapWithInfo;
        }

        @Override
        protected void onPostExecute(BitmapWithInfo bitInfo) {

            System.out.println("CropActivity.onPostExecute fim do carregamento");

            Activity context = activityReference.get();
            if (context == null || context.isFinishing()) {
                return;
            }

            CropView crop = context.findViewById(R.id.image);

            if (bitInfo != null) {

                // As in waitLoad, the permission is asked for; the load runs again once it is granted.
                if (refused) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
                    return;
                }
                // A null bitmap with no refusal means the load failed. The screen shows the error
                // and closes without setting a result.
                if (bitInfo.bitmap == null) {
                    Toast.makeText(context, context.getString(R.string.new_error_load), Toast.LENGTH_LONG).show();
                    context.finish();
                    return;
                }
                // Only a loaded bitmap reaches the view, and only then is the wait indicator
                // hidden.
                crop.setImageBitmap(bitInfo);

                View imgWait = context.findViewById(R.id.wait);
                imgWait.setVisibility(View.GONE);
            }
        }
    }
}
