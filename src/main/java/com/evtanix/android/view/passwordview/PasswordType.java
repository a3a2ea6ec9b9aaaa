package com.evtanix.android.view.passwordview;

/**
 * The input kinds of {@link GridPasswordView#setPasswordType}: digits (the default), text, visible
 * text and web password text.
 */
public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
