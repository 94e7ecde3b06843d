/*
 * Static builders for the drag layer: text cartoons placed at a given position, and lists of Item
 * built from a filesystem folder, from a plugin package's assets, or from the app's own assets.
 * Each list method returns an empty list rather than null when its source is missing or fails.
 */
package br.com.jalsavex.mylook;

import android.content.Context;
import android.content.res.Resources;

import br.com.jalsavex.mylook.drag.TextCartoon;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.image.Item;
import br.com.jalsavex.mylook.plugins.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CartoonFactory {

    /**
     * Overload that places the text at (0, 0).
     */
    public static IFDragView createMagicTextView(String text,
                                                 Context context, short chooseFont) {
        return createMagicTextView(text, context, chooseFont, 0, 0);
    }

    public static IFDragView createMagicTextView(String text,
                                                 Context context, short chooseFont, int x, int y) {
        TextCartoon textCartoon = new TextCartoon(
                context, text, chooseFont);
        textCartoon.setPosition(x, y);
        return textCartoon;

    }

    public static List<Item> getExternalFolderDrawableList(String folder, Context context) {
        List<Item> assetList = new ArrayList<Item>();
        File f = new File(folder);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list; entries are not filtered, so any subdirectory becomes an item too.
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                Item item = new Item();
                item.setType(Item.ItemType.EXTERNAL_FOLDER);
                item.filePath = file.getAbsolutePath();
                assetList.add(item);
            }
        }

        return assetList;
    }

    public static List<Item> getExternalDrawableList(String assetFolder,
                                                     Context context) {

        try {
            // Any exception from the plugin loader or the asset listing is printed and an empty
            // list is returned.
            Resources r = PluginLoader.getExternalAsset(context);
            return resourceToList(r, assetFolder, Item.ItemType.EXTERNAL_PACKAGE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Item>();
    }

    public static List<Item> getDrawableList(String assetFolder, Context context) {

        try {
            Resources r = PluginLoader.getLocalAsset(context);
            return resourceToList(r, assetFolder, Item.ItemType.INTERNAL);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Item>();

    }

    private static List<Item> resourceToList(Resources r, String assetFolder, Item.ItemType type)
            throws IOException {

        List<Item> assetList = new ArrayList<Item>();
        if (r != null) {
            // AssetManager.list returns names relative to assetFolder, so each name is prefixed
            // with the folder below.
            String[] files = r.getAssets().list(assetFolder);
            if (files != null) {
                for (String f : files) {
                    Item item = new Item();
                    item.setType(type);
                    // Folder "hats" and file "a.png" give "hats/a.png"; each item also keeps the
                    // Resources it was listed from.
                    item.filePath = assetFolder + File.separator + f;
                    item.resources = r;
                    assetList.add(item);
                }
            }
        } else {
            System.out.println("CartoonFactory.resourceToList() pacote nao encontrado");
        }
        return assetList;
    }
}
