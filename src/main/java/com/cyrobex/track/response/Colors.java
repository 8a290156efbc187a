/*
 * Groups the app's colour scheme into menu, header and common parts, each created empty so the
 * getters are non-null until a setter passes null. Colours are plain Strings with no parsing or
 * checking, so whatever format the source provides is passed on unchanged. HeaderColor and
 * CommonColor have only getters, so no shown method assigns their values.
 */
package com.cyrobex.track.response;

public class Colors {
    /**
     * menu, header and common start as new instances; the setters can replace them with any value,
     * null included.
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

    /**
     * Colours of the screen headers: bg and slider are the two theme colours, title the header text.
     */
    public static class HeaderColor {
        private String bg;
        private String slider;
        private String title;

        public String getBg() {
            return bg;
        }

        public String getSlider() {
            return slider;
        }

        public String getTitle() {
            return title;
        }
    }

    /** Colours shared by every screen: background, buttons, status bar, error and warning bars. */
    public static class CommonColor {
        /**
         * Ten independent String fields; none is derived from another, so a value set for primary,
         * for example, does not change buttonbck or statusBar.
         */
        private String background;
        private String buttonText;
        private String buttonbck;
        private String errorBg;
        private String errorText;
        private String primary;
        private String secondary;
        private String statusBar;
        private String warBg;
        private String warText;

        public String getBackground() {
            return background;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getButtonbck() {
            return buttonbck;
        }

        public String getErrorBg() {
            return errorBg;
        }

        public String getErrorText() {
            return errorText;
        }

        public String getPrimary() {
            return primary;
        }

        public String getSecondary() {
            return secondary;
        }

        public String getStatusBar() {
            return statusBar;
        }

        public String getWarBg() {
            return warBg;
        }

        public String getWarText() {
            return warText;
        }
    }
}
