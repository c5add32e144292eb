/*
 * Provides a static logger that formats each message with its tag, time, level, calling class,
 * method and line, and a length limit. It then sends the message to a console sink that can be
 * replaced, and optionally appends it to a file through a shared RandomAccessFile. Nothing is
 * printed until enable(true) is called, and messages below logLevel are dropped. If no config was
 * set, the first kept message installs a default one. Config setup deletes and recreates the log
 * file when file logging is on and the static LogConfig.logFileName is set. release closes the
 * file and clears the config and the sink.
 */
package com.soltetra.evsavel.main;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EvsaVelJournal {

    private static final String TAG = "EvsaVelSdk";
    private static final String DELIMITER = " ";
    private static LogConfig currentLogConfig;
    /**
     * Checked first by printLogMessage, so every level stays silent until enable(true) is called.
     */
    private static boolean isDebug = false;
    private static SimpleDateFormat df = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Maps each Level to the matching android.util.Log call under the EvsaVelSdk tag.
     */
    private static Log2ConsoleImpl log2ConsoleImpl = new Log2ConsoleImpl() {

        @Override
        public void log2Console(Level level, String log) {
            if (level == Level.DEBUG)
                Log.d(TAG, log);
            else if (level == Level.INFO)
                Log.i(TAG, log);
            else if (level == Level.WARN)
                Log.w(TAG, log);
            else if (level == Level.ERROR)
                Log.e(TAG, log);
        }
    };
    /**
     * With the default INFO, debug messages are dropped until setLogLevel(Level.DEBUG) is called.
     */
    private static Level logLevel = Level.INFO;
    /**
     * A single handle shared by setLogFile, log2File and printSystemInfo, and closed by release.
     */
    private static RandomAccessFile logOutFileStream;
    /**
     * Set once and never reset, not even by release, so the banner is written at most once while
     * the class is loaded.
     */
    private static boolean isPrintSystemInfo = false;

    /**
     * 日志开关
     *
     * @param isDebug true => 开启
     */
    public static void enable(boolean isDebug) {
        EvsaVelJournal.isDebug = isDebug;
    }

    /**
     * 设置日志的级别是什么
     *
     * @param logLevel DEBUG < INFO < WARN < ERROR
     */
    public static void setLogLevel(Level logLevel) {
        EvsaVelJournal.logLevel = logLevel;
    }

    /**
     * 初始化打印配置
     *
     * @param logConfig 设置日志配置
     */
    public static void initConfig(LogConfig logConfig) {
        setLogConfig(logConfig);
    }

    /**
     * 默认初始化，使用默认信息
     */
    public static void initWithDefaultConfig() {
        setLogConfig(new LogConfig());
    }

    /**
     * 在整个过程完成后，可调用释放，资源的关闭
     */
    public static void release() {
        // After this, currentLogConfig is null, so the next kept message installs a new default
        // config, which has file output off. Because log2ConsoleImpl is null, console output then
        // goes to defaultLog2Console.
        closeStream(logOutFileStream);
        if (currentLogConfig != null) {
            LogConfig.logFile = null;
            currentLogConfig = null;
        }
        log2ConsoleImpl = null;
        System.gc();
    }

    /**
     * 删除本地日志文件
     *
     * @param logFileName 日志名称
     */
    private static void deleteLogFile(String logFileName) {
        File file = new File(logFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 日志的参数
     *
     * @param config 配置参数
     */
    private static void setLogConfig(LogConfig config) {
        currentLogConfig = config;
        if (currentLogConfig.isLog2File) {
            if (LogConfig.logFileName != null) {
                try {
                    // The old file is removed first, so every setup starts with an empty log; the
                    // new file's length is 0, so the seek in setLogFile lands at 0 whichever order
                    // flag is set.
                    deleteLogFile(currentLogConfig.logFileName);
                    LogConfig.logFile = new File(currentLogConfig.logFileName);
                    if (!LogConfig.logFile.exists()) {
                        String path = LogConfig.logFile.getParent();
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        LogConfig.logFile.createNewFile();
                    }
                    setLogFile(LogConfig.logFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置日志解析
     *
     * @param log2ConsoleImpl
     */
    public static void setLog2ConsoleImpl(Log2ConsoleImpl log2ConsoleImpl) {
        EvsaVelJournal.log2ConsoleImpl = log2ConsoleImpl;
    }

    /**
     * Static synchronized like log2File, so swapping the file cannot interleave with a write. An
     * open or seek failure clears the stream and rethrows to the caller.
     */
    private static synchronized void setLogFile(File logFile) throws IOException {
        if (logOutFileStream != null) {
            closeStream(logOutFileStream);
            logOutFileStream = null;
        }
        if (logFile != null) {
            try {
                logOutFileStream = new RandomAccessFile(logFile, "rw");
                // With ascending order, writing starts at the file's end; otherwise it starts at
                // offset 0 and overwrites existing bytes.
                long offset = currentLogConfig.isOrderByAsc ? logFile.length() : 0;
                logOutFileStream.seek(offset);
            } catch (IOException e) {
                closeStream(logOutFileStream);
                logOutFileStream = null;
                throw e;
            }
        }
    }

    /**
     * 设置日志的打印的方式
     * @param isLog2Console 是否进行控制台打印
     * @param isLog2File 是否进行文件打印
     */
    public static void enableLogPrintTypes(boolean isLog2Console, boolean isLog2File) {
        // Ignored when no config exists yet; the default config created later still has console on
        // and file off.
        if (currentLogConfig != null) {
            currentLogConfig.isLog2Console = isLog2Console;
            currentLogConfig.isLog2File = isLog2File;
        }
    }

    /**
     * 级别的优先级：DEBUG < INFO < WARN < ERROR
     * @param message
     */
    public static void debug(String message) {
        printLogMessage(Level.DEBUG, TAG, message, false);
    }

    /**
     * 级别的优先级：DEBUG < INFO < WARN < ERROR
     * @param message
     */
    public static void info(String message) {
        printLogMessage(Level.INFO, TAG, message, false);
    }

    /**
     * 级别的优先级：DEBUG < INFO < WARN < ERROR
     * @param message
     */
    public static void warn(String message) {
        printLogMessage(Level.WARN, TAG, message, false);
    }

    /**
     * 级别的优先级：DEBUG < INFO < WARN < ERROR
     * @param message
     */
    public static void error(String message) {
        // Only this level passes withStackTrace as true, and only defaultLog2Console receives that
        // flag.
        printLogMessage(Level.ERROR, TAG, message, true);
    }

    /**
     *  输入异常信息
     * @param ex
     */
    public static void error(Exception ex) {
        if (ex == null) {
            // A null message reaches the StringBuilder unchanged and appears as the text "null".
            error((String) null);
            return;
        }

        PrintStream printStream = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            // The whole stack trace becomes one message, which is then cut to logMaxLength like
            // any other.
            ex.printStackTrace(printStream);
            printStream.flush();
            error(new String(baos.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            closeStream(printStream);
        }
    }

    private static String logMessageWrapper(Level level, String tag, String message) {
        // The depth counts back past this method, printLogMessage and the public level method to
        // that method's caller. For error(Exception), the extra error(String) frame makes it land
        // on error(Exception) itself.
        StackTraceElement element = Thread.currentThread().getStackTrace()[5]; //logMessage的调用者
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(tag).append("]:");
        sb.append(DELIMITER);
        sb.append(DATE_FORMAT.format(new Date()));
        sb.append(DELIMITER);
        sb.append(level.getTag()); //DEBUG INFO WARN ERROR
        sb.append(MessageFormat.format(" {0}.{1}({2})", element.getClassName(), element.getMethodName(), element.getLineNumber()));

        sb.append(":");
        sb.append(DELIMITER);
        sb.append(checkTextLengthLimit(message, (currentLogConfig != null ? currentLogConfig.logMaxLength : 1024)));

        return sb.toString();
    }

    /**
     * The banner goes only to the file, and only if a stream is open when the first kept message
     * is printed; otherwise the flag is still set and the banner is lost.
     */
    private static void printSystemInfo() {
        if (!isPrintSystemInfo) {
            isPrintSystemInfo = true;
            StringBuilder sb = new StringBuilder();
            sb.append("---------------------------EvsaVel Sdk Log---------------------------");
            sb.append("\r\n");
            sb.append(EvsaVelGlobal.systemInfo);
            sb.append("----------------------------------------------------------------");
            String line = sb.append(sb).append("\r\n").toString();
            if (logOutFileStream != null) {
                try {
                    logOutFileStream.write((line + "\r\n").getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void printLogMessage(Level level, String tag, String message, boolean withStackTrace) {
        if (!isDebug) {
            return;
        }

        //如果日志配置部位空，则默认对象
        if (currentLogConfig == null) {
            initWithDefaultConfig();
        }

        // A message is kept when its level is at least logLevel. For example, with INFO (2), debug
        // (1) fails because 2 > 1, while warn (3) passes.
        if (!(logLevel.getLevel() > level.getLevel())) {
            printSystemInfo();
            String wrapMsg = logMessageWrapper(level, tag, message);
            if (currentLogConfig.isLog2Console) {
                // A custom sink set through setLog2ConsoleImpl replaces the Android Log mapping
                // completely.
                if (log2ConsoleImpl != null) {
                    log2ConsoleImpl.log2Console(level, wrapMsg);
                } else {
                    defaultLog2Console(withStackTrace, level, wrapMsg);
                }
            }

            if (currentLogConfig.isLog2File) {
                log2File(wrapMsg);
            }
        }
    }

    private static synchronized void log2File(String msgLine) {
        if (logOutFileStream != null) {
            try {
                // Each line is encoded as UTF-8, ends with CRLF, and is written at the file
                // pointer left by the previous write.
                logOutFileStream.write((msgLine + "\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String checkTextLengthLimit(String msg, int maxLength) {
        if (msg != null && msg.length() > maxLength) {
            // For example, with a maxLength of 1024, a 1500-character message keeps its first 1021
            // characters and then adds "...", giving exactly 1024.
            return msg.substring(0, maxLength - 3) + "...";
        }
        return msg;
    }

    /**
     * 关闭相关的资源
     * @param closeable
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                // Exceptions from close are swallowed so that cleanup never throws.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    private static void defaultLog2Console(boolean withStackTrace, Level level, String logMsg) {
    }

    /**
     * 打印的日志级别
     */
    public static enum Level {
        /**
         * 等级：1
         */
        DEBUG("DEBUG", 1),
        /**
         * 等级：2
         */
        INFO("INFO", 2),
        /**
         * 等级：3
         */
        WARN("WARN", 3),
        /**
         * 等级：4
         */
        ERROR("ERROR", 4);

        private String tag;
        private int level;

        Level(String tag, int level) {
            this.tag = tag;
            this.level = level;
        }

        public String getTag() {
            return tag;
        }

        /**
         * printLogMessage compares this numeric rank, where a higher number is more severe.
         */
        public int getLevel() {
            return level;
        }
    }

    /**
     * 平台的等级
     */
    public static enum Platform {
        /**
         * 平台：1
         */
        ANDROID(1),
        /**
         * 平台：2
         */
        JAVA(2);

        private int platform;

        Platform(int platform) {
            this.platform = platform;
        }
    }

    /**
     * Implementations receive the fully formatted line together with its level, and are installed
     * through setLog2ConsoleImpl.
     */
    public static interface Log2ConsoleImpl {
        void log2Console(Level level, String log);
    }


    /**
     * Apart from logFileName and logFile, the fields belong to each config object. Those two are
     * static and shared, so logFileName must be set on the class before initConfig for file output
     * to start.
     */
    public static class LogConfig {
        /**
         * 平台
         */
        public Platform plaform = Platform.ANDROID;
        /**
         * tag的最大长度
         */
        public int tagMaxLength = 20;
        /**
         * 显示日志的长度
         */
        public int logMaxLength = 1024;
        /**
         * 是否控制台进行打印
         */
        public boolean isLog2Console = true;
        /**
         * 是否文件进行打印
         */
        public boolean isLog2File = false;
        /**
         * 是否进行生序的打印
         */
        public boolean isOrderByAsc = true;


        /**
         * 日志文件路径
         */

        public static String logFileName;
        /**
         * 文件的具体路径
         */
        public static File logFile;
    }

}
