/*
 * Mutable description of one mark: its type, position, texture size and rotation, radius, border,
 * colour, tag, image path and texture index. It also carries the ids of the controlling user and
 * the controlled user, plus an action code. Every field is public and also has a getter and
 * setter, so both paths read and change the same state. With no constructor, numbers start at zero
 * and strings at null until set.
 */
package com.cysavan.mediaengine.entity;

public class SlamMarkNotify {
    /**
     * markType and action are plain integers; this class gives no fixed set of values or checks on
     * them.
     */
    public int markType;
    public float posX;
    public float posY;
    public float textureWidth;
    public float textureHeight;
    public float textureRotation;
    public float radius;
    public float border;
    public int colour;
    public String tag;
    public String imgPath;
    public int textureIndex;
    /**
     * Two user ids: the one being controlled and the one doing the controlling.
     */
    public String beControlledUserId;
    public String controlUserId;

    public int action;



    /**
     * Getters and setters below only read or assign the matching field, with no checks or
     * conversions.
     */
    public int getAction() {
        return action;
    }

    public String getBeControlledUserId() {
        return beControlledUserId;
    }

    public float getBorder() {
        return border;
    }

    public int getColour() {
        return colour;
    }

    public String getControlUserId() {
        return controlUserId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getMarkType() {
        return markType;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getRadius() {
        return radius;
    }

    public String getTag() {
        return tag;
    }

    public float getTextureHeight() {
        return textureHeight;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    public float getTextureRotation() {
        return textureRotation;
    }

    public float getTextureWidth() {
        return textureWidth;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBeControlledUserId(String beControlledUserId) {
        this.beControlledUserId = beControlledUserId;
    }

    public void setBorder(float border) {
        this.border = border;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public void setControlUserId(String controlUserId) {
        this.controlUserId = controlUserId;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTextureHeight(float textureHeight) {
        this.textureHeight = textureHeight;
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public void setTextureRotation(float textureRotation) {
        this.textureRotation = textureRotation;
    }

    public void setTextureWidth(float textureWidth) {
        this.textureWidth = textureWidth;
    }
}
