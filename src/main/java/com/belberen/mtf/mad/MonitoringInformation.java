/*
 * Exposes MTF support data as a singleton JMX MBean on the platform MBean server.
 * generateSupportZip writes a zip with SupportUtils content plus a report of all sessions, and
 * returns the zip's path. printAllSessions returns that same session report as text. registerMBean
 * must run before JMX clients can reach the instance, and a second call throws
 * InstanceAlreadyExistsException.
 */
package com.belberen.mtf.mad;

import com.belberen.mad.reporters.SupportUtils;
import com.belberen.mtf.terminal.sessions.SessionOperations;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class MonitoringInformation implements MonitoringMBean {

	public static final String MBEAN_TYPE = "monitoring";

	/**
	 * Evaluates to "com.belberen.mtf:type=monitoring", the name that registerMBean registers
	 * under.
	 */
	public static final String OBJECT_NAME = String.format("%s:type=%s",
			"com.belberen.mtf", MBEAN_TYPE);

	public static MonitoringInformation getInstance() {
		return INSTANCE;
	}

	/**
	 * The constructor is private, so INSTANCE stays the only object.
	 */
	private MonitoringInformation() {

	}

	static void registerMBean() throws IOException,
			InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException,
			NullPointerException {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName monitoringName = new ObjectName(OBJECT_NAME);

		server.registerMBean(INSTANCE, monitoringName);
	}

	@Override
	public String generateSupportZip() throws IOException {
		File file = getSupportFile();
		ZipOutputStream zip = null;
		BufferedWriter writer = null;

		try {

			zip = new ZipOutputStream(new FileOutputStream(file));
			SupportUtils.populateSupportZip(zip);

			zip.putNextEntry(new ZipEntry("mtf-session-report.txt"));
			// The writer wraps the zip stream, so its text goes into the current entry. It must be
			// flushed before closeEntry, or buffered text would be lost.
			writer = new BufferedWriter(new OutputStreamWriter(zip, "UTF-8"));

			writer.write(SessionOperations.getAllSessionsReport());

			writer.flush();
			zip.closeEntry();

		} catch (IOException e) {
			log.error(e.getLocalizedMessage());

			throw e;
		} finally {
			// Runs on both success and failure so the file is released. An exception thrown while
			// closing replaces any exception already thrown from the try block.
			tryClosingStreams(zip, writer);
		}

		return file.getPath();
	}

	/**
	 * Tries closing the streams, logs errors and rethrows the exception, done
	 * for readability, the finally block will be clearer
	 * 
	 * @param zip
	 *            - zip stream to close
	 * @param writer
	 *            - writer stream to close
	 * @throws IOException
	 *             - thrown if either stream fails to close, the error will be
	 *             logged
	 */
	private void tryClosingStreams(ZipOutputStream zip, BufferedWriter writer)
			throws IOException {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				log.error(e.getLocalizedMessage());

				throw e;
			}
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				log.error(e.getLocalizedMessage());

				throw e;
			}
		}
	}

	@Override
	public String printAllSessions() {

		return SessionOperations.getAllSessionsReport();
	}

	private File getSupportFile() throws IOException {

		DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String fileName = "mtf-support-" + format.format(new Date());

		String lesDir = System.getProperty("LESDIR");
		// An unset or empty LESDIR, or one equal to ".", sends the zip to a temporary file
		// instead, and createTempFile adds generated characters between the name and ".zip".
		if (lesDir != null && !lesDir.isEmpty() && !lesDir.equals(".")) {
			return new File(lesDir + "/log/" + fileName + ".zip");
		} else {
			return File.createTempFile(fileName, ".zip");
		}
	}

	private static final Logger log = Logger.getLogger(MonitoringInformation.class);

	/**
	 * Created eagerly at class load, and both getInstance and registerMBean use this one object.
	 */
	private static final MonitoringInformation INSTANCE = new MonitoringInformation();
}
