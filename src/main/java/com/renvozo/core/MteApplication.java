/*
 * Keeps a process-wide singleton that stores the Android Context used elsewhere to load native
 * libraries and reach assets. The context comes either from an explicit init call or from a
 * reflective lookup of a static getApplication method on BaseApplication; the lookup runs on each
 * getContext call until it finds a context. The static block calls getInstance itself, so the
 * singleton and its lock exist before any caller's first getInstance returns.
 */
package com.renvozo.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 全局的Application类.通过该类来访问Android资源等
 * <p>example:<br>
 * <pre>
 * {@code
 * MteApplication.getInstance().init(? extends Context);
 * }
 * </pre>
 * </p>
 */
@Keep
public class MteApplication {
	private static MteApplication application = null;
	/**
	 * Created together with the singleton in newInstance, and guards writes to context.
	 */
	private static Object mSyncLock;
	private Context context = null;
	/**
	 * Stays false while the static block runs, so the first lookup there logs nothing; it is set
	 * to true once mttypes has loaded.
	 */
	private static boolean needPrintfError = false;

	static {
		// Running during class initialization, this call creates the singleton and tries the
		// reflective lookup. ReLinker is used only if that lookup finds a context.
		if (MteApplication.getInstance().getContext() != null) {
			ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
		} else {
			System.loadLibrary("mttypes");
		}
		needPrintfError = true;
	}


	/**
	 * 获取该类实例.
	 * @return MteApplication实例.
	 */
	public static MteApplication getInstance() {
		// Fast path without locking; newInstance re-checks under the class lock so only one
		// instance is created.
		if (application == null) {
			return newInstance();
		}
		return application;
	}

	/**
	 * 创建单例及同步锁.
	 */
	private static synchronized MteApplication newInstance() {
		if (application == null) {
			application = new MteApplication();
			mSyncLock = new Object();
		}
		return application;
	}

	public Context getContext() {
		// Once a context is found it is cached, and later calls skip the reflection. Every
		// reflection failure is swallowed and leaves context null.
		if (context == null) {
			try {
				Class baseApplicationClass = Class.forName("com.renvozo.library.application.BaseApplication");
				if (baseApplicationClass != null) {
					try {
						Method getApplication = baseApplicationClass.getMethod("getApplication");
						if (getApplication != null) {
							try {
								// invoke(null) calls getApplication as a static method.
								Application application = (Application) getApplication.invoke(null);
								if (application != null) {
									synchronized (mSyncLock) {
										context = application.getBaseContext();
									}
								}
							} catch (IllegalAccessException e) {

							} catch (InvocationTargetException e) {
							}

						}
					} catch (NoSuchMethodException e) {
					}
				}
			} catch (ClassNotFoundException e) {
			}

			if (context == null) {
				if (needPrintfError) {
					NDebug.e("ERROR: please setContext for MteApplication.");
				}
			}
		}
		return context;
	}

	/**
	 * 初始化方法
	 * @param context 推荐使用 <code>getApplicationContext()</code> 进行初始化.
	 */
	public void init(Context context) {
		synchronized (mSyncLock) {
			// Writes through the static singleton, which is the same object as this, so the lock
			// created in newInstance is always present here.
			application.context = context;
		}
	}
}
