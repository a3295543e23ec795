package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrivex.magnifier.R;

/**
 * Opens a QQ chat with a number; toasts when QQ is not installed.
 */
public class QqHelper {

    public static void startChat(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.show(R.string.qq_not_installed);
            return;
        }
        context.startActivity(intent);
    }
}
