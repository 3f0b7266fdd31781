package com.lanrefen.healson.dialog;

/**
 * ListConfirmDialogFrg 的确认监听，回调 onConfirm(DialogFragment)。
 */
public interface SimpleConfirmListener extends ConfirmDialogFrg.OnConfirmListener {
}
