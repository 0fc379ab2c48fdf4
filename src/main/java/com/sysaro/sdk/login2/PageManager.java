/*
 * Swaps the pages of the login dialog inside the mask layout of com.sysaro.sdk.login.LoginManager
 * and shows its loading panel. showPage links the new page to the current one, swaps their views
 * through switchPage, and records the new page as loginView. It then hides the loading UI through
 * the login2 LoginManager and marks a transition that isBusy reports. showLoading and switchPage
 * quietly do nothing once the mask or panel is gone.
 */
package com.sysaro.sdk.login2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.sysaro.sdk.login.view.Page;

/**
 * Singleton that swaps the pages of the login dialog inside its maskLayout and shows the loading
 * panel over them. transitioning stays true from showPage until FocusRequestThread has run on the
 * new page's view.
 */
public class PageManager {
    private static PageManager instance;

    /**
     * Written by showPage and by FocusRequestThread, which is given this manager; isBusy is the
     * read side.
     */
    public volatile boolean transitioning = false;

    private PageManager() {
    }

    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when the page is already the current one or the dialog is gone. Otherwise the
     * current page becomes the parent of the new one, so going back returns to it.
     */
    public void showPage(Page page) {
        com.sysaro.sdk.login.LoginManager manager = com.sysaro.sdk.login.LoginManager.getInstance();
        Page current = manager.loginView;
        // Showing the current page again would make it its own parent, so it is skipped.
        if (page == null || page == current || manager.getMaskLayout() == null) {
            return;
        }
        page.setParent(current);
        // back is false and animate is true, but switchPage ignores both.
        switchPage(current == null ? null : current.getView(), page.getView(), false, true);
        manager.loginView = page;
        LoginManager.getInstance().hideLoadingUi();
        transitioning = true;
        // The posted request runs after the current main-thread work, once the view has been added
        // to the mask.
        page.getView().post(new FocusRequestThread(this, page));
    }

    /**
     * Shows the loading panel with msg over the current page. No-op once the dialog is gone.
     */
    public void showLoading(String msg) {
        com.sysaro.sdk.login.LoginManager manager = com.sysaro.sdk.login.LoginManager.getInstance();
        FrameLayout panel = manager.getPanelLayout();
        // serviceView holds the message text; without it the panel is not shown at all.
        if (panel == null || manager.serviceView == null) {
            return;
        }
        manager.serviceView.setMessage(msg);
        panel.setVisibility(View.VISIBLE);
    }

    public boolean isBusy() {
        return transitioning;
    }

    /**
     * Replaces oldView with newView in the mask; a null newView leaves the mask empty. No
     * animation is played, so back and animate change nothing.
     */
    public void switchPage(View oldView, View newView, boolean back, boolean animate) {
        FrameLayout mask = com.sysaro.sdk.login.LoginManager.getInstance().getMaskLayout();
        if (mask == null) {
            return;
        }
        if (oldView != null) {
            mask.removeView(oldView);
        }
        if (newView != null) {
            // A view can have only one parent, so a page view still attached elsewhere, such as
            // one shown before, is detached first; otherwise addView would throw
            // IllegalStateException.
            ViewParent parent = newView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newView);
            }
            mask.addView(newView);
        }
    }
}
