/*
 * Full-screen portrait help screen: onCreate sets the window features, inflates the layout, wires
 * the return image to finish, initialises AppBrain and lets HelpUtil fill the RecyclerView with
 * the help items.
 */
package br.com.jalsavex.mylook;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.mylook.help.HelpUtil;

import com.appbrain.AppBrain;

public class ActivityHelp extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requestWindowFeature is rejected once content
        // has been set.
        requestFeature();

        setContentView(R.layout.new_activity_help);

        findViewById(R.id.imgReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtReturn(v);
            }
        });

        // Any AppBrain failure is printed and ignored so the help list still appears.
        try {
            AppBrain.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        RecyclerView recyclerView = findViewById(R.id.rv);

        // HelpUtil receives the RecyclerView together with this activity and fills it with the
        // help items.
        HelpUtil.createItens(recyclerView, this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void evtReturn(View v) {
        finish();
    }


    private void requestFeature() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

}
