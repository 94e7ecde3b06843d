/*
 * Holds one help-menu card: its visible text, a drawable resource id, and a TIPO_HELP value that
 * picks which help pages open when the card is tapped.
 */
package br.com.jalsavex.mylook.help;

public class CardViewItem {
    public int imageViewID;
    public String imageViewText;
    public TIPO_HELP tag;

    public enum TIPO_HELP{
        SPRAY,
        CARTOON,
        PUNCH,
        TATTOO
    }

    public CardViewItem(String imageViewText,int imageViewID,TIPO_HELP tag) {
        this.imageViewID = imageViewID;
        this.imageViewText = imageViewText;
        this.tag = tag;
    }
}
