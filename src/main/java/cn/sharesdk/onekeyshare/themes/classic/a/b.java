/*
 * Scales the classic share layout to the screen, using width / 1280 as the factor and a fixed 70
 * from ah.
 */
package cn.sharesdk.onekeyshare.themes.classic.a;

import cn.sharesdk.onekeyshare.e;

import com.mob.tools.utils.R;

public class b extends cn.sharesdk.onekeyshare.themes.classic.d {
    public b(e params) {
        super(params);
    }

    @Override
    protected float ag() {
        // A 640-pixel-wide screen gives 0.5.
        int screenW = R.getScreenWidth(activity);
        return screenW / 1280f;
    }
    @Override
    protected int ah() {
        return 70;
    }

}
