/*
 * Describes one selectable colour filter as a position index, the raw resource that holds its
 * data, and a display name. getFilterGenreList builds the fixed catalogue in display order, and
 * GLCommon keeps the selected entry in a static field. Instances expose only getters, so the
 * values set in the constructor never change.
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.content.Context;

import com.fc2.fc2blog.R;

import java.util.ArrayList;

public class FilterData {

    /**
     * The constructor replaces the -1 and empty defaults, so they are never seen from outside.
     */
    private int mId     = -1;
    private int mIdRaw  = -1;

    private String mName = "";

    public FilterData(int id, int id_raw, String name) {
        mId = id;
        mIdRaw = id_raw;
        mName  = name;
    }

    public int getId() {
        return mId;
    }

    /**
     * Raw resource id from R.raw, used to locate this filter's data in the app package.
     */
    public int getIdRaw() {
        return mIdRaw;
    }

    public String getName() {
        return mName;
    }

    /**
     * Builds a new list on every call, so callers may modify their copy freely.
     */
    static public ArrayList<FilterData> getFilterGenreList(Context context)
    {
        // Post-increment gives the first entry id 0 and each following entry one more, so every id
        // equals its index in the returned list. Inserting or reordering entries shifts the ids of
        // all later ones.
        int counter = 0;
        ArrayList<FilterData> genreList = new ArrayList<FilterData>();
        genreList.add(new FilterData(counter++, R.raw.ef_simple_texmap, "Simple"));
        genreList.add(new FilterData(counter++, R.raw.ef_soft, "Soft"));
        genreList.add(new FilterData(counter++, R.raw.ef_amaro, "Amaro"));
        genreList.add(new FilterData(counter++, R.raw.ef_blackout, "BlackOut"));
        genreList.add(new FilterData(counter++, R.raw.ef_center_orange_light, "Center Orange Light"));
        genreList.add(new FilterData(counter++, R.raw.ef_cool, "Cool"));
        genreList.add(new FilterData(counter++, R.raw.ef_deli1, "Deli One"));
        genreList.add(new FilterData(counter++, R.raw.ef_deli2, "Deli Two"));
        genreList.add(new FilterData(counter++, R.raw.ef_art_filter, "Art"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_1977, "1977"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_brannan, "Brannan"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_early_bird, "EaryBird"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_hudson, "Hudson"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_kelvin, "Kelvin"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_nash_ville, "Nash Ville"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_rise, "Rise"));
        genreList.add(new FilterData(counter++, R.raw.ef_ins_walden, "Walden"));
        genreList.add(new FilterData(counter++, R.raw.ef_lightup, "Light Up"));
        genreList.add(new FilterData(counter++, R.raw.ef_mild_vignette, "Mild Vinette"));
        genreList.add(new FilterData(counter++, R.raw.ef_mono, "Mono"));
        genreList.add(new FilterData(counter++, R.raw.ef_negative, "Negative"));
        genreList.add(new FilterData(counter++, R.raw.ef_old_art_filter, "Art Old"));
        genreList.add(new FilterData(counter++, R.raw.ef_sepia, "Sepia"));
        genreList.add(new FilterData(counter++, R.raw.ef_valencia, "Valencia"));
        genreList.add(new FilterData(counter++, R.raw.ef_vignette, "Vignette"));
        genreList.add(new FilterData(counter++, R.raw.ef_white_vignette, "White Vignette"));
        genreList.add(new FilterData(counter++, R.raw.ef_x_pro2, "X-Pro II"));
        return genreList;
    }

    @Override
    public String toString() {
        // String conversion yields the display name, so printing or listing the object shows that
        // name.
        return getName();
    }


}
