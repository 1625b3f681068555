/*
 * Runs HeadlinePuller's main in a child JVM through run, then checks its exit code, its printed
 * output and the headlines table. Each test starts with that table emptied through the
 * JdbcTemplate built from AppContext.xml, the same database the child process uses. The insert
 * test sets the child's HTTP proxy to a local port where the YqlStub server answers from a CSV
 * file. The delete test answers the confirmation prompt by writing to the child's standard input.
 */
package net.ixrovex.cs6601.p3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * HeadlinePuller's jobs, each run as a child JVM since main calls System.exit
 * 
 */
public class HeadlinePullerTest {
	/**
	 * The working directory, which holds AppContext.xml and stubs/; runs started from the
	 * temporary folder see only what is copied there.
	 */
	private static final File ROOT = new File(System.getProperty("user.dir"));
	private static final String PULLER = HeadlinePuller.class.getName();
	/**
	 * Child JVMs use the same Java installation as the test.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String output;

	private JdbcTemplate jdbcTemplate;

	@Before
	public void clearHeadlines() {
		// A new context per test; deleting every row makes the row counts below start at zero.
		jdbcTemplate = new JdbcTemplate(new FileSystemXmlApplicationContext("AppContext.xml").getBean(DataSource.class));
		jdbcTemplate.update("DELETE from headlines");
	}

	private List<String> headlines() {
		// Each row is flattened to "stock date dataset text", for example "XOM 2012-01-03 1 Exxon
		// first". Ordering by id makes the assertions check insertion order as well.
		return jdbcTemplate.queryForList("SELECT CONCAT_WS(' ', stock, date, dataset, text) from headlines ORDER BY id", String.class);
	}

	/*
	 * Runs java with the test classpath and the given arguments from dir, with input on its
	 * standard input; keeps what it printed in output and returns its exit code.
	 */
	private int run(File dir, String input, String... args) throws Exception {
		// Arguments come after the classpath, so -D options can precede the main class name.
		List<String> command = new ArrayList<String>(Arrays.asList(
				JAVA, "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Standard error is merged in, so output holds error messages as well.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes());
		// Closing stdin lets a child that reads a reply see end of input instead of waiting
		// forever.
		process.getOutputStream().close();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The pipe is drained until the child closes it before waitFor, so a child printing a lot
		// never blocks on a full pipe.
		for (int read; (read = in.read(buf)) != -1;) {
			out.write(buf, 0, read);
		}
		output = out.toString();
		return process.waitFor();
	}

	@Test
	public void rejectsBadArgumentsWithTheirExitCodes() throws Exception {
		// With no arguments the exit code is 5 and the usage is printed. An unknown mode gives 2,
		// a bad start date gives 3 and a bad end date gives 1.
		assertEquals(5, run(ROOT, "", PULLER));
		assertTrue(output.contains("Usage: java -jar cs6601p3.jar [insert|delete] mm/dd/yyyy-mm/dd/yyyy"));
		assertEquals(2, run(ROOT, "", PULLER, "update", "01/03/2012-01/04/2012"));
		assertEquals(3, run(ROOT, "", PULLER, "insert", "January-01/04/2012"));
		assertEquals(1, run(ROOT, "", PULLER, "insert", "01/03/2012-January"));

		// Only AppContext.xml is copied, so the database is configured but the stock symbol CSV is
		// not found, giving exit code 6.
		Files.copy(new File(ROOT, "AppContext.xml").toPath(), new File(folder.getRoot(), "AppContext.xml").toPath());
		assertEquals(6, run(folder.getRoot(), "", PULLER, "insert", "01/03/2012-01/04/2012"));
		assertTrue(output.contains("Stock symbol CSV file does not exist"));
	}

	@Test
	public void insertStoresTheHeadlinesThatYqlAnswers() throws Exception {
		// Binding port 0 picks a free port, which is closed again so the stub can bind it later.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();

		// with nothing at the proxy every pull is empty
		assertEquals(0, run(ROOT, "", "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port, PULLER, "insert", "01/03/2012-01/04/2012"));
		// Nothing listens on that port yet, so each pull finds nothing, yet the run still exits
		// with 0.
		assertTrue(output.contains("Pulled 0 headlines for XOM"));
		assertEquals(0, headlines().size());

		// Each line is symbol,date,text. The text keeps its own comma ("Exxon, second") because
		// the stub splits into at most three fields. The 2012-01-05 line falls outside the
		// requested range.
		File headlinesFile = folder.newFile("headlines.csv");
		Files.write(headlinesFile.toPath(), Arrays.asList(
				"XOM,2012-01-03,Exxon first",
				"XOM,2012-01-03,Exxon, second",
				"WMT,2012-01-03,Wal-Mart first",
				"XOM,2012-01-04,Exxon next day",
				"XOM,2012-01-05,Exxon outside the range"), Charset.forName("UTF-8"));
		Process yql = new ProcessBuilder(JAVA, "stubs/YqlStub.java", port, headlinesFile.getPath()).redirectErrorStream(true).start();
		try {
			// The stub prints one line once it listens, so reading it holds the puller back until
			// the stub is ready.
			new BufferedReader(new InputStreamReader(yql.getInputStream())).readLine();
			assertEquals(0, run(ROOT, "", "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port, PULLER, "insert", "01/03/2012-01/04/2012"));
		} finally {
			// The stub is stopped in finally, so it dies even when the assertion fails.
			yql.destroy();
		}
		// Two file lines are XOM on 2012-01-03, the count this message must report.
		assertTrue(output.contains("Pulled 2 headlines for XOM"));
		// Every stored row has dataset 1. The WMT row is listed before the XOM rows, so it was
		// inserted first.
		assertEquals(Arrays.asList(
				"WMT 2012-01-03 1 Wal-Mart first",
				"XOM 2012-01-03 1 Exxon first",
				"XOM 2012-01-03 1 Exxon, second",
				"XOM 2012-01-04 1 Exxon next day"), headlines());
	}

	@Test
	public void deletePurgesHeadlinesOnlyWhenConfirmed() throws Exception {
		jdbcTemplate.update("INSERT INTO headlines (text, date, stock, dataset) values "
				+ "('Exxon first', '2012-01-03', 'XOM', 1), ('Wal-Mart first', '2012-01-03', 'WMT', 1)");
		// Answering "n" exits with 0 and leaves both seeded rows in place.
		assertEquals(0, run(ROOT, "n\n", PULLER, "delete", "01/03/2012-01/04/2012"));
		assertTrue(output.contains("Delete mode cancelled."));
		assertEquals(2, headlines().size());

		// Answering "y" removes both rows dated inside the range, and the output reports 2.
		assertEquals(0, run(ROOT, "y\n", PULLER, "delete", "01/03/2012-01/04/2012"));
		assertTrue(output.contains("2 rows deleted"));
		assertEquals(0, headlines().size());
	}
}
