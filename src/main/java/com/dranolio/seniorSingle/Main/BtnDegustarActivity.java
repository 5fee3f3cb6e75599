package com.dranolio.seniorSingle.Main;

import com.dranolio.seniorSingle.R;

/**
 * Shown after the dislike button: the passed person's photo, then back to the deck.
 */
public class BtnDegustarActivity extends BtnGustarActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_btn_degustar;
    }
}
