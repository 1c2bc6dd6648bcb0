/*
 * Lays out share platform items as a grid for the landscape screen: b derives the per-row count
 * and pixel sizes from the screen width scaled against 1280, and e splits the item list into rows
 * of ds items.
 */
package cn.sharesdk.onekeyshare.themes.classic.a;

import android.content.Context;

import cn.sharesdk.onekeyshare.themes.classic.f;
import cn.sharesdk.onekeyshare.themes.classic.g;

import com.mob.tools.utils.R;

import java.util.ArrayList;

public class c extends g {
    public c(f ui, ArrayList<Object> arrayList) {
        super(ui, arrayList);
    }

    /**
     * On a 1280-pixel screen scale is 1, giving 8 per row, du 1, dv 76, padding 20, dp 52, dr =
     * 1277 / 7 = 182 and dq 183.
     */
    @Override
    protected void b(Context context, ArrayList<Object> arrayList_) {
        int nScreenWidth = R.getScreenWidth(context);
        float scale = nScreenWidth / 1280.0f;
        ds = nScreenWidth / ((int) (160.0f * scale));//每行ds个
        du = (int) (1f * scale);
        du = du < 1 ? 1 : du;
        dv = (int)(76f * scale);
        paddingTop = (int)(20f * scale);
        dp = (int)(52f * scale);
        dr = (int)((nScreenWidth - du * 3)
                / (ds - 1));
        dq = dr + du;
    }

    //按每行ds个分配到二维数组
    @Override
    protected void e(ArrayList<Object> arrayList) {
        // Fewer than ds items still yield one row ds wide, e.g. 5 items with ds 8 give one row
        // with 3 null slots, and zero items give a row of length 0. Otherwise the row count rounds
        // up: 10 items make 2 rows of 8.
        int platformCount = arrayList.size();
        if (platformCount < ds) {
            int countWithoutRest = platformCount / ds;
            dm = new Object[1][countWithoutRest
                    * ds
                    + (platformCount % ds == 0 ? 0 : ds)];
        }
        else {
            int countWithoutRest = platformCount / ds;
            dm = new Object[countWithoutRest
                    + (platformCount % ds == 0 ? 0 : 1)][ds];
        }
        // Item i lands at row i / ds, column i % ds; item 9 with ds 8 goes to [1][1].
        for (int i = 0; i < platformCount; i++) {
            dm[i / ds][i - (i / ds) * ds] = arrayList
                    .get(i);
        }
    }
}
