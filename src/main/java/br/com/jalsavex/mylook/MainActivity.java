/*
 * Launch screen that gets an image into the editor in one of three ways: from the system picker
 * (falling back to the app's own gallery), from the camera writing into a shared file, or from an
 * image another app sends or asks to view. Each route ends by starting ActivityEdition, with
 * either a "filePath" string or a bundle that holds a "uri". shareInit is saved across recreation
 * so that an incoming image is forwarded only once. The screen also starts in-app purchase checks
 * and loads ads unless they were bought, hiding the ad panels once a purchase is found. The back
 * key first clears the static sharing and offerwall flags, then closes an open popup, and only
 * after that finishes.
 */
package br.com.jalsavex.mylook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.jalsavex.mylook.ads.AdsUtil;
import br.com.jalsavex.mylook.ads.Persistence;
import br.com.jalsavex.mylook.camera.CameraUtil;
import br.com.jalsavex.mylook.inapp.InAppUtil;
import br.com.jalsavex.util.permission.PermissionRequest;

import com.appbrain.AppBrain;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity  {
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result; the
     * fallback gallery reuses GALLERY_REQUEST, so both pickers land in the same branch.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;

    private static boolean compartilhando = false; /*indica se a imagem estah sendo compartilhada.*/

    private static boolean mostrandoFreeApps = false; /*Sinaliza que o assistente para instalacao de aplicativos foi aberto.*/
    /**
     * openCamera sets this before the capture starts, and onActivityResult reads it afterwards;
     * because it is static it is still set when the result reaches a new instance of this class in
     * the same process.
     */
    private static File cameraImageFile = null;

    /**
     * Saved in onSaveInstanceState and restored in onCreate; once true, an image received from
     * another app is not forwarded to the editor again when the activity is recreated with the
     * same intent.
     */
    private boolean shareInit = false;
    /**
     * Popup currently shown, if any; the back key and the gallery button dismiss it through
     * closeOpenedPopup.
     */
    private PopupWindow openedPopup = null;
    private InAppUtil inapp;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("MainActivity.onSaveInstanceState");
        if (outState != null) {
            outState.putBoolean("shareInit", shareInit);
        }
        super.onSaveInstanceState(outState);
    }

    public void evtAboutUs(View v) {
		/*Inicia a activity de sobre*/
        System.out.println("MyLookActivity.evtAboutUs()");
        startActivity(new Intent(this, ActivityAbout.class));
    }

    /**
     * The camera route hands the editor a plain path string under "filePath".
     */
    private void startActivityFromCamera(String file) {
        Intent it = new Intent(this, ActivityEdition.class);
        it.putExtra("filePath", file);
        startActivity(it);
    }

    /**
     * All extras in the bundle are copied, so the editor gets whatever key the caller used, for
     * example "uri" from the picker or from an incoming share.
     */
    private void startActivityFromGallery(Bundle dados) {
        Intent it = new Intent(this, ActivityEdition.class);
        it.putExtras(dados);
        startActivity(it);
    }

    private void alert(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("MyLookActivity.onActivityResult() onActivityResult " + requestCode + " resultCode " + resultCode);
        // When the picker returns a Uri, a fresh bundle holding only that Uri under "uri" replaces
        // the result extras; otherwise the extras, if any, are passed on as they are.
        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle dados = data.getExtras();
                    if(data.getData() != null) {
                        /*passa a uri escolhida por parametro*/
                        dados = new Bundle();
                        dados.putParcelable("uri", data.getData());
                        startActivityFromGallery(dados);
                    } else if (dados != null) {
                        System.out.println("MyLookActivity.onActivityResult() vai iniciar edicao data : " + data + " bundle : " + dados);
                        startActivityFromGallery(dados);
                    }
                }

            }
        }
        // The capture app wrote the photo to the EXTRA_OUTPUT Uri, so the returned data is not
        // read here; only the stored file path is passed on.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                System.out.println("MyLookActivity.onActivityResult() vai iniciar a edicao por camera");

                if (cameraImageFile != null) {
                    System.out.println("MyLookActivity.onActivityResult() " + cameraImageFile);
                    startActivityFromCamera(cameraImageFile.toString());
                } else {
                    System.out.println("MyLookActivity.onActivityResult() figura solicitada nao foi encontrada");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the reference after dismissing makes repeated calls do nothing.
     */
    public void closeOpenedPopup() {
        if (openedPopup != null) {
            openedPopup.dismiss();
            openedPopup = null;
        }
    }

    /**
     * Only the back key is handled; for every other key this returns false. The checks run in
     * order: leave sharing mode, leave the offerwall, close the popup, and only then finish. An
     * exception is logged and leaves ret false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    if (MainActivity.compartilhando) {
						/*significa que deve apenas sair do processo de compartilhamento*/
                        System.out.println("MyLookActivity.onKeyUp() saindo do evento de compartilhar");
                        MainActivity.compartilhando = false;
                        ret = true;
                    } else if (MainActivity.mostrandoFreeApps) {
						/*significa que apenas deve informar que o processo acabou*/
                        System.out.println("Main.onKeyUp() apenas saindo do offerwall");
                        MainActivity.mostrandoFreeApps = false;
                        ret = true;
                    } else {
                        System.out.println("Main.onKeyUp()");
                        if(openedPopup != null) {
                            closeOpenedPopup();
                        } else {
                            finish();
                        }
                        ret =  true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return ret;
    }

    /**
     * If startActivityForResult throws, for example because no app handles ACTION_PICK, the app's
     * own ActivityGallery is opened instead, with the text it should show when it has no items.
     */
    public void evtOpenGallery(View v) {
        closeOpenedPopup();
        try {
			/*abre o seletor de imagens do sistema; se falhar usa a galeria interna*/
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
        } catch (Exception e) {
            startActivityForResult(new Intent(this, ActivityGallery.class).putExtra(ActivityGallery.EXTRA_EMPTY_GALLERY, getString(R.string.gallery_no_itens)), GALLERY_REQUEST);
            e.printStackTrace();
        }
    }

    /**
     * The camera opens at once only when verifyStoragePermissions returns true; otherwise it is
     * opened later from onRequestPermissionsResult if the permission is granted.
     */
    public void evtOpenCamera(View v) {
        /*Verifica se tem permissão para escrever na memoria externa*/
        if (PermissionRequest.verifyStoragePermissions(this)) {
            openCamera();
        }
    }

    private void openCamera() {
		/*Cria um arquivo externo onde a camera vai gravar a foto.*/
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take pictures, nothing happens and the user gets no message.
        if (i.resolveActivity(getPackageManager()) != null) {
            //create a file to write bitmap data
            cameraImageFile = new CameraUtil().generateExternalFile(MainActivity.this);
            // The authority "<package>.fileprovider" must match a FileProvider declared by the
            // app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".fileprovider", cameraImageFile);
            // Every camera app that can handle the intent gets read and write access to the
            // content Uri, so whichever one the user picks can write the photo into it.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                MainActivity.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(i, CAMERA_REQUEST);
        }

    }

    /**
     * For request code 1 the camera is opened again only when the first result is
     * PERMISSION_GRANTED; a denial or an empty array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
        }
    }

    /**
     * Returns an image Uri only for SEND or VIEW intents whose MIME type starts with "image/". It
     * tries EXTRA_STREAM first and then the intent data; for example, SEND with "image/jpeg" and a
     * stream extra returns that stream, while "text/plain" gives null. Any exception also gives
     * null.
     */
    private Uri receiveOutsideImage()  {
        /*Pega os dados se o usuário passou um dado por parametro para editar.*/
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            System.out.println("MainActivity.receiveOutsideImage() |" + action + "| ; |" + type + "|");
            System.out.println("MainActivity.receiveOutsideImage intent : " + (("android.intent.action.SEND".equals(action) || "android.intent.action.VIEW".equals(action))));
            if (("android.intent.action.SEND".equals(action) || "android.intent.action.VIEW".equals(action)) && type != null) {
                if (type.startsWith("image/")) {
                    Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (fileUri != null) {
                        return fileUri;
                    }
                    else if(intent.getData()!=null) {
                        return intent.getData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
	/**
	 * Inicia a activity para edição, para escolha de imagens e para compartilhamento das imagens 
	 * criados pelos usuários.
	 */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String androidID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("MyLookActivity.onCreate() androidID : " + androidID);
        // shareInit has to be restored before the incoming-image check further down, or a
        // recreated activity would open the editor a second time.
        if (savedInstanceState != null) {
            shareInit = savedInstanceState.getBoolean("shareInit");
        }
        setContentView(R.layout.new_activity_main);
        findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evtAboutUs(v);
            }
        });
        inapp = new InAppUtil();
        // When the purchase query reports the ad-removal item, the ad panels are hidden.
        inapp.start(this, new InAppUtil.SearchListener() {
            @Override
            public void boughtItem(boolean isAdPurchase) {
                if (isAdPurchase) {
                    System.out.println("MainActivity.boughtItem removendo publicidade pela consulta");
                    hideAdsOptions();
                }
            }
        });
        AppBrain.addTestDevice("11e30743f2198f3c");
        // A purchase already stored locally hides the buy card at once, without waiting for the
        // query.
        if (Persistence.isAdPurchase(this)) {
            findViewById(R.id.cardBuyAds).setVisibility(View.GONE);
        }
        findViewById(R.id.cardBuyAds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    inapp.buyItem(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnOpenCamera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evtOpenCamera(v);
            }
        });
        findViewById(R.id.btnOpenGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evtOpenGallery(v);
            }
        });
        // A failed AppBrain setup is only logged, so the rest of the screen still starts.
        try {
            AppBrain.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri externalImage = receiveOutsideImage();
        System.out.println("MainActivity.onCreate externalImage : " + externalImage);
        // The flag is set before the editor starts, so it is already true when the state is saved
        // on leaving.
        if (externalImage != null && !this.shareInit) {
            Bundle dados = new Bundle();
            dados.putParcelable("uri", externalImage);
            this.shareInit = true;
            startActivityFromGallery(dados);
        }
        // Ads are set up and loaded only when no ad purchase is stored.
        if (!Persistence.isAdPurchase(this)) {
            //evento para definir dispositivo teste para admob
            AdsUtil.startTestDevices();

            MobileAds.initialize(this);
            AdsUtil.loadNativeAd(this, getString(R.string.native_ads_main), (TemplateView)findViewById(R.id.my_template));
        }
        // Clicks on the free-apps panel open the AppBrain offerwall; a failure is only logged.
        try {
            View root = findViewById(R.id.pnlFreeApps);
            AppBrain.getAds().setOfferWallClickListener(this, root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the Play Store app first; if no activity handles the market link, it opens the web
     * page instead.
     */
    public void evtRateUs(View v) {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * The view changes run on the UI thread, as Android requires, whichever thread the purchase
     * listener calls from. The free-apps panel becomes INVISIBLE and keeps its space, while the ad
     * template and buy card become GONE.
     */
    private void hideAdsOptions() {
        runOnUiThread(new Runnable() {
                    public void run() {
                        ViewGroup pnl = findViewById(R.id.my_template);
                        pnl.setVisibility(View.GONE);

                        pnl = findViewById(R.id.pnlFreeApps);
                        pnl.setVisibility(View.INVISIBLE);
                        findViewById(R.id.cardBuyAds).setVisibility(View.GONE);

                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Errors while releasing the purchase helper or the popup are only logged, so super.onDestroy
     * always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (inapp != null) {
                inapp.destroy(this);
            }
            if(openedPopup != null) {
                openedPopup.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        System.out.println("MainActivity.onPostCreate");
    }
    public void evtHelpActivity(View view) {
        /*abrindo activity da ajuda*/
        System.out.println("MainActivity.evtHelpActivity");
        startActivity(new Intent(this, ActivityHelp.class));
    }


}
