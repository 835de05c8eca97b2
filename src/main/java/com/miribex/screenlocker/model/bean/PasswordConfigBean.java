/*
 * Holds a layout description parsed from JSON with fastjson: a reference screen size, a gravity
 * string, four margins, a width and height, a root path, a location type and a list of item
 * entries. Each ItemsBean entry repeats the screen-size, margin and size fields for itself and
 * adds three string fields, a hint, a number and a show-hint flag. getStyleConfigByJson is the
 * entry point, and the public setters give fastjson a way to fill fields from matching JSON keys.
 * Nothing here validates, scales or cross-checks the values, so readers of the bean get exactly
 * what the JSON held, with Java defaults for absent keys.
 */
package com.miribex.screenlocker.model.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

import org.cyvirix.lib.resource.WBRes;

/**
 * Serializable so a parsed config can be passed around whole; every object reachable from it,
 * including the Items list entries, must also be serializable for that to work.
 */
public class PasswordConfigBean implements Serializable {

    private long Id;
    private String Name;
    private String Gravity;
    /**
     * Stored next to the margins and size, but no code in this class relates those values to this
     * screen size, so any scaling is left to whoever reads the bean.
     */
    private int ScreenWidth;
    private int ScreenHeight;
    private int MarginTop;
    private int MarginRight;
    private int MarginLeft;
    private int MarginBottom;
    private WBRes.LocationType type;
    private int Width;
    private int Height;
    private String RootPath;
    /**
     * Stays null when the JSON has no items key, so callers iterating it must check for null
     * first.
     */
    private ArrayList<ItemsBean> Items;

    /**
     * Parses a config from JSON; returns null for empty input or when parsing fails.
     */
    public static PasswordConfigBean getStyleConfigByJson(String json) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parser.
        if (!TextUtils.isEmpty(json)) {
            try {
                return JSON.parseObject(json, PasswordConfigBean.class);
            } catch (Exception e) {
                // Any parse failure, such as malformed JSON or a type mismatch, is only printed,
                // and control falls through to return null. Callers therefore cannot tell bad
                // input apart from empty input.
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getGravity() {
        return Gravity;
    }

    public int getHeight() {
        return Height;
    }

    public long getId() {
        return Id;
    }

    /**
     * Returns the bean's own list rather than a copy, so adding or removing entries through it
     * changes this config.
     */
    public ArrayList<ItemsBean> getItems() {
        return Items;
    }

    public int getMarginBottom() {
        return MarginBottom;
    }

    public int getMarginLeft() {
        return MarginLeft;
    }

    public int getMarginRight() {
        return MarginRight;
    }

    public int getMarginTop() {
        return MarginTop;
    }

    public String getName() {
        return Name;
    }

    public String getRootPath() {
        return RootPath;
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    public int getScreenWidth() {
        return ScreenWidth;
    }

    public WBRes.LocationType getType() {
        return type;
    }

    public int getWidth() {
        return Width;
    }

    public void setGravity(String gravity) {
        Gravity = gravity;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setItems(ArrayList<ItemsBean> items) {
        Items = items;
    }

    public void setMarginBottom(int marginBottom) {
        MarginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        MarginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        MarginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        MarginTop = marginTop;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRootPath(String rootPath) {
        RootPath = rootPath;
    }

    public void setScreenHeight(int screenHeight) {
        ScreenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        ScreenWidth = screenWidth;
    }

    public void setType(WBRes.LocationType type) {
        this.type = type;
    }

    public void setWidth(int width) {
        Width = width;
    }

    /**
     * One entry of the Items list, with its own placement and size fields independent of the
     * parent's; it is serializable so the parent's list can be serialized along with it.
     */
    public static class ItemsBean implements Serializable{
        private int ScreenWidth;
        private int ScreenHeight;
        private int MarginLeft;
        private int MarginTop;
        private int MarginRight;
        private int MarginBottom;
        private int Width;
        private int Height;
        private String Foreground;
        private String Mask;
        private String Background;
        private String Hint;
        /**
         * An int, so it reads 0 when the JSON omits it, which cannot be told apart from an
         * explicit 0.
         */
        private int Number;
        /**
         * Starts true, so an item whose JSON never sets it keeps showing the hint; this is the
         * only field here with a non-default initial value.
         */
        private boolean showHint = true;

        public String getBackground() {
            return Background;
        }

        public String getForeground() {
            return Foreground;
        }

        public int getHeight() {
            return Height;
        }

        public String getHint() {
            return Hint;
        }

        public int getMarginBottom() {
            return MarginBottom;
        }

        public int getMarginLeft() {
            return MarginLeft;
        }

        public int getMarginRight() {
            return MarginRight;
        }

        public int getMarginTop() {
            return MarginTop;
        }

        public String getMask() {
            return Mask;
        }

        public int getNumber() {
            return Number;
        }

        public int getScreenHeight() {
            return ScreenHeight;
        }

        public int getScreenWidth() {
            return ScreenWidth;
        }

        /**
         * Named with a get prefix although it returns a boolean, so code expecting an isShowHint
         * accessor will not find one.
         */
        public boolean getShowHint() {
            return showHint;
        }

        public int getWidth() {
            return Width;
        }

        public void setBackground(String background) {
            Background = background;
        }

        public void setForeground(String foreground) {
            Foreground = foreground;
        }

        public void setHeight(int height) {
            Height = height;
        }

        public void setHint(String hint) {
            Hint = hint;
        }

        public void setMarginBottom(int marginBottom) {
            MarginBottom = marginBottom;
        }

        public void setMarginLeft(int marginLeft) {
            MarginLeft = marginLeft;
        }

        public void setMarginRight(int marginRight) {
            MarginRight = marginRight;
        }

        public void setMarginTop(int marginTop) {
            MarginTop = marginTop;
        }

        public void setMask(String mask) {
            Mask = mask;
        }

        public void setNumber(int number) {
            Number = number;
        }

        public void setScreenHeight(int screenHeight) {
            ScreenHeight = screenHeight;
        }

        public void setScreenWidth(int screenWidth) {
            ScreenWidth = screenWidth;
        }

        /**
         * The only way to turn the hint off, since the field otherwise keeps its initial true.
         */
        public void setShowHint(boolean showHint) {
            this.showHint = showHint;
        }

        public void setWidth(int width) {
            Width = width;
        }
    }
}
