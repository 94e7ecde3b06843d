/*
 * Sets up a vertical list of help cards. It gives the RecyclerView a linear layout manager, builds
 * four CardViewItem entries from string and drawable resources, and attaches an RVAdapter over
 * them. The cards are shown in the order they are added: cartoon, spray, punch, tattoo.
 */
package br.com.jalsavex.mylook.help;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.mylook.R;

import java.util.ArrayList;
import java.util.List;

public class HelpUtil {

    public static void createItens(RecyclerView recyclerView, Context applicationContext) {
        recyclerView.setLayoutManager(new LinearLayoutManager(applicationContext));
        // Tells the list that changes to its items do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        List<CardViewItem> cards = new ArrayList<>();
        cards.add(new CardViewItem(applicationContext.getString(R.string.new_menu_cartoon_final),
                R.drawable.svg_bigode, CardViewItem.TIPO_HELP.CARTOON));
        cards.add(new CardViewItem(applicationContext.getString(R.string.new_menu_spray_final),
                R.drawable.svg_spray, CardViewItem.TIPO_HELP.SPRAY));
        cards.add(new CardViewItem(applicationContext.getString(R.string.new_menu_punch),
                R.drawable.svg_punch, CardViewItem.TIPO_HELP.PUNCH));
        cards.add(new CardViewItem(applicationContext.getString(R.string.tatto),
                R.drawable.svg_tattoo, CardViewItem.TIPO_HELP.TATTOO));



        RVAdapter adapter = new RVAdapter(cards);
        recyclerView.setAdapter(adapter);
    }
}
