/*
 * The program's start command (see README): runs the app from its launcher under Robolectric against the
 * stand-in server, follows the first screens it reaches (the launcher, the log-in, then the main screen after
 * logging in with the seeded account), prints the texts on each and saves a picture of each under target/.
 * It is run by name (-Dtest=Start); the test suite does not pick it up.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinix.app.AppTestCase;
import com.quarinix.app.R;
import com.quarinix.app.activity.Ac_Init;
import com.quarinix.app.activity.Ac_Login;
import com.quarinix.app.activity.Ac_Main;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + server.url());
        Ac_Init init = Robolectric.buildActivity(Ac_Init.class).setup().get();
        show(init, 1);
        Ac_Login login = follow(init, Ac_Login.class);
        show(login, 2);

        ((CheckBox) login.findViewById(R.id.ac_login_private_policy_cb)).setChecked(true);
        ((EditText) login.findViewById(R.id.ac_login_account_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ac_login_password_et)).setText("abc123");
        login.findViewById(R.id.ac_login_login_btn).performClick();
        Ac_Main main = follow(login, Ac_Main.class);
        waitUntil(() -> true);
        show(main, 3);
    }

    /** Prints the screen's texts and saves its picture as target/screen-<n>-<name>.png. */
    private static void show(Activity screen, int n) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // a drawee's fade begins at its first draw: draw once, let the clock run on, then draw the picture
        root.draw(new Canvas(bitmap));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + n + " " + screen.getClass().getSimpleName() + ": " + texts);

        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
