// Stand-in for the Doorbell feedback service, which can't be had here: it shows the feedback form
// and sends nothing, since there is no service to send to.
package io.doorbell.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Doorbell extends AlertDialog.Builder {

   public Doorbell(Activity activity, long id, String privateKey) {
      super(activity);
      int padding = activity.getResources().getDimensionPixelSize(R.dimen.form_side_padding);
      LinearLayout form = new LinearLayout(activity);
      form.setOrientation(LinearLayout.VERTICAL);
      form.setPadding(padding, 0, padding, 0);
      EditText email = new EditText(activity);
      email.setHint(R.string.doorbell_email_hint);
      form.addView(email);
      EditText message = new EditText(activity);
      message.setHint(R.string.doorbell_message_hint);
      form.addView(message);
      setTitle(R.string.doorbell_title);
      setView(form);
      // Both buttons only close the dialog.
      setPositiveButton(R.string.doorbell_send, null);
      setNegativeButton(R.string.doorbell_cancel, null);
   }
}
