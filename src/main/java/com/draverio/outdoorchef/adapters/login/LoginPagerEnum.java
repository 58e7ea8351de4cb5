/*
 * Maps each login pager page, by ordinal, to its layout: sign-in first, then sign-up under the
 * name SIGNOUT.
 */
package com.draverio.outdoorchef.adapters.login;

import com.draverio.outdoorchef.R;

enum LoginPagerEnum {
    SIGNIN(R.layout.view_signin),
    SIGNOUT(R.layout.view_signup);

    private int mLayoutResId;

    LoginPagerEnum(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getmLayoutResId() {
        return mLayoutResId;
    }

}
