package dialoglisteners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the given link with ACTION_VIEW; the update and install dialogs' button.
 */
public class UpdateClickListener implements View.OnClickListener {
    public final Context context;
    public final String url;

    public UpdateClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
