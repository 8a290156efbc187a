package com.cyrobex.track.response;

public class Colors {
    /**
     * Each colour section is created eagerly, so its getter returns non-null unless the setter is
     * passed null.
     */
    private MenuColor menu = new MenuColor();
    private HeaderColor header = new HeaderColor();
    private CommonColor common  = new CommonColor();

    public MenuColor getMenu() {
        return menu;
    }

    public void setMenu(MenuColor menu) {
        this.menu = menu;
    }

    public HeaderColor getHeader() {
        return header;
    }

    public void setHeader(HeaderColor header) {
        this.header = header;
    }

    public CommonColor getCommon() {
        return common;
    }

    public void setCommon(CommonColor common) {
        this.common = common;
    }
}
