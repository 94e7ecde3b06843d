package br.com.jalsavex.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permissao de escrita na memoria externa. O pedido usa o request code 1, tratado em
 * onRequestPermissionsResult pelas activities.
 */
public class PermissionRequest {

	/**
	 * Activities compare this code in onRequestPermissionsResult.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * True quando ja pode escrever; senao pede a permissao e retorna false. A partir do Android 10
	 * a gravacao vai pelo MediaStore e a camera usa a pasta da app, sem permissao.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		// From Android 10 on, it returns true without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives later in onRequestPermissionsResult. The caller gets false and must
		// retry its action from there.
		ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		return false;
	}
}
