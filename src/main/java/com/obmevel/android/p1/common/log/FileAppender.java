/*
 * Writes timestamped log lines to a file through a background thread and rolls the file into
 * numbered copies once it grows too large. Callers of writeLogMessage format each line and put it
 * on a bounded queue, then notify on that queue. The logger thread, started in the constructor,
 * waits on the same queue, merges queued lines into batches and appends each batch to the file.
 * After each write it checks the file size and renames older files up by one index. close sets a
 * shared done flag and wakes the thread so that its loop can end.
 */
package com.obmevel.android.p1.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FileAppender implements Appender {

	private void println(String details) {
		System.out.println("[FileAppender] " + details);
	}

	private void println(String details, Throwable throwable) {
		System.out.println("[FileAppender] " + details + "\n" + StackTracePrinter.getStackTrace(throwable));
	}

	/**
	 * Once 256 lines are queued, put in writeLogMessage blocks the caller until the logger thread
	 * drains some.
	 */
	private static final int MAX_QUEUE_SIZE = 256;

	private final String mLocalFileUrl;
	private final String mLocalFilePath;
	private final String mFilename;
	private final String mFileSuffix;

	private long mMaxFileSize = 1024 * 1024;

	/**
	 * Only values above 1024 bytes are accepted; smaller ones keep the previous limit and are only
	 * reported to stdout.
	 */
	public void setMaxFileSize(int maxFileSize) {
		if (maxFileSize > 1024) {
			println("[" + maxFileSize + "] set max file size ...");

			mMaxFileSize = maxFileSize;
		} else {
			println("[" + maxFileSize + "] max file size must larger than 1024 ...");
		}
	}

	/**
	 * The number of log files kept, the base file included; for example, 5 keeps the base file
	 * plus copies 1 to 4.
	 */
	private int mMaxRollCount = 5;

	public void setMaxRollCount(int rollCount) {
		if (rollCount > 0) {
			println("[" + rollCount + "] set max roll count ...");

			mMaxRollCount = rollCount;
		} else {
			println("[" + rollCount + "] roll count must larger than 0 ...");
		}
	}

	private final BlockingQueue<String> mLogQueue;

	public FileAppender(String localFileUrl) {
		if (empty(localFileUrl))
			throw new IllegalArgumentException("empty local file url");

		mLocalFileUrl = localFileUrl;

		File file = new File(localFileUrl);
		mLocalFilePath = new File(localFileUrl).getParent();

		/*
		 * make sure filename & suffix
		 */
		String filename = file.getName();
		// For "app.log" this gives mFilename "app" and mFileSuffix ".log"; a name with no dot
		// keeps the whole name and an empty suffix.
		int index = filename.lastIndexOf(".");
		if (index < 0 || index >= filename.length()) {
			mFilename = filename;
			mFileSuffix = "";
		} else {
			mFilename = filename.substring(0, index);
			mFileSuffix = filename.substring(index);
		}

		// The second argument makes the queue fair, so producers blocked on a full queue are
		// served in arrival order.
		mLogQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE, true);

		/*
		 * start the logging thread
		 */
		Thread thread = new Thread("file.logger.thread") {

			@Override
			public void run() {
				println("[" + getName() + "] logger thread start ...");

				dumpLogMsgs(this);

				println("[" + getName() + "] logger thread done ...");
			}
		};
		thread.start();
	}

	private boolean mDone = false;

	@Override
	public void close() {
		mDone = true;

		// The notify must be done while holding the queue's monitor; it wakes a logger thread
		// waiting in nextLogMsgs so that it can see mDone.
		synchronized (mLogQueue) {
			mLogQueue.notifyAll();
		}
	}

	@Override
	public void setLogLevel(int logLevel) {
		println("[" + logLevel + "] set log level ...");
	}

	@Override
	public void writeLogMessage(String tag, String level, String details) {
		if (mDone)
			return;

		try {
			String logMsg = buildLogMsg(tag, level, details);

			// The put comes before the notify so that a woken logger thread finds the line in the
			// queue.
			mLogQueue.put(logMsg);

			synchronized (mLogQueue) {
				mLogQueue.notifyAll();
			}
		} catch (Exception e) {
			println("[" + tag + "][" + level + "][" + details + "] put log failed: " + e);
		}
	}

	@Override
	public void writeLogMessage(String tag, String level, String details, Throwable throwable) {
		String msg = details + "\n" + StackTracePrinter.getStackTrace(throwable);

		writeLogMessage(tag, level, msg);
	}

	/**
	 * Returns one batch of lines as a single string, or an empty string if it had to wait for
	 * input.
	 */
	private String nextLogMsgs(Thread thread) {
		StringBuilder builder = new StringBuilder(256);
		String logMsg = mLogQueue.poll();
		if (logMsg == null) {
			/*
			 * it is empty ...
			 */
			try {
				synchronized (mLogQueue) {
					// The check and the wait happen under the same lock that writers and close use
					// for notifyAll, so a notify sent after this check cannot be missed.
					if (mLogQueue.isEmpty() && !mDone)
						mLogQueue.wait();
				}
			} catch (final InterruptedException e) {
				println("[" + thread.getName() + "] poll failed: " + e);
			}
		} else {
			/*
			 * add to current logs ...
			 */
			builder.append(logMsg);
		}

		/*
		 * fetch and merge more logs if we can
		 */
		while (!mDone) {
			logMsg = mLogQueue.poll();
			if (logMsg == null)
				break;

			builder.append(logMsg);

			// A batch is cut once it passes 2048 characters, so a single file write stays bounded
			// even when the queue is full.
			if (builder.length() > 1024 * 2)
				break;
		}

		return builder.toString();
	}

	private void dumpLogMsgs(Thread thread) {
		try {
			while (!mDone) {
				String logMsgs = nextLogMsgs(thread);
				// Empty batches come from a wake-up with nothing queued, so the loop goes back to
				// waiting without opening the file.
				if (empty(logMsgs))
					continue;

				writeLogMsgs(thread, logMsgs);
			}
		} catch (Throwable throwable) {
			println("[" + thread.getName() + "] dump log msgs failed", throwable);
		}
	}

	private void writeLogMsgs(Thread thread, String logMsgs) {
		FileOutputStream fos = null;
		try {
			// The file is opened and closed for each batch, so a file renamed by rolling is
			// recreated on the next write.
			fos = openLogFile();
			if (fos != null) {
				fos.write(logMsgs.getBytes("UTF-8"));
				fos.flush();
			}
		} catch (Exception e) {
			println("[" + thread.getName() + "][" + mLocalFileUrl + "] write log failed: " + e);
		} finally {
			closeLogFile(fos);
		}

		/*
		 * check & roll log files
		 */
		File logFile = new File(mLocalFileUrl);
		// The size check runs after the write, so a file can go past mMaxFileSize by up to one
		// batch before it is rolled.
		if (logFile.length() >= mMaxFileSize) {
			println("[" + thread.getName() + "] file(" + logFile.length() + ") beyond maxFileSize(" + mMaxFileSize + "), will roll log files");

			rollLogFiles();
		}
	}

	/**
	 * With a roll count of 5, this deletes copy 4, then renames 3 to 4, 2 to 3, 1 to 2 and the
	 * base file to 1; working from the highest index down means no rename overwrites a file that
	 * has not moved yet.
	 */
	private void rollLogFiles() {
		if (mMaxRollCount > 0) {
			/*
			 * delete the eldest file, the one with index mMaxRollCount - 1
			 */
			deleteFile(getLocalFileUrl(mMaxRollCount - 1));

			if (mMaxRollCount > 1) {
				/*
				 * shift each remaining file up by one index, starting from the eldest
				 */
				for (int i = mMaxRollCount - 2; i >= 0; i--) {
					String srcFileUrl = getLocalFileUrl(i);
					String dstFileUrl = getLocalFileUrl(i + 1);

					renameFile(srcFileUrl, dstFileUrl);
				}
			}
		}
	}

	/**
	 * Index 0 names the base file, and higher indexes go before the suffix; for example, index 2
	 * of "/logs/app.log" is "/logs/app.2.log".
	 */
	private String getLocalFileUrl(int index) {
		String suffix = "";

		if (index > 0)
			suffix = "." + index;

		if (mLocalFilePath.endsWith(File.separator))
			return mLocalFilePath + mFilename + suffix + mFileSuffix;
		else
			return mLocalFilePath + File.separator + mFilename + suffix + mFileSuffix;
	}

	private void renameFile(String fromFile, String toFile) {
		File file1 = new File(fromFile);

		if (file1.exists()) {
			println("file(" + fromFile + ") rename to file(" + toFile + ")");

			file1.renameTo(new File(toFile));
		}
	}

	private void deleteFile(String filename) {
		File file = new File(filename);

		if (file.exists()) {
			println("[" + filename + "] delete file");

			file.delete();
		}
	}

	private void closeLogFile(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
				println("[" + mLocalFileUrl + "] close file failed: " + e);
			}
		}
	}

	/**
	 * Creates any missing parent folders and the file itself, then opens the file in append mode;
	 * it returns null if any of this fails, and writeLogMsgs then skips the write.
	 */
	private FileOutputStream openLogFile() {
		try {
			File file = new File(mLocalFileUrl);

			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			if (!file.exists())
				file.createNewFile();

			if (file.exists()) {
				/*
				 * append to the end of file
				 */
				return new FileOutputStream(file, true);
			} else {
				println("[" + mLocalFileUrl + "] create file failed ...");
			}
		} catch (IOException e) {
			println("[" + mLocalFileUrl + "] open file failed: " + e);
		}

		return null;
	}

	/**
	 * Each line has the form "time level tag details" and ends with CRLF; a null tag or details is
	 * written as "null".
	 */
	private String buildLogMsg(String tag, String level, String details) {
		StringBuilder builder = new StringBuilder(128);
		builder.append(nowTimeAsText());
		builder.append(" ");
		builder.append(getLevel(level));
		builder.append(" ");
		builder.append(tag != null ? tag : "null");
		builder.append(" ");
		builder.append(details != null ? details : "null");
		builder.append("\r\n");

		return builder.toString();
	}

	private String nowTimeAsText() {
		try {
			// A new formatter is built on every call instead of sharing one, since
			// SimpleDateFormat is not thread-safe and several caller threads run this method.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
			return sdf.format(new Date());
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * INFO and WARN get a trailing space and null becomes "NA ", so that these fill five
	 * characters like ERROR and DEBUG; any other level is returned unchanged.
	 */
	private String getLevel(String level) {
		if (level != null) {
			if ("INFO".equals(level))
				return "INFO ";
			else if ("WARN".equals(level))
				return "WARN ";
			else
				return level;
		} else {
			return "NA ";
		}
	}

	private boolean empty(String text) {
		return text == null || text.length() <= 0;
	}
}
