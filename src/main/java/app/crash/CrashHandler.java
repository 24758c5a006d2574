/*
 * Handles uncaught exceptions by forwarding each one to previousHandler when that handler is set,
 * and prints anything the forwarded handler throws. The shared instance is created when
 * CrashHandlerHolder is first initialized.
 */
package app.crash;

/**
 * 异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 转交处理的UncaughtException处理类
     */
    public Thread.UncaughtExceptionHandler previousHandler;

    public static class CrashHandlerHolder {
        public static CrashHandler INSTANCE = new CrashHandler();
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
