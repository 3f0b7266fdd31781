package com.lanlavio.helper.app;

/**
 * Choice offered when runtime permissions were refused: confirm (go and grant them) or cancel
 * (go on without them), with the texts of both buttons.
 */
public interface AppAuthority {

    /**
     * Both choices run after the dialog is dismissed and the waiting screen cleared.
     */
    void confirm();

    void cancel();

    String getCancelText();

    String getConfirmText();
}
