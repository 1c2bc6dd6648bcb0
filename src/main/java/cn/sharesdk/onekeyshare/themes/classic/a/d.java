/*
 * Landscape variant of the classic share screen: it requests landscape orientation before the base
 * onCreate and supplies c as its grid.
 */
package cn.sharesdk.onekeyshare.themes.classic.a;

import cn.sharesdk.onekeyshare.e;
import cn.sharesdk.onekeyshare.themes.classic.f;
import cn.sharesdk.onekeyshare.themes.classic.g;

import java.util.ArrayList;

/**
 * Description:横屏分享界面
 */
public class d extends f {
    public d(e shareParams) {
        super(shareParams);
    }

    @Override
    public void onCreate() {
        requestLandscapeOrientation();//在创建视图前请求横向
        super.onCreate();
    }

    @Override
    protected g d(ArrayList<Object> arrayList) {
        // Returns the c grid so items use the landscape sizing.
        return new c(this,arrayList);
    }
}
