/*
 * A summary display block with color, border and query strings, four int margins and a list of
 * inner Text entries that starts empty. Each Text carries a size, a bold flag, an alignment, a
 * color, a value and the li and ri strings.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Summary {

    private String color;
    private String border;
    private String query;
    /**
     * The four margins are plain ints and read 0 until a value is assigned.
     */
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;
    private List<Text> texts = new ArrayList<>();

    public String getBorder() {
        return border;
    }

    public String getQuery() {
        return query;
    }

    public String getColor() {
        return color;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public List<Text> getTexts() {
        return texts;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Text is a non-static inner class, so each instance is bound to an enclosing Summary and can
     * only be created through one.
     */
    public class Text {
        private String li;
        private int size;
        private boolean bold;
        /**
         * alignment is an int, and nothing in this class maps it to named values.
         */
        private int alignment;
        private String color;
        private String value;
        private String ri;

        public int getAlignment() {
            return alignment;
        }

        public String getLi() {
            return li;
        }

        public String getRi() {
            return ri;
        }

        public String getColor() {
            return color;
        }

        public String getValue() {
            return value;
        }

        public int getSize() {
            return size;
        }

        public boolean isBold() {
            return bold;
        }
    }

    public int getRightMargin() {
        return rightMargin;
    }
}
