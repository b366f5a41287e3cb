// Stands in for material's BottomAppBar with the members that bottombar/anim uses, which the real
// class does not have: its running fab (S) and menu (T) animations, and the step that re-places the
// bar's menu once an animation has ended (a). material's own bottomappbar classes are left out.
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class BottomAppBar extends Toolbar {

    /**
     * The running animation of the bar's fab, or null
     */
    public Animator S;

    /**
     * The running animation of the bar's menu, or null
     */
    public Animator T;

    public BottomAppBar(Context context) {
        super(context);
    }

    /**
     * Re-places the bar's menu: moves it to the given horizontal translation, and shows it or
     * leaves it hidden.
     */
    public static void a(BottomAppBar bar, ActionMenuView menu, int translation, boolean show) {
        menu.setTranslationX(translation);
        menu.setAlpha(show ? 1f : 0f);
    }
}
