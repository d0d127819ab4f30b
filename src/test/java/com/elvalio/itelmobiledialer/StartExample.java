package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// Start example (not part of the test suite): mvn -q test -Dtest=StartExample
// The stand-in switch on loopback, the launcher activity started as Android starts it, the
// operator code typed into the dialog; prints what the dialpad shows and saves a screenshot.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Launch app = new Launch().start();
		Launch.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("77");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.await(() -> Launch.text(app.pad, R.id.dialpad_balance).length() > 0);
		System.out.println("Dialpad: " + Launch.text(app.pad, R.id.dialpad_status) + " | " + Launch.text(app.pad, R.id.dialpad_balance));
		View window = app.pad.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target/start-dialpad.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		app.stop();
	}
}
