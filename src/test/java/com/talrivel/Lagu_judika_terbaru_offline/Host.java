package com.talrivel.Lagu_judika_terbaru_offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the tests and the start, and no more: keeps one running instance of each
 * service, delivers each intent that the app started to it, hands AudioCacheService's binder to
 * the screens that bind it, and runs the loopers.
 */
final class Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<?>> services = new HashMap<>();
	private int startId;

	Host() {
		// A new process: no playlist is held in memory yet.
		Audioplayer_1587530440_bc947e2921_PlaylistManager.setCurrentPlaylist(null);
		Audioplayer_1587530443_76f68480ef_PlaylistManager.setCurrentPlaylist(null);
		Audioplayer_1587530445_37473d0b80_PlaylistManager.setCurrentPlaylist(null);
		Audioplayer_1587530448_34d3198d66_PlaylistManager.setCurrentPlaylist(null);
	}

	/**
	 * Each test is a new process; LocalBroadcastManager's instance would outlive it, with the
	 * receivers of the components of earlier tests.
	 */
	static void newProcess() throws ReflectiveOperationException {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The running instance of a service, created on first use.
	 */
	<T extends Service> T service(Class<T> type) {
		ServiceController<?> controller = services.get(type.getName());
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type.getName(), controller);
		}
		return type.cast(controller.get());
	}

	<T extends Activity> T launch(Class<T> screen) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
				service(AudioCacheService.class).onBind(null));
		T activity = Robolectric.buildActivity(screen).setup().get();
		run();
		return activity;
	}

	/**
	 * Delivers each started intent to its service and runs the loopers, until nothing more is
	 * started.
	 */
	void run() {
		Intent intent;
		do {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper())
					shadowOf(looper).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedService();
			// Robolectric lists a bind among the starts: the screens bind AudioCacheService with
			// an intent that has no action, which no start of it lacks.
			if (intent != null && !(intent.getAction() == null && intent.getComponent().getClassName().equals(AudioCacheService.class.getName())))
				start(intent);
		} while (intent != null);
	}

	/**
	 * Runs, and waits for work off the loopers (AsyncTasks), until done holds or 10 s pass.
	 */
	boolean runUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			run();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > deadline)
				return false;
			Thread.sleep(10);
		}
	}

	void start(Intent intent) {
		try {
			service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
	}
}
