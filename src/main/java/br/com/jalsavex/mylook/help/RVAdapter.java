/*
 * Binds the help card list to a RecyclerView and turns a card tap into a help dialog. Each bound
 * row shows its card's text and vector icon. Its click listener builds the HelpData pages for the
 * card's TIPO_HELP, assigns them to a new HelpDialog and shows it through the hosting activity's
 * fragment manager.
 */
package br.com.jalsavex.mylook.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import br.com.jalsavex.mylook.R;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.HelpViewHolder> {

    /**
     * Caches the card, text and image views of one inflated help_item row, so binding skips
     * repeated lookups.
     */
    public static class HelpViewHolder extends RecyclerView.ViewHolder {

        CardView helpCard;
        TextView helpText;
        ImageView helpImage;

        HelpViewHolder(View itemView) {
            super(itemView);
            helpCard = itemView.findViewById(R.id.helpCardView);
            helpImage = itemView.findViewById(R.id.helpImgItem);
            helpText = itemView.findViewById(R.id.helpTextItem);
        }
    }

    List<CardViewItem> cards;

    public RVAdapter(List<CardViewItem> cards){
        this.cards = cards;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.help_item, viewGroup, false);
        return new HelpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int position) {
        holder.helpText.setText(cards.get(position).imageViewText);

        // The icon ids point at vector resources, which are loaded through VectorDrawableCompat
        // with the view's theme.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(holder.helpImage.getResources(), cards.get(position).imageViewID, holder.helpImage.getContext().getTheme());
        holder.helpImage.setImageDrawable(vectorDrawableCompat);

        // The final local lets the anonymous listener capture this card's type.
        final CardViewItem.TIPO_HELP tipo = cards.get(position).tag;
        holder.helpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("RVAdapter.onClick "+tipo);
                // The card's context must be an AppCompatActivity for this cast to succeed.
                FragmentManager fragmentManager = ((AppCompatActivity)v.getContext()).getSupportFragmentManager();
                HelpDialog helpDialog = new HelpDialog();

                // Pages per type: spray 3, cartoon 5, tattoo 1, punch 2. Every page passes -1 as
                // background, so the layout's default background stays. The single tattoo page
                // opens with Close and no Skip.
                switch (tipo){
                    case SPRAY:
                        HelpData[] dataSpray = new HelpData[3];
                        dataSpray[0] = new HelpData(-1, R.drawable.animation_spray_pintar, R.string.spray_paint);
                        dataSpray[1] = new HelpData(-1, R.drawable.animation_spray_erase, R.string.spray_erase);
                        dataSpray[2] = new HelpData(-1, R.drawable.animation_spray_zoom, R.string.spray_zoom);
                        helpDialog.data = dataSpray;
                        break;
                    case CARTOON:
                        HelpData[] dataCartoon = new HelpData[5];
                        dataCartoon[0] = new HelpData(-1,R.drawable.animation_eye, R.string.cartoon_move);
                        dataCartoon[1] = new HelpData(-1,R.drawable.animation_inverse, R.string.inverse_image);
                        dataCartoon[2] = new HelpData(-1,R.drawable.animation_color_change, R.string.color_move);
                        dataCartoon[3] = new HelpData(-1,R.drawable.animation_brightness, R.string.bright_adjust);
                        dataCartoon[4] = new HelpData(-1,R.drawable.animation_saturation, R.string.saturation_adjust);
                        helpDialog.data = dataCartoon;
                        break;
                    case TATTOO:
                        HelpData[] dataTattoo = new HelpData[1];
                        dataTattoo[0] = new HelpData(-1,R.drawable.animation_tattoo, R.string.tatoo_help);
                        helpDialog.data = dataTattoo;
                        break;
                    case PUNCH:
                        HelpData[] dataPunch = new HelpData[2];
                        dataPunch[0] = new HelpData(-1,R.drawable.animation_punch_first, R.string.punch_first);
                        dataPunch[1] = new HelpData(-1,R.drawable.animation_punch_second, R.string.punch_second);
                        helpDialog.data = dataPunch;
                        break;
                }

                // data is set before show, because the dialog reads it when its view is created.
                helpDialog.show(fragmentManager, "");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which is held by reference.
        return cards.size();
    }
}
