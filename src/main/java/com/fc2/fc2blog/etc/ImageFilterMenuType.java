/*
 * Builds the filter selection menu for an image filter screen and reacts to taps on its entries.
 * The constructor accepts only an ImageFilter or ImageFilterOGL activity. It reads a saved
 * preference to choose between two filter layouts, shows one and hides the other, and registers
 * itself as click listener on every entry and on the menu container. A tap on an entry is first
 * checked with the activity's ready method. Only if that passes does the inherited ImageMenuSelect
 * logic move the check mark onto the tapped entry with a fade animation, after which the
 * activity's change method applies that filter.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.controller.ImageFilter;
import com.fc2.fc2blog.controller.ImageFilterOGL;

/**
 * 全フィルタタイトルメニュー画面の管理クラス
 */
public class ImageFilterMenuType extends ImageMenuSelect {
    /**
     * Host activity, kept as Activity and cast back to ImageFilter or ImageFilterOGL at each use;
     * it must be assigned before isUsingOpenGL runs, because that method reads preferences through
     * it.
     */
    private Activity filter;

    /**
     * Delegates with cv 0, so in the non-OpenGL layout every entry guarded by the cv check is set
     * GONE.
     */
    public ImageFilterMenuType(Activity activity) {
        this(activity, 0);
    }

    /**
     * cv only matters in the non-OpenGL branch: any value other than 2 hides the same eleven
     * entries, while 2 leaves them as the layout defines them.
     */
    public ImageFilterMenuType(Activity activity, int cv) {
        super(activity);

        // Each accepted activity type supplies its own check mark view id, so the two layouts keep
        // separate check marks; any other activity throws before any view lookup or listener
        // registration.
        if (activity instanceof ImageFilter) {
            this.filter = (ImageFilter) activity;
            this.check = activity.findViewById(R.id.pen_color_check);
        } else if (activity instanceof ImageFilterOGL) {
            this.filter = (ImageFilterOGL) activity;
            this.check = activity.findViewById(R.id.pen_color_check_og);
        } else {
            throw new RuntimeException("Activity is not com.fc2.fc2blog.controller.ImageFilter. [" + activity.toString() + "]");
        }

        // The container also gets this listener, but onClick ignores its id, so tapping the
        // container background never moves the check mark.
        this.parent = activity.findViewById(R.id.filter_menu);
        this.parent.setOnClickListener(this);
        // params is the check mark's own LayoutParams object, and the inherited onClick adds
        // alignment rules to it so the check mark follows the tapped entry.
        this.params = (RelativeLayout.LayoutParams) this.check.getLayoutParams();

        // pos walks through child in registration order; each line stores the view, then
        // post-increments pos while setting the listener, so the array sizes 24 and 31 must not be
        // smaller than the number of assignments in each branch, or an
        // ArrayIndexOutOfBoundsException results.
        int pos = 0;
        // The layout choice is read once here, so changing the preference later does not switch
        // the layout of an already built menu.
        if (isUsingOpenGL()) {
            this.child = new View[24];
            // OpenGLレイアウトの表示
            filter.findViewById(R.id.id_filter_rl_non_opengl).setVisibility(View.GONE);
            filter.findViewById(R.id.id_filter_rl_opengl).setVisibility(View.VISIBLE);

            this.child[pos] = activity.findViewById(R.id.id_filter_original_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_mild_vignette_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_art_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_Mono_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_negative_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_valencia_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_sepia_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_xproii_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_amaro_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_blackout_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_orange_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_cool_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_deli1_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_deli2_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_1977_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_brannan_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_early_bird_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_hudson_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_kelvin_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_nash_ville_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_rise_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_walden_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_lightup_gl); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_soft_gl); this.child[pos++].setOnClickListener(this);
        } else {
            // Non-OpenGL branch: entries are registered even when hidden, so making one VISIBLE
            // elsewhere makes it tappable without registering it again.
            this.child = new View[31];
            // 非OpenGLレイアウトの表示
            filter.findViewById(R.id.id_filter_rl_non_opengl).setVisibility(View.VISIBLE);
            filter.findViewById(R.id.id_filter_rl_opengl).setVisibility(View.GONE);

            this.child[pos] = activity.findViewById(R.id.id_filter_no); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_gravure);
            // Example: with the one-argument constructor cv is 0, so this entry and every entry
            // guarded the same way becomes GONE; with cv 2 they keep the layout's visibility.
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            // The listener is attached after the visibility check and outside it, so hidden
            // entries still advance pos and keep their slot in child.
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_dorama_focus);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_brightness); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_tiny_dark); this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_bihaku);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_simplegrad);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_bright_contrast); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_grayscale); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_sepia); this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_old_photo);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_vinet_grayscale);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_penlike);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_manga);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_anime);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_pop);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_color_invert); this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_dorama);
            if (cv != 2) {
                this.child[pos].setVisibility(View.GONE);
            }
            this.child[pos++].setOnClickListener(this);

            this.child[pos] = activity.findViewById(R.id.id_filter_rgb_sunset_red); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_strong_color); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_red); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_blue); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_green); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_purple); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_purple); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_color_change_yellow); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_vinet); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_tonecurve); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_vinet_yellow); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_vinet_red); this.child[pos++].setOnClickListener(this);
            this.child[pos] = activity.findViewById(R.id.id_filter_cool_blue); this.child[pos++].setOnClickListener(this);
        }
    }

    /**
     * Overrides the base single-argument onClick, which would move the check mark without
     * animation; here the move is animated and gated by the activity's ready check, and the two
     * branches differ only in the cast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (filter instanceof ImageFilter) {
            // The container shares this listener, so its id is filtered out before ready is
            // consulted.
            if (id == R.id.filter_menu) {
                return;
            }

            // When ready returns false nothing happens: the check mark stays on the previous entry
            // and change is not called; otherwise the check mark moves before change runs.
            if (((ImageFilter) filter).ready(id)) {
                super.onClick(v, true);
                ((ImageFilter) filter).change(id);
            }
        } else if (filter instanceof ImageFilterOGL) {
            if (id == R.id.filter_menu) {
                return;
            }

            if (((ImageFilterOGL) filter).ready(id)) {
                super.onClick(v, true);
                ((ImageFilterOGL) filter).change(id);
            }
        }
    }

    /**
     * OpenGL有効フラグ
     */
    private boolean isUsingOpenGL() {
        // Reads the use_opengl flag from the private preferences file named pref; a missing key
        // yields false, so the non-OpenGL layout is the default.
        boolean isUsingOpenGL = filter.getSharedPreferences("pref", Activity.MODE_PRIVATE)
                .getBoolean("use_opengl", false);
        return isUsingOpenGL;
    }
}
