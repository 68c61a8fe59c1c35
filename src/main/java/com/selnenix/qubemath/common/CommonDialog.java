/*
 * Builds the app's alert dialogs from a type code: auto-close, one-button, two-button or progress.
 * Each show and each delayed dismiss is posted to the shared static handler, so showDialog returns
 * the dialog before it appears on screen. A DialogInteraction receives button presses as
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. A DialogClosedInteraction hears of timeouts and progress
 * cancels. The shorter showDialog overloads pass null for the callbacks they lack and call the
 * full version.
 */
package com.selnenix.qubemath.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.selnenix.qubemath.R;

public class CommonDialog {

    private static final int NORMAL_SHOW_TIME = 2000;

    public final static int AUTO_CLOSE_DIALOG = 501;
    public final static int ONE_BUTTON_DIALOG = 502;
    public final static int TWO_BUTTON_DIALOG = 503;
    public final static int PROGRESS_DIALOG = 504;

    public final static int BUTTON_POSITIVE = 10;
    public final static int BUTTON_NEGATIVE = 11;
    /**
     * Created when the class loads, so it binds to that thread's Looper. The class must first be
     * used on a thread that has one, such as the main thread, or the Handler constructor throws.
     */
    public static Handler handler = new Handler();

    private CommonDialog() {

    }

    /**
     * Posts show instead of calling it and swallows any exception it throws. With isShow false or
     * a null dialog nothing is posted, and the dialog comes back unshown.
     */
    private static AlertDialog show(final AlertDialog dialog, boolean isShow) {
        if (isShow && dialog != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            });
        }

        return dialog;
    }

    /**
     * Dismisses after time milliseconds, then calls interaction even if dismiss threw; the
     * callback runs on the handler's thread.
     */
    private static AlertDialog hide(final AlertDialog dialog, int time,
                                    final DialogClosedInteraction interaction) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                if (interaction != null) {
                    interaction.dialogClosed();
                }
            }
        }, time);

        return dialog;
    }

    private static AlertDialog show(AlertDialog.Builder builder, boolean isShow) {
        AlertDialog dialog = builder.create();
        return show(dialog, isShow);
    }

    private static AlertDialog makeBasicDialog(Context context, int stringID, int dialogID) {
        return makeBasicDialogBuilder(context, stringID, dialogID).create();
    }

    /**
     * Sizes the message view as a share of a 320-unit-wide screen, 248.6 by 85.3 units, rounded. A
     * 720-pixel width gives 720*248.6/320+0.5 = 559 by 720*85.3/320+0.5 = 192. In landscape the
     * display height is used instead of the width.
     */
    public static AlertDialog.Builder makeBasicDialogBuilder(Context context, int stringID, int dialogID) {
        int widthPixel = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPixel = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            widthPixel = context.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSize = (int) ((widthPixel * 248.6 / 320) + 0.5);
        int heightSize = (int) ((widthPixel * 85.3 / 320) + 0.5);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        textView.setText(stringID);
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumWidth(widthSize);
        textView.setMinimumHeight(heightSize);
        alertDialogBuilder.setView(textView);

        return alertDialogBuilder;
    }

    public static Dialog showDialog(Context context, int dialogType, int string) {
        return showDialog(context, null, null, dialogType, string, true);
    }

    public static Dialog showDialog(Context context, int dialogType, int string,
                                    final DialogInteraction interaction) {
        return showDialog(context, interaction, null, dialogType, string, true);
    }

    public static Dialog showDialog(Context context, int dialogType, int string,
                                    final DialogClosedInteraction interaction) {
        return showDialog(context, null, interaction, dialogType, string, true);
    }

    public static Dialog showDialog(Context context, int dialogType, int string, boolean isShow) {
        return showDialog(context, null, null, dialogType, string, isShow);
    }

    public static Dialog showDialog(Context context, final DialogInteraction interaction,
                                    final DialogClosedInteraction dcInteraction, int dialogType, int string, boolean isShow) {
        AlertDialog dialog = null;

        switch (dialogType) {
            // Shown whatever isShow says and never timed out. Cancelling it, for example with
            // back, calls dcInteraction.
            case PROGRESS_DIALOG:
                ProgressDialog tempDialog = new ProgressDialog(context);
                tempDialog.setIndeterminate(true);
                tempDialog.setCancelable(true);
                tempDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dcInteraction != null) {
                            dcInteraction.dialogClosed();
                        }
                    }
                });
                dialog = show(tempDialog, true);
                break;
            // Has no buttons. It is shown whatever isShow says, dismissed after NORMAL_SHOW_TIME
            // (2000 ms), and dcInteraction then runs.
            case AUTO_CLOSE_DIALOG:
                dialog = makeBasicDialog(context, string, dialogType);
                show(dialog, true);
                hide(dialog, NORMAL_SHOW_TIME, dcInteraction);
                break;
            // A single done button that reports BUTTON_POSITIVE. With isShow false the caller gets
            // the dialog unshown and must show it.
            case ONE_BUTTON_DIALOG:
                AlertDialog.Builder alertDialogBuilder = makeBasicDialogBuilder(context, string, dialogType);

                alertDialogBuilder.setPositiveButton(R.string.dialog_done_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (interaction != null) {
                                    interaction.click(BUTTON_POSITIVE);
                                }
                            }
                        });
                dialog = show(alertDialogBuilder.create(), isShow);
                break;
            // Done reports BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE. Either press also
            // closes the dialog.
            case TWO_BUTTON_DIALOG:
                alertDialogBuilder = makeBasicDialogBuilder(context, string, dialogType);
                alertDialogBuilder.setPositiveButton(R.string.dialog_done_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (interaction != null) {
                                    interaction.click(BUTTON_POSITIVE);
                                }
                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (interaction != null) {
                                    interaction.click(BUTTON_NEGATIVE);
                                }
                            }
                        });
                dialog = show(alertDialogBuilder, isShow);
                break;
        }

        // Null for any dialogType other than the four codes.
        return dialog;
    }

}
