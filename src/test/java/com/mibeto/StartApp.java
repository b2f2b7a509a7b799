package com.mibeto;

import static com.mibeto.Support.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibeto.mainui.LoginActivity;
import com.mibeto.mainui.MainActivity;

import operator.OperatorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the operator stand-in, the contacts stand-in filled from
 * stubs/contacts/contacts.txt, the SIM country, then LoginActivity. Writes target/screen.png, logs
 * in as alice and writes the main screen to target/main.png, printing each screen's visible texts.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		OperatorServer server = startOperator();
		registerContacts();
		// Each line is "name|number|email". split drops trailing empty fields, so "Bob|123|" gives
		// two fields and f[2] throws.
		for (String line : Files.readAllLines(new File("stubs/contacts/contacts.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			addPhoneContact(f[0], f[1], f[2]);
		}
		setSimCountry("gb");
		// visible() attaches the window, so the views get the sizes draw needs.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		pointAt(server);
		draw(login, "target/screen.png");
		// Not openMain: it registers a fresh, empty contacts stand-in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(server, "7700", "alice", "secret")).setup().get();
		waitFor(() -> text(main, R.id.status_text).equals("Registered"));
		draw(main, "target/main.png");
		server.stop();
	}

	/** Writes the activity's window to a PNG file and prints its visible texts. */
	static void draw(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// A window of zero width or height makes createBitmap throw.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		FileOutputStream out = new FileOutputStream(file);
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
		print(screen);
	}

	static void print(View v) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty EditText prints its hint in parentheses; an empty TextView prints nothing.
			String text = t.getText().length() > 0 ? t.getText().toString()
					: t instanceof EditText && t.getHint() != null ? "(" + t.getHint() + ")" : "";
			if (text.length() > 0) {
				System.out.println(v.getClass().getSimpleName() + ": " + text + (v.isEnabled() ? "" : " [disabled]"));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
