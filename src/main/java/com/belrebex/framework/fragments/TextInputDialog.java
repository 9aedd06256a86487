/*
 * Declares the four calls through which a text entry's input type, length limit and content are
 * set and read.
 */
package com.belrebex.framework.fragments;

/**
 * A text entry the game fills in before it is shown and reads back afterwards.
 */
public interface TextInputDialog {
    void setInputType(int inputType);

    String getText();

    void setText(String text);

    void setMaxLength(int maxLength);
}
