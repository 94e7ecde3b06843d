/*
 * Makes radio buttons that need not share a parent act as one exclusive group. Each constructor
 * collects buttons, either found by id in a dialog or view or passed directly, drops nulls, and
 * then gives every collected button the same kind of check listener. getSelectedRadio returns the
 * id of the first checked button in collection order, or null when none is checked or the list is
 * empty.
 */
package br.com.jalsavex.mylook.controls;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class GRadioGroup {

    List<RadioButton> radios = new ArrayList<>();

    public GRadioGroup(Dialog d, int... ids){
        for (int id: ids){
            RadioButton radiobut = d.findViewById(id);
            if (radiobut != null) {
                radios.add(radiobut);
            }
        }

        generateEvents();
    }

    public GRadioGroup(View v, int... ids) {
        for (int id: ids){
            RadioButton radiobut = v.findViewById(id);
            if (radiobut != null) {
                radios.add(radiobut);
            }
        }

        generateEvents();
    }

    public GRadioGroup(RadioButton... buttons){
        for (RadioButton radiobut: buttons){
            if (radiobut != null) {
                radios.add(radiobut);
            }
        }

        generateEvents();
    }

    public Integer getSelectedRadio(){
        for (RadioButton radio: radios){
            if (radio.isChecked()){
                return radio.getId();
            }
        }
        return null;
    }

    private void generateEvents(){
        for(final RadioButton radio: radios) {
            radio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Every button is unchecked, this one included, and then this listener's own
                    // captured button gets the new state back. The inner loop variable is out of
                    // scope after the loop. Each setChecked that changes a button's state calls
                    // that button's listener again, which repeats the same reset.
                    for (RadioButton radio: radios) {
                        radio.setChecked(false);
                    }
                    radio.setChecked(isChecked);
                }
            });
        }
    }
}
