/*
 * Static helpers over a SharedPreferences file named after the app's package; they keep a launch
 * counter and a flag that says whether the rating panel may be shown.
 */
package br.com.jalsavex.mylook.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Persistencia {
    private static final String RUNNING_COUNT = "RUNNING_COUNT";
    private static final String MOSTRAR_AVALIAR = "MOSTRAR_AVALIAR";

    /**
     * A missing counter reads as 0, so the first call stores and returns 1; commit writes
     * synchronously before the value is returned.
     */
    public static int incrementarContadorExecucoes(Activity a) {
        System.out.println("Persistencia.getPersistencia() " + a.getPackageName());

        SharedPreferences shared = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
        int runningCount = shared.getInt(RUNNING_COUNT, 0);

        runningCount++;
        shared.edit().putInt(RUNNING_COUNT, runningCount).commit();

        return runningCount;
    }

    public static void naoMostrarMaisPainelAvaliacao(Activity a) {
        SharedPreferences shared = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);

        shared.edit().putBoolean(MOSTRAR_AVALIAR, false).commit();
    }

    /**
     * Returns true until naoMostrarMaisPainelAvaliacao has stored false.
     */
    public static boolean mostrarPainelAvaliacao(Activity a) {
        SharedPreferences shared = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);

        return shared.getBoolean(MOSTRAR_AVALIAR, true);
    }
}
