/*
 * Lets the user pick an RGB color, either from a grid of preset swatches or with three channel
 * seek bars, and returns it to the caller. Picking a swatch moves the bars to its channel values,
 * and moving a bar recomputes the color from all three bars. Both paths update a hex text field
 * and tint its compound drawables as a preview. The done button packs the bars' values into a
 * 24-bit int and finishes with RESULT_OK; leaving any other way reports RESULT_CANCELED.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerActivity extends SherlockFragmentActivity implements
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

    /**
     * Extra key for the picked color, sent as an int that holds only the red, green and blue bits.
     */
    public static final String EXTRA_PICKED_COLOR = "pick_color";

    private SeekBar mRedBar;

    private SeekBar mGreenBar;

    private SeekBar mBlueBar;

    private EditText mHexColorField;

    /**
     * Filled once by createColors before the adapter reads it; grid positions index straight into
     * this list.
     */
    private List<Integer> mPresetColors = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so that leaving without pressing the done button reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.dialog_color_picker);
        createColors();

        PresetAdapter adapter = new PresetAdapter();
        final GridView colorGridView =
                (GridView) findViewById(R.id.grid_preset_color);

        colorGridView.setAdapter(adapter);
        colorGridView.setOnItemClickListener(this);

        Resources resources = getResources();
        mRedBar = (SeekBar) findViewById(R.id.seek_red);
        mRedBar.setProgressDrawable(resources
               .getDrawable(R.drawable.progress_horizontal));
        // Each bar's track is tinted with its own channel color by multiplying.
        mRedBar.getProgressDrawable().setColorFilter(0xffff0000,
                PorterDuff.Mode.MULTIPLY);
        mRedBar.setOnSeekBarChangeListener(this);

        mGreenBar = (SeekBar) findViewById(R.id.seek_green);
        mGreenBar.setOnSeekBarChangeListener(this);
        mGreenBar.setProgressDrawable(resources
               .getDrawable(R.drawable.progress_horizontal));
        mGreenBar.getProgressDrawable().setColorFilter(0xff00ff00,
                PorterDuff.Mode.MULTIPLY);

        mBlueBar = (SeekBar) findViewById(R.id.seek_blue);
        mBlueBar.setOnSeekBarChangeListener(this);
        mBlueBar.setProgressDrawable(resources
                .getDrawable(R.drawable.progress_horizontal));
        mBlueBar.getProgressDrawable().setColorFilter(0xff0000ff,
                PorterDuff.Mode.MULTIPLY);

        mHexColorField = (EditText) findViewById(R.id.field_color_code);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags recompute the color. setProgress calls made after a swatch click arrive
        // with fromUser false, so they do not feed back.
        if (fromUser) {
            notifyColorChangeFromSeekbar();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int color = mPresetColors.get(position);
        notifyColorChangeFromGridView(color);
    }

    private void notifyColorChangeFromGridView(int color) {
        // Unpacks the channels; for example, 0xff3399cc gives red 0x33, green 0x99 and blue 0xcc,
        // and the alpha byte is dropped.
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = (color >> 0) & 0xff;

        mRedBar.setProgress(red);
        mGreenBar.setProgress(green);
        mBlueBar.setProgress(blue);

        showHexColor(color);
        showPreview(color);
    }

    private void notifyColorChangeFromSeekbar() {
        int color = getColorRgb();
        showHexColor(color);
        showPreview(color);
    }

    private int getColorRgb() {
        int red = mRedBar.getProgress();
        int blue = mBlueBar.getProgress();
        int green = mGreenBar.getProgress();
        // Color.rgb yields an opaque color, so the alpha here is always 0xff.
        int color = Color.rgb(red, green, blue);

        return color;
    }

    private void showHexColor(int color) {
        // Masks off the alpha and prints six lowercase hex digits; for example, rgb(255,128,0)
        // gives #ff8000.
        String hexString = String.format("#%06x", color & 0x00ffffff);
        mHexColorField.setText(hexString);
    }

    private void showPreview(int color) {
        // Tints each non-null compound drawable of the hex field with the color, as a preview.
        Drawable[] drawables = mHexColorField.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private void createColors() {
        final int max = 5;
        final int base = 255;
        // offset is 51, so five steps of 0x333333 take black 0xff000000 to white 0xffffffff. This
        // gives six greys and leaves the alpha unchanged.
        final int offset = 255 / max;

        // モノトーンを表す6色
        int color = 0xff000000;
        for (int i = 0; i <= max; i++) {
            mPresetColors.add(color);
            color += (offset << 16) | (offset << 8) | offset;
        }

        // 原色6色
        mPresetColors.add(0xffff0000);
        mPresetColors.add(0xff00ff00);
        mPresetColors.add(0xff0000ff);
        mPresetColors.add(0xffffff00);
        mPresetColors.add(0xff00ffff);
        mPresetColors.add(0xffff00ff);

        // 216色
        int r = 0, g = 0, b = 0;
        // The counters are declared outside the loops, so g and b are reset by hand. Each channel
        // takes the values 0, 51, 102, 153, 204 and 255, with red outermost and green innermost,
        // which adds 6x6x6 = 216 colors after the 12 above.
        for (; r <= max; r++) {
            int red = (r * base) / max;
            for (; b <= max; b++) {
                int blue = (b * base) / max;
                for (; g <= max; g++) {
                    int green = (g * base) / max;
                    int rgb = Color.rgb(red, green, blue);
                    mPresetColors.add(rgb);
                }
                g = 0;
            }
            b = 0;
            g = 0;
        }
    }

    private void sendResult() {
        // Drops the alpha, so the caller gets 0xRRGGBB.
        int result = getColorRgb() & 0x00ffffff;
        Intent data = new Intent();
        data.putExtra(EXTRA_PICKED_COLOR, result);
        setResult(RESULT_OK, data);
        finish();
    }

    static class ViewHolder {
        ImageView mImageView;
    }

    class PresetAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public PresetAdapter() {
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mPresetColors.size();
        }

        @Override
        public Object getItem(int position) {
            return mPresetColors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.color_sample_image, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) view
                        .findViewById(R.id.image_sample_color);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            int color = mPresetColors.get(position).intValue();
            // mutate gives this row's drawable its own state, so tinting it does not change the
            // other swatches that use the same resource.
            holder.mImageView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            return view;
        }

    }


}
