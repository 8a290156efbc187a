/*
 * Holds one push message's fields and moves them between Android Intents and plain string maps.
 * One constructor reads an Intent's extras and the other reads a map of string values. Both use
 * the shared key constants, and the Intent constructor also fills defaults and parses numeric
 * text. The put methods then copy all or some of the fields into a target Intent or a new map. An
 * Intent filled by putValuesAnaltics or putValuesBroadcast can be fed back to the Intent
 * constructor to rebuild most fields, but style is not written and so does not survive.
 */
package com.taldator.commons;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class Push {

    /**
     * Keys shared by the constructors and the put methods, so a value written under a name here is
     * read back under that same name.
     */
    public static String ACTION = "mx-ra";
    public static String ACTION_BACK = "mx-bck";
    public static String ACTION_VALUE = "mx-rav";
    public static String ID = "mx-id";
    public static String MESSAGE = "mx-m";
    public static String MESSAGEL = "mx-m-l";
    public static String NUMBER = "mx-num";
    public static String PUSH_SOUND = "mx-sound";
    public static String TITLE = "mx-t";
    public static String IMAGE = "mx-im";
    public static String IMAGE_LARGE = "mx-im-l";
    public static String IMAGE_LARGE_BITMAP = "mx-im-lb";
    public static String STYLE = "mx-st";
    public static String IN_APP = "mx-ia";
    public static String IN_APP_BACK_COLOR = "mx-ia-bc";
    public static String IN_APP_BUTTON_BACK_COLOR = "mx-ia-btn";
    public static String IN_APP_BUTTON_CANCEL = "mx-ia-cancel";
    public static String IN_APP_BUTTON_GO = "mx-ia-go";
    public static String IN_APP_TEXT_COLOR = "mx-ia-tx";
    public static String ACTION_EXT = "mx-ext";
    public static String DETAIL_ID = "detailId";

    public static String PUSH_TYPE = "pushType";
    /**
     * Written only by putValuesBroadcast; the Intent constructor reads it with a default of true.
     */
    public static String INTERNNAL_OPEN = "internal-open";

    private String action;
    private String id;
    private String title;
    private String message;
    private String actionValue;
    private String ia;
    private String cancel;
    private String text;
    private String go;
    private String background;
    private String buttonBackground;
    private String imageL;
    private String messageL;
    private int style;
    private String image;
    /**
     * Boxed so it can be null. The Map constructor leaves it null when the value is missing or not
     * a number, while the Intent constructor always gets at least 0.
     */
    private Integer sound;
    private String actionExt;
    /**
     * Only the Intent constructor sets this, defaulting to true; a Push built from a map keeps
     * false unless setOpen is called.
     */
    private boolean open;
    private int number;
    private String detailId;
    private String pushType;

    public Push(Intent intent) {

        id = intent.getStringExtra(Push.ID);
        message = intent.getStringExtra(Push.MESSAGE);
        messageL = intent.getStringExtra(Push.MESSAGEL);
        // Covers a count stored as an int extra. If it was stored as text this returns 0, and the
        // string parse at the end of the constructor supplies the value.
        number = intent.getIntExtra(Push.NUMBER, 0);
        action = intent.getStringExtra(Push.ACTION);
        sound = intent.getIntExtra(Push.PUSH_SOUND, 0);
        title = intent.getStringExtra(Push.TITLE);
        image = intent.getStringExtra(Push.IMAGE);
        imageL = intent.getStringExtra(Push.IMAGE_LARGE);

        background = intent.getStringExtra(Push.IN_APP_BACK_COLOR);
        text = intent.getStringExtra(Push.IN_APP_TEXT_COLOR);
        buttonBackground = intent.getStringExtra(Push.IN_APP_BUTTON_BACK_COLOR);
        go = intent.getStringExtra(Push.IN_APP_BUTTON_GO);
        cancel = intent.getStringExtra(Push.IN_APP_BUTTON_CANCEL);
        ia = intent.getStringExtra(Push.IN_APP);

        actionValue = intent.getStringExtra(Push.ACTION_VALUE);
        actionExt = intent.getStringExtra(Push.ACTION_EXT);
        detailId = intent.getStringExtra(DETAIL_ID);
        pushType = intent.getStringExtra(PUSH_TYPE);

        // Absent extra means open, so callers must write false explicitly to suppress it.
        open = intent.getBooleanExtra(INTERNNAL_OPEN, true);

        try {
            // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
            // text, so a missing or bad style leaves it at 0.
            style = Integer.parseInt(intent.getStringExtra(Push.STYLE));
        } catch (NumberFormatException e) {

        }
        try {
            // Replaces the int read only when NUMBER holds numeric text: "5" gives 5. When the
            // extra is an int, getStringExtra yields null, the parse throws, and the earlier value
            // is kept.
            number = Integer.parseInt(intent.getStringExtra(Push.NUMBER));
        } catch (NumberFormatException e) {
        }


    }

    /**
     * Every value arrives as text, so the three numeric fields are parsed. For example NUMBER "3"
     * gives 3, while "abc" or a missing key leaves number and style at 0 and sound at null.
     */
    public Push(Map<String, String> data) {
        id = data.get(ID);
        message = data.get(MESSAGE);
        messageL = data.get(MESSAGEL);
        action = data.get(ACTION);
        title = data.get(TITLE);
        image = data.get(IMAGE);

        pushType = data.get(PUSH_TYPE);
        detailId = data.get(DETAIL_ID);
        imageL = data.get(IMAGE_LARGE);
        background = data.get(IN_APP_BACK_COLOR);
        text = data.get(IN_APP_TEXT_COLOR);
        buttonBackground = data.get(IN_APP_BUTTON_BACK_COLOR);
        go = data.get(IN_APP_BUTTON_GO);
        cancel = data.get(IN_APP_BUTTON_CANCEL);
        ia = data.get(IN_APP);
        actionValue = data.get(ACTION_VALUE);
        actionExt = data.get(ACTION_EXT);
        try {
            number = Integer.parseInt(data.get(NUMBER));
        } catch (NumberFormatException e) {
        }

        try {
            style = Integer.parseInt(data.get(Push.STYLE));
        } catch (NumberFormatException e) {

        }
        try {
            sound = Integer.parseInt(data.get(PUSH_SOUND));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Copies every field except style and the open flag. Number goes out as an int extra, which
     * the Intent constructor picks up through getIntExtra.
     */
    public void putValuesAnaltics(Intent intent) {
        intent.putExtra(Push.ID, id);
        intent.putExtra(Push.ACTION, action);
        intent.putExtra(Push.NUMBER, number);
        intent.putExtra(Push.PUSH_SOUND, sound);
        intent.putExtra(Push.TITLE, title);
        intent.putExtra(Push.MESSAGE, message);
        intent.putExtra(Push.MESSAGEL, messageL);
        intent.putExtra(Push.IMAGE, image);
        intent.putExtra(Push.IMAGE_LARGE, imageL);
        intent.putExtra(Push.IN_APP_BACK_COLOR, background);
        intent.putExtra(Push.IN_APP_TEXT_COLOR, text);
        intent.putExtra(Push.IN_APP_BUTTON_BACK_COLOR, buttonBackground);
        intent.putExtra(Push.IN_APP_BUTTON_GO, go);
        intent.putExtra(Push.IN_APP_BUTTON_CANCEL, cancel);
        intent.putExtra(Push.IN_APP, ia);
        intent.putExtra(Push.ACTION_VALUE, actionValue);
        intent.putExtra(Push.ACTION_EXT, actionExt);
        intent.putExtra(DETAIL_ID, detailId);
        intent.putExtra(PUSH_TYPE, pushType);
    }

    /**
     * Writes only the extras needed to act on the message after it is tapped, plus the back flag
     * the caller decides.
     */
    public void putValuesExtra(Intent intent, boolean back) {
        intent.putExtra(Push.ACTION_EXT, actionExt);
        intent.putExtra(Push.ACTION_BACK, back);
        intent.putExtra(DETAIL_ID, detailId);
        intent.putExtra(PUSH_TYPE, pushType);
        intent.putExtra(PUSH_SOUND, sound);
    }

    /**
     * Map form of putValuesExtra without sound; the back flag becomes the text "true" or "false",
     * and absent fields are stored as null values.
     */
    public Map<String, String> putValuesExtraInApp(boolean back) {
        Map<String, String> map = new HashMap<>();
        map.put(Push.ACTION_EXT, actionExt);
        map.put(Push.ACTION_BACK, String.valueOf(back));
        map.put(DETAIL_ID, detailId);
        map.put(PUSH_TYPE, pushType);
        return map;
    }

    /**
     * Starts from the full analytics set, then adds the open flag and, when one is given, the
     * decoded large image as a Bitmap extra.
     */
    public void putValuesBroadcast(Intent intent, Bitmap image, boolean open) {
        putValuesAnaltics(intent);
        intent.putExtra(INTERNNAL_OPEN, open);
        intent.putExtra(DETAIL_ID, detailId);
        intent.putExtra(PUSH_TYPE, pushType);
        intent.putExtra(PUSH_SOUND, sound);
        // The Bitmap goes in only when non-null, so receivers must treat a missing
        // IMAGE_LARGE_BITMAP extra as no image.
        if (image != null)
            intent.putExtra(Push.IMAGE_LARGE_BITMAP, image);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageL() {
        return imageL;
    }

    public void setImageL(String imageL) {
        this.imageL = imageL;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getMessageL() {
        return messageL;
    }

    public void setMessageL(String messageL) {
        this.messageL = messageL;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGo() {
        return go;
    }

    public void setGo(String go) {
        this.go = go;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getButtonBackground() {
        return buttonBackground;
    }

    public void setButtonBackground(String buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    public String getIa() {
        return ia;
    }

    public void setIa(String ia) {
        this.ia = ia;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Returns the count from NUMBER, 0 when it was absent or could not be parsed.
     */
    public int getN() {
        return number;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * May be null for a Push built from a map, so callers that unbox it need a null check.
     */
    public Integer getSound() {
        return sound;
    }
}
