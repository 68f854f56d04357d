/*
 * Drives the line-drawing control panel over an image: a mode button opens a bubble with color,
 * pen and edge choices, and these lead to pen color, pen width or edge color and width pickers.
 * Visibility is kept in boolean flags. Each click calls shade(), which hides everything and
 * records what was open. The switch in onClick then changes the flags, and show() makes visible
 * only what the flags allow. resetPen reads the four pickers and builds the Pen that getPen
 * returns.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.data.Pen;

/**
 * 画像を線で描くときの、メニューを表す
 * */
public class ImageDrawMenu implements View.OnClickListener , ImageMenu {
    // config
    private boolean menuShowFlg = true;

    // state
    private boolean containerVisible;
    private boolean edgeMenuVisible;
    /**
     * Starts true, so the first show() opens the pen color picker. Unlike the other flags, shade()
     * never overwrites this one or penWidthVisible; only onClick changes them.
     */
    private boolean penColorVisible = true;
    private boolean penWidthVisible;
    private boolean clrContainerVisible;
    private boolean edgeContainerVisible;
    /**
     * True after up/down has aligned the panel to the parent's top. It decides which horn is shown
     * and where the bubbles sit.
     */
    private boolean isTop;
    /**
     * Set by show() and cleared by shade(), but only while menuShowFlg is true.
     */
    private boolean showFlg;

    // 操作モードによって変更されるもの
    private Pen pen;

    // top-- ------------------------------------------------------------------------
    private View cp;// コントロールパネル全体
    private View up;// 上に移動
    private View down;// 下に移動
    private ImageButton mode;// 線描画モード
    private View ok;// 適用させる
    private View undo;// 一つ前の操作に戻るボタン

    // top--
    // バルーン
    private View modeBubble;
    private View modeHorn;
    private View modeHornTop;
    private View color;// 線の色を変える
    private View pencil;// 線の太さを変える
    private View edge;//縁取りメニュー

    // bottom --
    private View edgeMenu;
    private View edgeClrBtn;
    private View edgeWdtBtn;
    private ImageDrawMenuSelectEdgeColor edgeColor;
    private ImageDrawMenuSelectEdgeWidth edgeWidth;

    // 線の色を変えるメニュー
    private ImageDrawMenuSelectColor penColor;

    // 線の太さを変えるメニュー
    private ImageDrawMenuSelectWidth penWidth;

    /**
     * The activity's current layout must contain every view id looked up here. The controls get
     * this class as click listener.
     */
    public ImageDrawMenu(Activity act) {

        cp = act.findViewById(R.id.controll_panel);
        cp.setOnClickListener(this);
        up = act.findViewById(R.id.up);
        down = act.findViewById(R.id.down);
        up.setOnClickListener(this);
        down.setOnClickListener(this);
        mode = (ImageButton) act.findViewById(R.id.mode);
        ok = act.findViewById(R.id.ok);
        undo = act.findViewById(R.id.undo);
        mode.setOnClickListener(this);
        modeBubble = act.findViewById(R.id.mode_bbl_image);
        modeHorn = act.findViewById(R.id.mode_horn);
        modeHornTop = act.findViewById(R.id.mode_horn_top);
        color = act.findViewById(R.id.mode_color);
        pencil = act.findViewById(R.id.mode_pen);
        edge = act.findViewById(R.id.mode_edge);
        modeBubble.setOnClickListener(this);
        color.setOnClickListener(this);
        pencil.setOnClickListener(this);
        edge.setOnClickListener(this);

        // 縁取りの色と太さのメニュー、線の色は別に用意する
        edgeMenu = act.findViewById(R.id.mode_edge_back);
        edgeClrBtn = act.findViewById(R.id.edge_color);
        edgeWdtBtn = act.findViewById(R.id.edge_width);
        edgeClrBtn.setOnClickListener(this);
        edgeWdtBtn.setOnClickListener(this);
        // edgeWidth is built first because edgeColor's constructor takes it.
        edgeWidth = new ImageDrawMenuSelectEdgeWidth(act);
        edgeColor = new ImageDrawMenuSelectEdgeColor(act, edgeWidth);
        // ---------------------------------------------------------------
        // 線の色を変えるメニュー
        penColor = new ImageDrawMenuSelectColor(act);

        // 線の太さを変えるメニュー
        penWidth = new ImageDrawMenuSelectWidth(act);
        // At start every flag is false except penColorVisible, so this shows the top bar and the
        // pen color picker.
        show();
    }

    /**
     * Does nothing while menuShowFlg is false, so the menu keeps its current state.
     */
    public void shade() {
        if (menuShowFlg) {
            cp.setVisibility(View.GONE);
            up.setVisibility(View.GONE);
            down.setVisibility(View.GONE);
            mode.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
            undo.setVisibility(View.GONE);

            // Visibility is read before the views are hidden, so show() can restore the bubble,
            // the edge menu and its two pickers as they were.
            containerVisible = (modeBubble.getVisibility() == View.VISIBLE);
            modeBubble.setVisibility(View.GONE);
            modeHorn.setVisibility(View.GONE);
            modeHornTop.setVisibility(View.GONE);
            color.setVisibility(View.GONE);
            pencil.setVisibility(View.GONE);
            edge.setVisibility(View.GONE);

            edgeMenuVisible = (edgeMenu.getVisibility() == View.VISIBLE);
            edgeMenu.setVisibility(View.GONE);
            edgeClrBtn.setVisibility(View.GONE);
            edgeWdtBtn.setVisibility(View.GONE);
            // Both edge picker states are captured here, and onClick's up/down case then passes
            // them to updown.
            clrContainerVisible = edgeColor.isVisible();
            edgeColor.shade();
            edgeContainerVisible = edgeWidth.isVisible();
            edgeWidth.shade();

            // The pen pickers are hidden but their flags are kept, so show() reopens them.
            penColor.setVisible(false);
            penWidth.setVisible(false);

            showFlg = false;
        }
    }

    /**
     * The top bar always reappears. Each sub-menu reappears only if its flag is set, and the horn
     * that matches isTop is chosen.
     */
    public void show() {
        if (menuShowFlg) {
            cp.setVisibility(View.VISIBLE);
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.VISIBLE);
            mode.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
            undo.setVisibility(View.VISIBLE);

            if (containerVisible) {
                modeBubble.setVisibility(View.VISIBLE);
                if (isTop)
                    modeHornTop.setVisibility(View.VISIBLE);
                else
                    modeHorn.setVisibility(View.VISIBLE);
                color.setVisibility(View.VISIBLE);
                pencil.setVisibility(View.VISIBLE);
                edge.setVisibility(View.VISIBLE);
            }
            if (edgeMenuVisible) {
                edgeMenu.setVisibility(View.VISIBLE);
                edgeClrBtn.setVisibility(View.VISIBLE);
                edgeWdtBtn.setVisibility(View.VISIBLE);
                // A picker whose flag is false is shaded explicitly, so closing one edge picker by
                // toggling hides it even though the edge menu stays.
                if (clrContainerVisible)
                    edgeColor.setVisible(isTop, true);
                else
                    edgeColor.shade();
                if (edgeContainerVisible)
                    edgeWidth.setVisible(isTop, true);
                else
                    edgeWidth.shade();
            }
            if (penColorVisible) {
                penColor.setVisible(true);
            }
            if (penWidthVisible) {
                penWidth.setVisible(true);
            }
            showFlg = true;
        }
    }

    public boolean isShow() {
        return showFlg;
    }

    /**
     * Order matters: shade() first captures current visibility into the flags, the switch edits
     * them, and show() applies the result. The up/down case also relies on the freshly captured
     * edge picker flags.
     */
    @Override
    public void onClick(View v) {
        shade();
        switch (v.getId()) {
            // Tapping the panel background just shades and reshows, with the state unchanged.
            case R.id.controll_panel:
                break;
            case R.id.up:
            case R.id.down:
                RelativeLayout.LayoutParams cplp = (RelativeLayout.LayoutParams) cp.getLayoutParams();
                RelativeLayout.LayoutParams mblp = (RelativeLayout.LayoutParams) modeBubble
                        .getLayoutParams();

                // The edge pickers get the pre-toggle isTop and their own captured visibility, and
                // re-anchor their bubbles for the new side.
                edgeColor.updown(isTop, clrContainerVisible);
                edgeWidth.updown(isTop, edgeContainerVisible);
                // In addRule, -1 is RelativeLayout.TRUE and 0 removes the rule. From the top, the
                // panel moves to the parent's bottom and the bubble goes above mode_horn. From the
                // bottom, the panel moves to the top and the bubble goes below mode_horn_top.
                if (isTop) {
                    isTop = false;
                    cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    mblp.addRule(RelativeLayout.ABOVE, R.id.mode_horn);
                    mblp.addRule(RelativeLayout.BELOW, 0);
                } else {
                    isTop = true;
                    cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    mblp.addRule(RelativeLayout.ABOVE, 0);
                    mblp.addRule(RelativeLayout.BELOW, R.id.mode_horn_top);
                }
                cp.requestLayout();
                modeBubble.requestLayout();
                break;
            // Toggles the mode bubble and closes both edge pickers. The edge menu and pen pickers
            // keep their flags.
            case R.id.mode:
                // bubble visible
                containerVisible = !containerVisible;
                clrContainerVisible = false;
                edgeContainerVisible = false;
                break;
            // Opening an edge picker closes the mode bubble, the other edge picker and both pen
            // pickers. Tapping the same picker again closes it but leaves the edge menu open.
            case R.id.edge_color:
                containerVisible = false;
                edgeMenuVisible = true;
                clrContainerVisible = !clrContainerVisible;
                edgeContainerVisible = false;
                penColorVisible = false;
                penWidthVisible = false;
                break;
            case R.id.edge_width:
                containerVisible = false;
                edgeMenuVisible = true;
                clrContainerVisible = false;
                edgeContainerVisible = !edgeContainerVisible;
                penColorVisible = false;
                penWidthVisible = false;
                break;
            // Each mode choice swaps the mode button icon, closes the bubble and opens just one
            // menu: the pen color picker, the pen width picker, or (for mode_edge) the edge menu
            // with neither of its pickers open.
            case R.id.mode_color:
                // bubble invisible
                mode.setImageResource(R.drawable.edit_menu_color_icon);
                containerVisible = false;
                edgeMenuVisible = false;
                clrContainerVisible = false;
                edgeContainerVisible = false;
                penColorVisible = true;
                penWidthVisible = false;
                break;
            case R.id.mode_pen:
                // bubble invisible
                mode.setImageResource(R.drawable.edit_menu_pen_icon);
                containerVisible = false;
                edgeMenuVisible = false;
                clrContainerVisible = false;
                edgeContainerVisible = false;
                penColorVisible = false;
                penWidthVisible = true;
                break;
            case R.id.mode_edge:
                mode.setImageResource(R.drawable.edit_menu_edge_icon);
                containerVisible = false;
                edgeMenuVisible = true;
                clrContainerVisible = false;
                edgeContainerVisible = false;
                penColorVisible = false;
                penWidthVisible = false;
                break;
            default:
                break;
        }
        show();
    }

    /**
     * Penを作り直す
     */
    public void resetPen(Resources resources) {
        // pc and ec are color resource ids, resolved to colors through resources. The widths are
        // used directly as stroke widths.
        int pw = penWidth.getWidth();
        int ew = edgeWidth.getWidth();
        int pc = penColor.getColor();
        int ec = edgeColor.getColor();

        pen = new Pen();
        // pencil設定
        Paint pencil = new Paint();
        pencil.setAntiAlias(true);
        pencil.setDither(true);

        // 色指定を変更
        pencil.setColor(resources.getColor(pc));

        pencil.setStyle(Paint.Style.STROKE);
        pencil.setStrokeJoin(Paint.Join.ROUND);
        pencil.setStrokeCap(Paint.Cap.ROUND);
        pencil.setStrokeWidth(pw);
        pen.setPencil(pencil);

        // edge設定
        if (ew > 0) {
            // Only a positive edge width adds an edge Paint; otherwise this method sets only the
            // pencil.
            Paint edge = new Paint();
            edge.setAntiAlias(true);
            edge.setDither(true);

            // 色指定を変更
            edge.setColor(resources.getColor(ec));

            edge.setStyle(Paint.Style.STROKE);
            edge.setStrokeJoin(Paint.Join.ROUND);
            edge.setStrokeCap(Paint.Cap.ROUND);
            // The edge stroke is wider than the pencil by the edge width on each side. For
            // example, pw 10 and ew 3 give 3 * 2 + 10 = 16.
            edge.setStrokeWidth(ew * 2 + pw);
            pen.setEdge(edge);
        }
    }

    /**
     * Null until resetPen has been called once.
     */
    public Pen getPen() {
        return pen;
    }

    /**
     * When false, shade() and show() become no-ops. onClick still updates the flags and swaps the
     * mode icon.
     */
    @Override
    public void onPushMenu(boolean _menuShowFlg) {
        menuShowFlg = _menuShowFlg;
    }
}
