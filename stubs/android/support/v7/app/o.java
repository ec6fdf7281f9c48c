package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in adapter for the shrunk appcompat name of android.support.v7.app.AlertDialog (appcompat is not
 * on the class path); its Builder hands on to android.app.AlertDialog.Builder.
 */
public class o {
    private o() {
    }

    /** AlertDialog.Builder */
    public static class a_2 {
        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setMessage */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** create() */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
