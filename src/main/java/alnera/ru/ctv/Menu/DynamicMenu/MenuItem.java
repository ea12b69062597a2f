/*
 * Holds the layout settings for one dynamic menu entry. Width and height are fixed when the object
 * is created; gravity, image resource, visibility and focusability can be changed later through
 * setters.
 */
package alnera.ru.ctv.Menu.DynamicMenu;

import android.view.Gravity;

public final class MenuItem {
    private final int layout_width;
    private final int layout_height;
    private int layout_gravity;
    private int src_res_id;
    private int visibility;
    private boolean focusable;

    /**
     * Defaults are CENTER gravity and focusable true. Visibility stays 0, which equals
     * View.VISIBLE.
     */
    public MenuItem(int layout_width, int layout_height, int src_res_id) {
        this.layout_width  = layout_width;
        this.layout_height = layout_height;
        this.src_res_id    = src_res_id;
        this.layout_gravity = Gravity.CENTER;
        this.focusable = true;
    }

    /**
     * Runs the three-argument constructor first, so its defaults apply, and then replaces only the
     * visibility.
     */
    public MenuItem(int layout_width, int layout_height, int src_res_id, int visibility) {
        this(layout_width, layout_height, src_res_id);
        this.visibility = visibility;
    }

    public boolean getFocusable() {
        return focusable;
    }

    public int getLayout_gravity() {
        return layout_gravity;
    }

    public int getLayout_height() {
        return layout_height;
    }

    public int getLayout_width() {
        return layout_width;
    }

    public int getSrc_res_id() {
        return src_res_id;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setLayout_gravity(int layout_gravity) {
        this.layout_gravity = layout_gravity;
    }

    public void setSrc_res_id(int src_res_id) {
        this.src_res_id = src_res_id;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
