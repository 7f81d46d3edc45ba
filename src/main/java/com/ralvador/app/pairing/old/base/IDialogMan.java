/*
 * Contract that a host activity implements so fragments can show and hide its progress dialog.
 */
package com.ralvador.app.pairing.old.base;

public interface IDialogMan {
    void showProgressDialog();

    void dismissProgressDialog();
}
