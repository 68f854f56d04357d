/*
 * Controls a stamp control panel that up and down buttons dock to the top or bottom of its parent.
 * The class also shows or hides the panel together with those buttons. menuShowFlg, set through
 * onPushMenu, gates show and shade: while it is false both do nothing and showFlg keeps its last
 * value. The constructor calls show, so with menuShowFlg initially true the panel starts visible
 * with isTop false, showing only the up button.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

/**
 * EditStampのメニュー用クラス
 */
public class ImageStampMenu
implements View.OnClickListener, ImageMenu{
    private View cp;
    private View up,down;
    /**
     * isTop starts false, so the first up or down tap docks the panel to the top.
     */
    private boolean isTop;
    private boolean showFlg;
    private boolean menuShowFlg = true;

    public ImageStampMenu(Activity activity) {
        cp = activity.findViewById(R.id.controll_panel);
        cp.setOnClickListener(this);
        up = activity.findViewById(R.id.up);
        down = activity.findViewById(R.id.down);
        up.setOnClickListener(this);
        down.setOnClickListener(this);

        this.show();
    }

    /**
     * 非表示用のサブルーチン
     */
    @Override
    public void shade(){
        if (menuShowFlg == true) {
            cp.setVisibility(View.GONE);
            up.setVisibility(View.GONE);
            down.setVisibility(View.GONE);
            showFlg = false;
        }
    }

    /**
     * 表示用のサブルーチン
     */
    @Override
    public void show(){
        if (menuShowFlg == true) {
            cp.setVisibility(View.VISIBLE);
            if( isTop  ){
                up.setVisibility(View.GONE);
                down.setVisibility(View.VISIBLE);
            }
            else {
                up.setVisibility(View.VISIBLE);
                down.setVisibility(View.GONE);
            }
            showFlg = true;
        }
    }

    /**
     * クリックされたときのサブルーチン
     */
    @Override
    public void onClick(View v) {
        // The panel registers this listener too but matches no case, so tapping it changes
        // nothing.
        switch(v.getId()){
        case R.id.up:
        case R.id.down:
            RelativeLayout.LayoutParams cplp
            = (RelativeLayout.LayoutParams)cp.getLayoutParams();
            // Each tap toggles isTop and swaps which arrow is visible; -1 sets a parent-alignment
            // rule (RelativeLayout.TRUE) and 0 clears it, so exactly one of top or bottom docking
            // is active afterwards.
            if (isTop == true) {
                // cpを下に配置
                cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                down.setVisibility(View.GONE);
                up.setVisibility(View.VISIBLE);
                isTop = false;
            }
            else {
                cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                up.setVisibility(View.GONE);
                down.setVisibility(View.VISIBLE);
                isTop = true;
            }
            cp.requestLayout();
            break;
        }
    }

    /**
     * 表示状態ゲット用のサブルーチン
     * @return 表示状態のBoolean
     */
    @Override
    public boolean isShow(){

        return showFlg;
    }

    @Override
    public void onPushMenu(boolean flg) {
        menuShowFlg = flg;
    }
}
