package br.com.jalsavex.mylook;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.util.activity.ActivityHelper;

/**
 * Tela "Sobre": nome do aplicativo, versao e botao para avaliar na loja.
 */
public class ActivityAbout extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// If the package lookup fails, the version text keeps its layout value and the screen
		// still opens normally.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.txtAboutVersion)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void evtRateApp(View v) {
	/*Avalia o aplicativo via google play ou via navegador.*/
		System.out.println("ActivityAbout.evtRateApp()");
		ActivityHelper.openMarket(this, getPackageName());
	}
}
