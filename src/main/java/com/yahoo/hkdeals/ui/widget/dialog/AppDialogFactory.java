/*
 * Builds a DealsAppDialog from string resource ids for its title, description and two button
 * labels; the constructor ignores its flag.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class AppDialogFactory {

    public AppDialogFactory(int flag) {

    }

    /**
     * buttonRes needs at least two ids, or an ArrayIndexOutOfBoundsException is thrown; any
     * further entries are ignored.
     */
    public Dialog createSimpDailog(Context context, int title, int content, int buttonRes[]) {
        DealsAppDialog dailog = new DealsAppDialog(context);
        dailog.setDialogTitle(title);
        dailog.setDialogDescri(content);
        dailog.setButtonText(buttonRes[0], buttonRes[1]);
        return dailog;
    }

    public interface AppDialog {
        void setTtitle(int resId);

        void setTtitle(String text);

        void setContent(int resId);

        void setContent(String text);
    }
}
