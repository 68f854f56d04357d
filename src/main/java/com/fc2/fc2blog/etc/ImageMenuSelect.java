/*
 * Base for selection menus that place a shared check mark on whichever entry was tapped, by adding
 * alignment rules to the check mark's layout parameters. Subclasses must assign parent, check and
 * params before setVisible, onClick or isVisible are used, since this class itself only stores the
 * application context.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

/**
 * 画像編集モードの各セレクト画面の抽象クラス
 */
abstract public class ImageMenuSelect implements View.OnClickListener {
    protected View       parent;
    protected View       check;  // チェックマーク
    protected RelativeLayout.LayoutParams params;
    protected View[]     child;  // 子レイアウト
    private Context      context;

    /**
     * コンストラクタ
     * @param activity
     */
    public ImageMenuSelect( Activity activity ){
        context = activity.getApplicationContext();
    }

    /**
     * 親レイアウトの表示/非表示切換
     * @param show
     */
    public void setVisible( boolean show ){
        parent.setVisibility( ((show)? View.VISIBLE: View.GONE) );
    }

    @Override
    public void onClick(View v) {
        this.onClick( v, false );
    }

    /**
     * 選択要素オンクリック
     * @param v
     * @param anim
     */
    public void onClick(View v, boolean anim) {
        // チェック位置変更
        int id = v.getId();
        // ALIGN_LEFT and ALIGN_TOP anchor the check mark to the tapped view's top-left corner;
        // addRule replaces any earlier anchor for the same rule, so only the latest tap counts,
        // and requestLayout below applies it.
        params.addRule( RelativeLayout.ALIGN_LEFT, id );
        params.addRule( RelativeLayout.ALIGN_TOP, id );

        // アニメーションさせる
        if( anim ){
            check.setAnimation( AnimationUtils.loadAnimation(context,
                R.anim.alpha_in));
        }
        check.requestLayout();
    }

    public boolean isVisible(){
        return parent.getVisibility()==View.VISIBLE;
    }
}
