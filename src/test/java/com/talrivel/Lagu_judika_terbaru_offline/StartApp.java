package com.talrivel.Lagu_judika_terbaru_offline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, the host here: `mvn -q test -Dtest=StartApp [-Dscreen=2]`
 * launches screen 1, 2 or 3, prints what it shows and draws it to target/screen-1.png (and so
 * on). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("screen", "1");
		Class<? extends Activity> type = name.equals("3") ? Audioplayer_1587530448_34d3198d66.class
				: name.equals("2") ? Audioplayer_1587530445_37473d0b80.class : Audioplayer_1587530443_76f68480ef.class;
		Host.newProcess();
		Host host = new Host();
		Activity screen = host.launch(type);
		RecyclerView list = screen.findViewById(R.id.playlist);
		host.runUntil(() -> list.getChildCount() > 0);

		System.out.println(screen.getTitle());
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to target/screen-" + name + ".png");
	}
}
